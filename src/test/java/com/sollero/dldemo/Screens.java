/*
 * Test helpers that run the app's screens against an in-process stub server. stub() must run
 * first: it starts the stub and points the "server" and proxy system properties at it, and login()
 * and home() call it for you. A test then logs in through the real log-in screen, opens home-menu
 * entries with open() or start(), and drives the main looper with waitFor() or settle() so that
 * worker-thread replies reach the screens. texts() flattens a screen into text for assertions. The
 * static stub, the system properties and the toast count are shared by every test in the JVM.
 */
package com.sollero.dldemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.diling_sollero.R;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.stub.MobileService;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Test support: the in-process stub, log-in through the real screen, waiting for worker threads, reading screens.
 */
public class Screens {
	/**
	 * Set once and then kept for the life of the JVM, so every test class talks to the same server
	 * and sees the same tables, including rows that other tests add.
	 */
	static MobileService stub;

	/** Starts the stub once and points the app's server setting, and image hosts through the proxy setting, at it. */
	public static MobileService stub() throws Exception {
		if (stub == null) {
			// The app reads "server" for its origin, and the proxy properties send other HTTP
			// traffic to the same port that port() reports.
			stub = MobileService.start(0);
			System.setProperty("server", stub.origin());
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(stub.port()));
		}
		return stub;
	}

	/** Turns the device's network off or on, as the screens' NetworkDetector sees it (on again in every new test). */
	public static void network(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what "off" means here; "on" installs a connected Wi-Fi network.
		shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Runs a step while the server can't be reached (the network is up, every request fails). */
	public static void serverDown(Callable<Void> step) throws Exception {
		// Port 1 on loopback is used so that requests fail quickly while the network still shows
		// as up. This reads the static stub field, so stub() must already have run.
		System.setProperty("server", "http://127.0.0.1:1");
		try {
			step.call();
		} finally {
			// Restored in finally, so a failing step still leaves the server setting pointing at
			// the stub for later tests.
			System.setProperty("server", stub.origin());
		}
	}

	/** Runs the main looper until the condition holds (worker threads answer in the meantime). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The limit is 15 s of wall time. The condition is checked right after each idle, so a
		// condition that already holds returns after one pass.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The short sleep lets worker threads post their replies before the next idle drains
			// them.
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for a while, for screens that load in the background. */
	public static void settle() throws Exception {
		// There is no condition to wait for here: the looper is drained every 20 ms for 600 ms,
		// then once more so that tasks posted in the last sleep also run.
		long end = System.currentTimeMillis() + 600;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in on the log-in screen; returns it (its next started activity is the home screen on success). */
	public static LoginActivity login(String name, String password) throws Exception {
		stub();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_edit)).setText(name);
		((EditText) login.findViewById(R.id.password_edit)).setText(password);
		// The count is taken before the click, so a toast from an earlier test can't be mistaken
		// for this log-in's answer.
		final int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.loginbutton).performClick();
		// Success starts the next activity and failure shows a toast, so either ends the wait.
		// peek leaves the intent in place for home() to take.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
				|| ShadowToast.shownToastCount() > toasts);
		return login;
	}

	/** Logs in and starts the home screen. */
	public static CameraActivity home(String name, String password) throws Exception {
		// getNextStartedActivity consumes the intent, so a second call would return null.
		Intent next = shadowOf(login(name, password)).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("log-in failed: " + ShadowToast.getTextOfLatestToast());
		}
		return Robolectric.buildActivity(CameraActivity.class, next).setup().get();
	}

	/** Opens the home menu's entry (its label or its screen's class name, with or without "Activity"). */
	public static Activity open(CameraActivity home, String entry) throws Exception {
		// names and screens are parallel lists read by the same index. For example, "QuestMain"
		// matches a screen class named QuestMainActivity through the third test.
		for (int i = 0; i < home.names.size(); i++) {
			String screen = home.screens.get(i).getSimpleName();
			if (entry.equals(home.names.get(i)) || entry.equals(screen) || (entry + "Activity").equals(screen)) {
				home.open(i);
				return start(shadowOf(home).getNextStartedActivity());
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	/** Starts the activity that an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		// The intent must name an explicit component; the cast is unchecked, so a wrong T fails
		// only where the caller uses the result.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// setup() runs create, start and resume; settle() then lets the loads that resume starts
		// come back.
		settle();
		return activity;
	}

	/** The text of one text view of a screen, or of a row. */
	public static String text(Activity screen, int id) {
		// The id must name a TextView on this screen; a missing id gives a NullPointerException
		// and another view type gives a ClassCastException.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Clicks a button and runs the main looper until a new toast shows; returns its text. */
	public static String clickForToast(Activity screen, int button) throws Exception {
		final int toasts = ShadowToast.shownToastCount();
		screen.findViewById(button).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Sends an action as the user logged in on that home screen, as a screen does; the server must accept it. */
	public static void post(CameraActivity home, String action, Object... pairs) throws Exception {
		// The body has action, userid and usertoken from the home screen's intent extras, then the
		// pairs. For example, ("status", 2, "summary", "ok") adds status=2 and summary="ok".
		JSONObject p = new JSONObject();
		p.put("action", action);
		p.put("userid", home.getIntent().getExtras().getInt("userid"));
		p.put("usertoken", home.getIntent().getExtras().getString("usertoken"));
		// pairs alternate key and value; an odd count throws ArrayIndexOutOfBoundsException when
		// pairs[i + 1] is read.
		for (int i = 0; i < pairs.length; i += 2) {
			p.put((String) pairs[i], pairs[i + 1]);
		}
		// A CameraActivity only exists after login(), which calls stub(), so the proxy properties
		// are already set when this request goes out.
		JSONObject answer = new JSONObject(HttpUtil.JsonPost("http://service.example/tools/mobile_service.ashx", p));
		// Any msg other than 1 fails the test with the whole reply as the message.
		if (answer.getInt("msg") != 1) {
			throw new AssertionError(answer.toString());
		}
	}

	/** The texts of a screen: every text view, and every row of its lists. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// Invisible and gone views are skipped together with everything under them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				sb.append(text).append('\n');
			}
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			Adapter adapter = list.getAdapter();
			// Rows come from the adapter, each built fresh with no recycled view, so rows scrolled
			// out of sight are read too. For a ListView with headers, the adapter also serves the
			// header and footer rows.
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				View row = adapter.getView(i, null, list);
				if (row != null) {
					collect(row, sb);
				}
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
