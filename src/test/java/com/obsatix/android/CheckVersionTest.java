/*
 * Drives ElvaNoPlatform.checkVersion against the latest version the test server reports. A newer
 * version shows a dialog. Accepting it saves the package, starts the installer on that file,
 * finishes the host and calls neither listener method. The same version, a wrong signing key and a
 * stopped server each add one listener call and show no dialog. The download folder must not be
 * writable by other apps.
 */
package com.obsatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.elvano.game.sdk.ElvaNoPlatform;
import com.obsatix.android.util.CheckVersion;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The update check. */
public class CheckVersionTest extends PlatformTest {
	/**
	 * Listener calls are recorded in heard; the tests below check only how many arrive.
	 */
	private final CheckVersion.CheckUpdateListener updates = new CheckVersion.CheckUpdateListener() {
		public void noUpdate() {
			heard.add("noUpdate");
		}

		public void hasUpdate() {
			heard.add("hasUpdate");
		}
	};

	@Test
	public void aNewerVersionIsForcedDownloadedAndInstalled() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server.setLatestVersion("1.0.1");
		try {
			ElvaNoPlatform.checkVersion(host, updates);
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("检测到新版本:1.0.1", shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitUntil(() -> startedClass(host) != null);
			Intent install = shadowOf(host).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The saved file holds what the test server sent for 1.0.1, the text 'apk 1.0.1'.
			assertEquals("apk 1.0.1", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()),
					"UTF-8"));
			assertTrue(host.isFinishing());
			assertTrue(heard.isEmpty());
			// no other app may swap the package in the download folder
			Set<PosixFilePermission> mode = Files.getPosixFilePermissions(new File(install.getData().getPath())
					.getParentFile().toPath());
			assertFalse(mode.toString(), mode.contains(PosixFilePermission.OTHERS_WRITE));
		} finally {
			// The default version is put back even on failure, so later tests see no update.
			server.setLatestVersion("1.0.0");
		}
	}

	@Test
	public void sameVersionErrorStatusAndNoAnswerAreNoUpdate() throws Exception {
		ElvaNoPlatform.checkVersion(host, updates);
		waitUntil(() -> heard.size() == 1);
		// Re-init with a wrong key gets the check refused, which still ends in one listener call.
		ElvaNoPlatform.init(host, GAME_ID, "wrong-key", true);
		ElvaNoPlatform.checkVersion(host, updates);
		waitUntil(() -> heard.size() == 2);
		stopServer();
		try {
			ElvaNoPlatform.checkVersion(host, updates);
			waitUntil(() -> heard.size() == 3);
		} finally {
			startServer();
		}
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
