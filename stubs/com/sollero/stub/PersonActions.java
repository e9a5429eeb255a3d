// Staff actions of the stub server shared by tasks, staff and expenses: the users, one department or all.
package com.sollero.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PersonActions {
	private PersonActions() {
	}

	/** A user as the app's person parsers read one (no password). */
	static Map<String, Object> person(MobileService s, Map<String, Object> u) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", u.get("id"));
		for (String k : new String[] {"user_name", "email", "nick_name", "avatar", "sex", "birthday", "mobile", "qq", "address"}) {
			m.put(k, MobileService.str(u.get(k.equals("user_name") ? "username" : k)));
		}
		m.put("telphone", MobileService.str(u.get("telephone")));
		Map<String, Object> group = s.find("departments", "id", u.get("groupid"));
		m.put("group_neme", group == null ? "" : MobileService.str(group.get("name")));
		return m;
	}

	static void register(MobileService s) {
		// users by id; groupid 0 means all; startid: after that id; getcount: page size
		s.register("get_users", (req, user) -> {
			int groupid = MobileService.intOf(req.get("groupid"));
			int startid = MobileService.intOf(req.get("startid"));
			int count = MobileService.intOf(req.get("getcount"));
			List<Object> data = new ArrayList<>();
			for (Map<String, Object> u : s.table("users")) {
				if ((groupid == 0 || MobileService.intOf(u.get("groupid")) == groupid)
						&& MobileService.intOf(u.get("id")) > startid && (count <= 0 || data.size() < count)) {
					data.add(person(s, u));
				}
			}
			return MobileService.reply(MobileService.data(data));
		});
	}
}
