/*
 * Tests LaunchActivity's start-up: a network check, then a version check against the server. A
 * game library is downloaded when the server offers another library, and then ElvaNoLoginActivity
 * opens. The server is static and shared by the class, so tests that change, stop or replace it
 * put it back in finally. ActivityController drives the lifecycle.
 */
package com.obsatix.xxlmandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.elvano.game.sdk.ElvaNoLoginActivity;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import testsupport.AppTest;

public class LauncherTest extends AppTest {

	@Test
	public void newerLibraryIsDownloadedCheckedSavedThenLoginOpens() {
		online();
		ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class);
		LaunchActivity launcher = controller.create().start().resume().get();
		waitUntil(() -> startedClass(launcher) != null);
		assertEquals(ElvaNoLoginActivity.class.getName(), shadowOf(launcher).getNextStartedActivity()
				.getComponent().getClassName());
		assertEquals("100.0%", text(launcher, "launch_activity_percent_tv"));
		assertEquals("大小：0.2MB", text(launcher, "launch_activity_size_tv"));
		assertEquals("更新成功", toast());
		SharedPreferences prefs = launcher.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		// The stored codes and the start of the saved file name come from the library name the
		// server offered, which begins with 1_2_.
		assertEquals("1", prefs.getString(ConstKeys.VERSION_CODE, ""));
		assertEquals("2", prefs.getString(ConstKeys.SO_CODE, ""));
		assertTrue(new File(BaseLaunchActivity.SO_FILE).getName().startsWith("1_2_"));

		// back from the login screen: no second check, download or login
		controller.pause().resume();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aCommaLocaleAndAResumeDuringTheCheckStillDownloadOnce() {
		Locale locale = Locale.getDefault();
		// GERMANY writes decimals with a comma, so the percent text must read 100,0; the default
		// locale is JVM-wide and is restored in finally.
		Locale.setDefault(Locale.GERMANY);
		try {
			online();
			ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class);
			LaunchActivity launcher = controller.create().start().resume().get();
			// This pause and resume comes while the check is still under way, since no waitUntil
			// has run yet.
			controller.pause().resume();
			waitUntil(() -> startedClass(launcher) != null);
			assertTrue(text(launcher, "launch_activity_percent_tv").startsWith("100,0"));
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				assertFalse(dialog.isShowing());
			}
			// The first call takes the login intent; the second finds none, so the login was
			// started once.
			shadowOf(launcher).getNextStartedActivity();
			assertNull(shadowOf(launcher).getNextStartedActivity());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void sameLibraryOpensLoginAtOnce() throws Exception {
		// Codes 1 and 1 are expected to match what the app holds, so nothing is downloaded and no
		// progress or toast appears.
		server.setGameLibrary(1, 1, new byte[] { 1, 2, 3 });
		try {
			online();
			LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			waitUntil(() -> startedClass(launcher) != null);
			assertEquals(ElvaNoLoginActivity.class.getName(), startedClass(launcher));
			assertEquals("", text(launcher, "launch_activity_percent_tv"));
			assertNull(toast());
		} finally {
			server.setGameLibrary(1, 2, new byte[] { 4, 5, 6 });
		}
	}

	@Test
	public void offlineShowsTheToastAndAsksNothing() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		assertEquals("网络不可用，请检查网络设置", toast());
		assertNull(startedClass(launcher));
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.launch_activity_check_version_tv).getVisibility());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void anUnreachableServerClosesTheCheckAndToastsFailure() throws Exception {
		server.stop();
		try {
			online();
			LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			waitUntil(() -> "failure".equals(toast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertNull(startedClass(launcher));
		} finally {
			// startServer builds a fresh server with empty state and assigns it to the static
			// field.
			startServer();
		}
	}

	@Test
	public void anUnknownGameGetsItsErrorCodeToasted() throws Exception {
		server.stop();
		// A server with another game id answers the version check with [1], and the launcher
		// toasts the code 1.
		server = new StandInServer("other-game", APP_KEY).start(80, 9080);
		try {
			online();
			LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			waitUntil(() -> "1".equals(toast()));
			assertNull(startedClass(launcher));
		} finally {
			// stopServer stops that other server before startServer brings back one for GAME_ID.
			stopServer();
			startServer();
		}
	}
}
