// Part of the stub server's replacement of mobile_service.ashx: visit records and clock-in records, both from the
// seed (the app does not record them): get_visit_list, get_visit_details, get_daka_list.
package com.sollero.stub;

import java.util.LinkedHashMap;
import java.util.Map;

final class VisitActions {
	private VisitActions() {
	}

	/** The user's own rows of a table, paged newest first as the request asks. */
	static Map<String, Object> page(MobileService s, String table, Map<String, Object> req, Map<String, Object> user) {
		return MobileService.list(s.table(table), req, r -> MobileService.intOf(r.get("userid")) == MobileService.intOf(user.get("id")),
				r -> visit(s, r));
	}

	/** A row with the visitor's names, as the parsers read it (the list reads nick_name, the detail user_name). */
	static Map<String, Object> visit(MobileService s, Map<String, Object> r) {
		Map<String, Object> m = new LinkedHashMap<>(r);
		Map<String, Object> u = s.find("users", "id", r.get("userid"));
		m.put("user_name", u == null ? "" : MobileService.str(u.get("nick_name")));
		m.put("nick_name", m.get("user_name"));
		return m;
	}

	static void register(MobileService s) {
		s.register("get_visit_list", (req, user) -> page(s, "visits", req, user));
		s.register("get_visit_details", (req, user) -> {
			Map<String, Object> r = s.find("visits", "id", req.get("id"));
			if (r == null) return MobileService.fail("记录不存在");
			return MobileService.reply(visit(s, r));
		});
		s.register("get_daka_list", (req, user) -> page(s, "daka", req, user));
	}
}
