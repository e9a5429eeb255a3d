/*
 * Robolectric tests that sign up, log in, edit the profile, change the password and open the
 * password help screens, all through the real activities. They check toasts, whether a screen
 * finishes, the next started activity, and the rows kept in the stub that Screens.stub() returns.
 * The stub's data carry over from test to test, so each new account gets a fresh name from
 * newName. Tests that log in as admin leave its password as they found it.
 */
package com.sollero.dldemo;

import static com.sollero.dldemo.Screens.clickForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.example.diling_sollero.R;
import com.sollero.dldemo.ui.RegisterActivity;
import com.sollero.dldemo.ui.UserEditActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Increments on every call, so names stay distinct even when two nanoTime remainders match.
	 */
	private static int count;

	/** A user name not yet taken in the shared stub. */
	private static String newName() {
		// Example: nanoTime 987654321 gives remainder 54321, and on the third call the name is
		// acct54321_3.
		return "acct" + System.nanoTime() % 100000 + "_" + (++count);
	}

	/**
	 * Assumes the id belongs to an EditText on that screen; any other view type fails with a
	 * ClassCastException.
	 */
	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The registration screen as the log-in screen's 注册 link opens it. */
	private static RegisterActivity registerScreen() throws Exception {
		Screens.stub();
		// Goes through the log-in screen's link, so the test also covers the intent that link
		// starts.
		LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_register).performClick();
		return Screens.start(shadowOf(login).getNextStartedActivity());
	}

	/** Registers through the real screen; returns the screen after the stub's answer. */
	private static RegisterActivity register(String name, String password, String again) throws Exception {
		// All four fields are always filled, including a fixed car number, so only the name and
		// passwords vary between callers.
		RegisterActivity r = registerScreen();
		fill(r, R.id.et_user, name);
		fill(r, R.id.et_password, password);
		fill(r, R.id.et_repassword, again);
		fill(r, R.id.et_car_card, "京N12345");
		// The submit goes through clickForToast; callers then read the result with
		// ShadowToast.getTextOfLatestToast.
		clickForToast(r, R.id.btn_submit);
		return r;
	}

	@Test
	public void registerANewUserThenLogInAsThatUser() throws Exception {
		String name = newName();
		RegisterActivity r = register(name, "654321", "654321");
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(r.isFinishing());
		// The stored row is looked up by the new user name, which shows that the car number typed
		// into the form reached the server.
		Map<String, Object> u = Screens.stub().find("users", "username", name);
		assertEquals("京N12345", u.get("carno"));

		CameraActivity home = Screens.home(name, "654321");
		// Cast through Number so the check holds whichever integer type the stub stores; the home
		// screen must carry the new row's id as the userid extra.
		assertEquals(((Number) u.get("id")).intValue(), home.getIntent().getExtras().getInt("userid"));
	}

	@Test
	public void registerChecksItsFieldsBeforeSendingAndShowsARefusedName() throws Exception {
		// Counted first so the later checks can prove that no refused attempt added a row.
		int users = Screens.stub().table("users").size();
		RegisterActivity r = registerScreen();
		fill(r, R.id.et_password, "654321");
		fill(r, R.id.et_repassword, "654321");
		fill(r, R.id.et_car_card, "京N1");
		// Checks run in form order: the blank name is reported first, then the password mismatch,
		// then the empty car number.
		assertEquals("用户名不能为空!", clickForToast(r, R.id.btn_submit));
		fill(r, R.id.et_user, newName());
		fill(r, R.id.et_repassword, "654322");
		assertEquals("密码和确认密码不一致!", clickForToast(r, R.id.btn_submit));
		fill(r, R.id.et_repassword, "654321");
		fill(r, R.id.et_car_card, "");
		assertEquals("车牌号不能为空!", clickForToast(r, R.id.btn_submit));
		// The three refusals happen before anything is sent, so the user count is unchanged and
		// the screen stays open.
		assertEquals(users, Screens.stub().table("users").size());
		assertFalse(r.isFinishing());

		// a taken name: the stub refuses, the screen says so and stays
		r = register("admin", "654321", "654321");
		assertEquals("注册失败!", ShadowToast.getTextOfLatestToast());
		assertFalse(r.isFinishing());
		assertEquals(users, Screens.stub().table("users").size());
	}

	@Test
	public void editMyDetailsAndTheStubKeepsThem() throws Exception {
		String name = newName();
		register(name, "654321", "654321");
		CameraActivity home = Screens.home(name, "654321");
		Activity edit = Screens.open(home, "个人资料");
		assertTrue(edit instanceof UserEditActivity);
		// The blank form is refused with the sex prompt before anything is sent.
		assertEquals("请输入性别!", clickForToast(edit, R.id.btn_submit));

		fill(edit, R.id.et_name, "赵六");
		fill(edit, R.id.et_sex, "男");
		fill(edit, R.id.et_address, "北京市丰台区6号");
		fill(edit, R.id.et_mobile, "13900000006");
		fill(edit, R.id.et_carno, "京E60006");
		// A success both shows the toast and finishes the edit screen.
		assertEquals("修改成功", clickForToast(edit, R.id.btn_submit));
		assertTrue(edit.isFinishing());
		// The edits are read back from the stub by user name, field by field.
		Map<String, Object> u = Screens.stub().find("users", "username", name);
		assertEquals("赵六", u.get("nick_name"));
		assertEquals("男", u.get("sex"));
		assertEquals("北京市丰台区6号", u.get("address"));
		assertEquals("13900000006", u.get("mobile"));
		assertEquals("京E60006", u.get("carno"));
	}

	@Test
	public void changeThePasswordThenOnlyTheNewOneLogsIn() throws Exception {
		String name = newName();
		register(name, "654321", "654321");
		Activity pwd = Screens.open(Screens.home(name, "654321"), "修改密码");
		fill(pwd, R.id.oldpwd, "654321");
		fill(pwd, R.id.newpwd, "abcdef");
		fill(pwd, R.id.surepwd, "abcdef");
		// A successful change sends the user back to the log-in screen rather than staying on the
		// app.
		assertEquals("密码修改成功，请重新登录", clickForToast(pwd, R.id.submit));
		Intent next = shadowOf(pwd).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity old = Screens.login(name, "654321");
		// A refused log-in starts no activity and shows the error toast instead.
		assertNull(shadowOf(old).getNextStartedActivity());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// Screens.home succeeding with the new password completes the check.
		Screens.home(name, "abcdef");
	}

	@Test
	public void passwordChangeChecksTheFieldsAndTheOldPassword() throws Exception {
		Activity pwd = Screens.open(Screens.home("admin", "123456"), "修改密码");
		// Only the empty old password is reported at first; the wrong old password is checked
		// last, after the new fields pass.
		assertEquals("请输入旧密码", clickForToast(pwd, R.id.submit));
		fill(pwd, R.id.oldpwd, "wrong1");
		assertEquals("新密码不能为空", clickForToast(pwd, R.id.submit));
		fill(pwd, R.id.newpwd, "abcdef");
		fill(pwd, R.id.surepwd, "abcdeg");
		assertEquals("两次密码输入不一致", clickForToast(pwd, R.id.submit));

		fill(pwd, R.id.surepwd, "abcdef");
		// The mismatch in the old password comes from the server side, so nothing is started and
		// the screen stays.
		assertEquals("原密码错误", clickForToast(pwd, R.id.submit));
		assertNull(shadowOf(pwd).getNextStartedActivity());
		// Confirms that admin still logs in with its usual password, which other tests rely on.
		Screens.home("admin", "123456");
	}

	@Test
	public void thePasswordHelpScreensOpenOneFromTheOther() throws Exception {
		Activity help = Screens.open(Screens.home("admin", "123456"), "找回密码");
		assertTrue(Screens.texts(help.getWindow().getDecorView()).contains("通过手机找回密码"));
		// Tapping this layout opens the phone-recovery screen, started here from the recorded
		// intent.
		help.findViewById(R.id.takebackpasswordlayout01).performClick();
		Activity byPhone = Screens.start(shadowOf(help).getNextStartedActivity());
		assertTrue(byPhone instanceof TakeBackPassword02);
	}
}
