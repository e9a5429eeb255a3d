package com.sollero.dldemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sollero.dldemo.http.HttpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void logInOpensTheHomeMenuWithTheUsersExtras() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		assertEquals(1, home.getIntent().getExtras().getInt("userid"));
		assertEquals("True", home.getIntent().getExtras().getString("leaveflag"));
		assertTrue(home.getIntent().getExtras().getString("usertoken").length() > 0);
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
		LoginActivity login = Screens.login("admin", "wrong");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theServerRefusesACallWithoutAValidToken() throws Exception {
		Screens.stub();
		JSONObject param = new JSONObject();
		param.put("action", "get_leave_list");
		param.put("userid", 1);
		param.put("usertoken", "not-a-token");
		JSONObject answer = new JSONObject(HttpUtil.JsonPost(
				"http://service.example/tools/mobile_service.ashx", param));
		assertEquals(0, answer.getInt("msg"));
	}
}
