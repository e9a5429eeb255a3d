// Part of the stub server's replacement of mobile_service.ashx: the staff actions get_groups and get_user_details.
package com.sollero.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StaffActions {
	private StaffActions() {
	}

	static void register(MobileService s) {
		// departments under parentid (seeded ones without a parent are under 0): id, title
		s.register("get_groups", (req, user) -> {
			int parentid = MobileService.intOf(req.get("parentid"));
			List<Object> data = new ArrayList<>();
			for (Map<String, Object> g : s.table("departments")) {
				if (MobileService.intOf(g.get("parentid")) == parentid) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("id", g.get("id"));
					m.put("title", MobileService.str(g.get("name")));
					data.add(m);
				}
			}
			return MobileService.reply(MobileService.data(data));
		});
		// one user by id, msgdata is the person itself
		s.register("get_user_details", (req, user) -> {
			Map<String, Object> u = s.find("users", "id", MobileService.intOf(req.get("id")));
			if (u == null) return MobileService.fail("该用户不存在");
			return MobileService.reply(PersonActions.person(s, u));
		});
	}
}
