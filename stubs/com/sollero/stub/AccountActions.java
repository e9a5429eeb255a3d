// Part of the stub server's replacement of mobile_service.ashx: account actions user_login, user_register,
// edit_user_info, edit_password.
package com.sollero.stub;

import java.util.LinkedHashMap;
import java.util.Map;

final class AccountActions {
	static final String[] FLAGS = {
		"work_expenses_audit", "work_attendance_wc_audit", "work_attendance_cc_audit", "work_attendance_qj_audit",
		"work_attendance_jb_audit", "service_examine", "service_repair", "service_purchase", "service_finish"
	};

	private AccountActions() {
	}

	static void register(MobileService s) {
		s.registerPublic("user_login", (req, none) -> login(s, req));
		s.registerPublic("user_register", (req, none) -> userRegister(s, req));
		// the log-in user's own details
		s.register("edit_user_info", (req, user) -> {
			for (String k : new String[] {"sex", "nick_name", "address", "mobile", "carno"}) {
				if (req.containsKey(k)) user.put(k, MobileService.str(req.get(k)));
			}
			return MobileService.ok("修改成功");
		});
		// passwords travel as MD5 hex, as the log-in sends them
		s.register("edit_password", (req, user) -> {
			String old = MobileService.str(req.get("oldpassword")).trim().toLowerCase();
			if (!old.equals(MobileService.str(user.get("password")).toLowerCase())) return MobileService.fail("原密码错误");
			String pwd = MobileService.str(req.get("newpassword")).trim().toLowerCase();
			if (pwd.isEmpty()) return MobileService.fail("新密码不能为空");
			user.put("password", pwd);
			return MobileService.ok("密码修改成功，请重新登录");
		});
	}

	/** A new user who can log in at once: a plain staff member with no audit rights. */
	private static Map<String, Object> userRegister(MobileService s, Map<String, Object> req) {
		String name = MobileService.str(req.get("username")).trim();
		String password = MobileService.str(req.get("password")).trim().toLowerCase();
		if (name.isEmpty() || password.isEmpty()) return MobileService.fail("用户名和密码不能为空");
		if (!password.equals(MobileService.str(req.get("repassword")).trim().toLowerCase())) return MobileService.fail("两次密码不一致");
		if (s.find("users", "username", name) != null) return MobileService.fail("用户名已存在");
		Map<String, Object> u = new LinkedHashMap<>();
		u.put("id", s.nextId("users"));
		u.put("username", name);
		u.put("password", password);
		u.put("nick_name", name);
		u.put("roleid", 2);
		u.put("groupid", 0);
		u.put("carno", MobileService.str(req.get("carno")));
		u.put("phoneno", MobileService.str(req.get("phoneno")));
		for (String k : new String[] {"birthday", "telephone", "qq", "avatar", "sex", "mobile", "address", "email"}) u.put(k, "");
		for (String f : FLAGS) u.put(f, "False");
		s.table("users").add(u);
		return MobileService.ok("注册成功");
	}

	private static Map<String, Object> login(MobileService s, Map<String, Object> req) {
		Map<String, Object> user = s.find("users", "username", MobileService.str(req.get("username")).trim());
		String password = MobileService.str(req.get("password")).trim().toLowerCase();
		Map<String, Object> m = new LinkedHashMap<>();
		if (user == null || !password.equals(MobileService.str(user.get("password")).toLowerCase())) {
			m.put("msg", 0);
			m.put("msgbox", "用户名或密码错误");
			m.put("userid", 0);
			m.put("nick_name", "");
			m.put("roleid", 0);
			m.put("usertoken", "");
			for (String f : FLAGS) m.put(f, "False");
			return m;
		}
		m.put("msg", 1);
		m.put("msgbox", "登录成功");
		m.put("userid", user.get("id"));
		m.put("nick_name", MobileService.str(user.get("nick_name")));
		m.put("roleid", MobileService.intOf(user.get("roleid")));
		m.put("usertoken", s.issueToken(user));
		for (String f : FLAGS) m.put(f, user.get(f) == null ? "False" : MobileService.str(user.get(f)));
		return m;
	}
}
