/*
 * Gives the tests static helpers that find views by resource id name, type into and click them,
 * follow the intents an activity started, and read toasts and dialogs. server is a static field,
 * so a test that stops or replaces it must call startServer again before it ends.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Runs each test class against a fresh stand-in server on 127.0.0.1:80 and :9080. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * The server is built with these, and ElvaNoPlatform.init in PlatformTest is given the same
	 * pair.
	 */
	public static final String GAME_ID = "25", APP_KEY = "xxlm-test-app-key";
	protected static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StandInServer(GAME_ID, APP_KEY).start(80, 9080);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Lets the main looper run until the condition holds, while background work goes on. */
	public static void waitUntil(BooleanSupplier condition) {
		// Waiting is capped at 15 seconds of wall time, after which the test fails instead of
		// hanging.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The sleep gives the threads that talk to the server time to post their results
				// to the main looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out");
	}

	public static void online() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	public static <A extends Activity> A launch(Class<A> type) {
		return launch(type, new Intent(app(), type));
	}

	public static <A extends Activity> A launch(Class<A> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the activity that the given one started last. */
	public static Activity follow(Activity from) {
		// getNextStartedActivity removes the intent, so each start can be followed once;
		// startedClass only peeks.
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			@SuppressWarnings("unchecked")
			Class<Activity> type = (Class<Activity>) Class.forName(next.getComponent().getClassName());
			// The same intent is passed on, so the new activity gets every extra the old one put
			// in it.
			return launch(type, next);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String startedClass(Activity from) {
		Intent next = shadowOf(from).peekNextStartedActivity();
		// An intent without a component is reported by its action instead.
		return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The text of a view of the latest dialog, found by id name. */
	public static String dialogText(String idName) {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed dialog counts as none, so polling for its text succeeds only while it shows.
		if (d == null || !d.isShowing()) {
			return null;
		}
		TextView view = (TextView) d.findViewById(id(idName));
		return view == null ? null : view.getText().toString();
	}

	public static int id(String name) {
		// getIdentifier gives 0 for an unknown name, and findViewById then finds no view.
		return app().getResources().getIdentifier(name, "id", app().getPackageName());
	}

	public static String text(Activity a, String idName) {
		return ((TextView) a.findViewById(id(idName))).getText().toString();
	}

	public static void type(Activity a, String idName, String value) {
		((TextView) a.findViewById(id(idName))).setText(value);
	}

	public static void click(Activity a, String idName) {
		View v = a.findViewById(id(idName));
		v.performClick();
	}
}
