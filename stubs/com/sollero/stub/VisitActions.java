// Part of the stub server's replacement of mobile_service.ashx: visit records and clock-in records, both from the
// seed (the app does not record them): get_visit_list, get_visit_details, get_daka_list.
package com.sollero.stub;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

final class VisitActions {
	private VisitActions() {
	}

	/** The user's own rows of a table that the filter accepts, paged newest first as the request asks. */
	static Map<String, Object> page(MobileService s, String table, Map<String, Object> req, Map<String, Object> user,
			Predicate<Map<String, Object>> filter) {
		return MobileService.list(s.table(table), req, r -> MobileService.intOf(r.get("userid")) == MobileService.intOf(user.get("id"))
				&& filter.test(r), r -> visit(s, r));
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
		s.register("get_visit_list", (req, user) -> {
			String kw = MobileService.str(req.get("kewords")).trim();
			String from = MobileService.str(req.get("starttime")).trim();
			String to = MobileService.str(req.get("endtime")).trim();
			return page(s, "visits", req, user, r -> {
				String day = MobileService.day(r.get("add_time"));
				return (kw.isEmpty() || (MobileService.str(r.get("customer_name")) + MobileService.str(r.get("address"))
						+ MobileService.str(r.get("remarks"))).contains(kw))
						&& (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
			});
		});
		s.register("get_visit_details", (req, user) -> {
			Map<String, Object> r = s.find("visits", "id", req.get("id"));
			if (r == null) return MobileService.fail("记录不存在");
			return MobileService.reply(visit(s, r));
		});
		s.register("get_daka_list", (req, user) -> page(s, "daka", req, user, r -> true));
	}
}
