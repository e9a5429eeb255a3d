// Part of the stub server's replacement of mobile_service.ashx: visit records and clock-in records, both from the
// seed (the app does not record them): get_visit_list, get_visit_details, get_daka_list.
package com.sollero.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class VisitActions {
	private VisitActions() {
	}

	/** The user's own rows of a table, newest first, after startid (0: from the newest), at most getcount. */
	static List<Object> page(MobileService s, String table, Map<String, Object> req, Map<String, Object> user,
			Predicate<Map<String, Object>> filter) {
		int startid = MobileService.intOf(req.get("startid"));
		int count = MobileService.intOf(req.get("getcount"));
		List<Map<String, Object>> rows = new ArrayList<>(s.table(table));
		rows.sort((a, b) -> MobileService.intOf(b.get("id")) - MobileService.intOf(a.get("id")));
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> r : rows) {
			if (MobileService.intOf(r.get("userid")) == MobileService.intOf(user.get("id"))
					&& (startid == 0 || MobileService.intOf(r.get("id")) < startid) && filter.test(r)
					&& (count <= 0 || data.size() < count)) {
				data.add(visit(s, r));
			}
		}
		return data;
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
			Map<String, Object> m = MobileService.ok("");
			m.put("msgdata", MobileService.data(page(s, "visits", req, user, r -> {
				String day = MobileService.str(r.get("add_time"));
				day = day.length() >= 10 ? day.substring(0, 10) : day;
				return (kw.isEmpty() || (MobileService.str(r.get("customer_name")) + MobileService.str(r.get("address"))
						+ MobileService.str(r.get("remarks"))).contains(kw))
						&& (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
			})));
			return m;
		});
		s.register("get_visit_details", (req, user) -> {
			Map<String, Object> r = s.find("visits", "id", req.get("id"));
			if (r == null) return MobileService.fail("记录不存在");
			Map<String, Object> m = MobileService.ok("");
			m.put("msgdata", visit(s, r));
			return m;
		});
		s.register("get_daka_list", (req, user) -> {
			Map<String, Object> m = MobileService.ok("");
			m.put("msgdata", MobileService.data(page(s, "daka", req, user, r -> true)));
			return m;
		});
	}
}
