// Account actions of the stub server: login.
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
