/*
 * ResetPasswordActivity calls these three in declared order from onCreate.
 */
package com.elvano.game.sdk;

/**
 * 界面初始化的三个步骤
 */
public interface OnSetWidgets {
	void findViews();

	void setViews();

	void setListeners();
}
