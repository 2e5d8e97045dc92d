package com.obsatix.xxlmandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvano.game.sdk.ElvaNoLoginActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTest;

public class LauncherTest extends AppTest {

	@Test
	public void newerLibraryIsDownloadedCheckedSavedThenLoginOpens() {
		online();
		LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).create().start().resume().get();
		waitUntil(() -> startedClass(launcher) != null);
		assertEquals(ElvaNoLoginActivity.class.getName(), startedClass(launcher));
		assertEquals("100.0%", text(launcher, "launch_activity_percent_tv"));
		assertEquals("大小：0.2MB", text(launcher, "launch_activity_size_tv"));
		assertEquals("更新成功", toast());
		SharedPreferences prefs = launcher.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		assertEquals("1", prefs.getString(ConstKeys.VERSION_CODE, ""));
		assertEquals("2", prefs.getString(ConstKeys.SO_CODE, ""));
		assertTrue(new File(BaseLaunchActivity.SO_FILE).getName().startsWith("1_2_"));
	}
}
