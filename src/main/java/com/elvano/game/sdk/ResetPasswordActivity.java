package com.elvano.game.sdk;

import com.obsatix.android.BaseActivity;

public class ResetPasswordActivity extends BaseActivity {
}
