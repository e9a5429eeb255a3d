/*
 * Checks logging in, the server's token check and saved log-in details against the stub server.
 * Screens.login and Screens.home drive the log-in screen; the remembered and automatic log-in
 * tests then build new LoginActivity instances, which show what the earlier log-in saved. logIn()
 * takes each started intent off the shadow, so the next wait sees only a new start.
 */
package com.sollero.dldemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.example.diling_sollero.R;
import com.sollero.dldemo.http.HttpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void logInOpensTheHomeMenuWithTheUsersExtras() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		// The admin account is stored with id 1 and the leave-audit flag "True", and the server
		// issues it a non-empty token.
		assertEquals(1, home.getIntent().getExtras().getInt("userid"));
		assertEquals("True", home.getIntent().getExtras().getString("leaveflag"));
		assertTrue(home.getIntent().getExtras().getString("usertoken").length() > 0);
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
		LoginActivity login = Screens.login("admin", "wrong");
		// No activity starts on a failed log-in; the toast carries the server's message.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theServerRefusesACallWithoutAValidToken() throws Exception {
		// Called only to set up the stub, so the direct HttpUtil call below reaches it instead of
		// a real server.
		Screens.stub();
		JSONObject param = new JSONObject();
		param.put("action", "get_leave_list");
		param.put("userid", 1);
		param.put("usertoken", "not-a-token");
		JSONObject answer = new JSONObject(HttpUtil.JsonPost(
				"http://service.example/tools/mobile_service.ashx", param));
		// A msg of 0 is the server's refusal for an invalid token.
		assertEquals(0, answer.getInt("msg"));
	}

	@Test
	public void thePasswordIsKeptOnlyWhenRememberedAndTheButtonLogsInAgain() throws Exception {
		LoginActivity first = Screens.login("admin", "123456");
		assertNotNull(shadowOf(first).getNextStartedActivity());
		// not remembered: the next log-in screen shows the name only
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("admin", Screens.text(next, R.id.user_edit));
		assertEquals("", Screens.text(next, R.id.password_edit));
		// remembered: kept, and it stays remembered on later log-ins
		next.findViewById(R.id.updatepassword).performClick();
		((EditText) next.findViewById(R.id.password_edit)).setText("123456");
		logIn(next);
		LoginActivity later = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(((CheckBox) later.findViewById(R.id.updatepassword)).isChecked());
		logIn(later);
		later = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("123456", Screens.text(later, R.id.password_edit));
		// back on the first screen after a log-in, its button logs in again
		logIn(first);
	}

	@Test
	public void autoLoginLogsInWithTheSavedNameAndPassword() throws Exception {
		Screens.stub();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_edit)).setText("zhangsan");
		((EditText) login.findViewById(R.id.password_edit)).setText("123456");
		login.findViewById(R.id.checkauto).performClick();
		logIn(login);
		// The toast count is taken first, so a new toast from the automatic attempt can be told
		// apart from earlier ones.
		int toasts = ShadowToast.shownToastCount();
		LoginActivity auto = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Screens.waitFor(() -> shadowOf(auto).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
		// The latest toast is the failure message, so a failed automatic log-in reports why.
		assertNotNull(ShadowToast.getTextOfLatestToast(), shadowOf(auto).getNextStartedActivity());
	}

	/** Clicks the log-in button and waits for the home screen to start. */
	private static void logIn(LoginActivity login) throws Exception {
		login.findViewById(R.id.loginbutton).performClick();
		Screens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// The intent is taken off the shadow so the next logIn() on the same screen waits for a
		// new start.
		shadowOf(login).getNextStartedActivity();
	}
}
