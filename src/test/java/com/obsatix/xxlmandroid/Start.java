/*
 * Runs the launcher as Android would, with the device online, prints what each screen shows at
 * each stage, and checks that it ends on ElvaNoLoginActivity. show walks a window's views through
 * print. print writes each visible text view with its id name and hint, and each progress bar's
 * value; a hidden view is skipped together with its children.
 */
package com.obsatix.xxlmandroid;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvano.game.sdk.ElvaNoLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTest;

/**
 * The start (README): the launcher under Robolectric, created and resumed as Android does, with
 * the stand-in server up and the device online; prints what the screens show.
 */
public class Start extends AppTest {

	@Test
	public void run() {
		online();
		ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class);
		// Only create runs here, so the first print shows the screen before start and resume.
		LaunchActivity launcher = controller.create().get();
		show("launcher created", launcher);
		controller.start().resume();
		System.out.println("dialog: " + shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		// The wait ends when the download progress row shows, or when the next screen has already
		// been started, as happens with no download.
		waitUntil(() -> launcher.findViewById(id("launch_activity_process_ll")).getVisibility() == View.VISIBLE
				|| startedClass(launcher) != null);
		show("launcher resumed (update check)", launcher);
		waitUntil(() -> startedClass(launcher) != null);
		show("launcher after the download", launcher);
		System.out.println("toast: " + toast());
		System.out.println("started: " + startedClass(launcher));
		Activity login = follow(launcher);
		show("login screen", login);
		assertEquals(ElvaNoLoginActivity.class, login.getClass());
	}

	static void show(String heading, Activity a) {
		System.out.println("== " + heading + ": " + a.getClass().getSimpleName());
		print(a.getWindow().getDecorView(), a);
	}

	static void print(View v, Activity a) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			CharSequence hint = v instanceof EditText ? ((EditText) v).getHint() : null;
			// An empty field with a hint is still printed.
			if (t.length() > 0 || hint != null) {
				// A view without an id has getId() View.NO_ID (-1), so it prints empty brackets
				// instead of a resource name.
				System.out.println("  [" + (v.getId() > 0 ? a.getResources().getResourceEntryName(v.getId()) : "")
						+ "] " + t + (hint != null ? " (" + hint + ")" : ""));
			}
		} else if (v instanceof android.widget.ProgressBar) {
			System.out.println("  progress " + ((android.widget.ProgressBar) v).getProgress() + "%");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), a);
			}
		}
	}
}
