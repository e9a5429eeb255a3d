// Part of the stub server's replacement of mobile_service.ashx: going out (goout, get_goout_list, get_goout_details,
// edit_goout), records of type "wc" in the shared "attendance" table; the helpers here serve overtime too.
package com.sollero.stub;

import java.util.LinkedHashMap;
import java.util.Map;

final class OutActions {
	static final String TYPE = "wc";
	static final String[] FIELDS = {"startdate", "starttime", "endtime", "remarks"};

	private OutActions() {
	}

	static void register(MobileService s) {
		s.register("goout", (req, user) -> add(s, req, user, TYPE, FIELDS, "请填写完整的外出信息"));
		s.register("get_goout_list", (req, user) -> list(s, req, user, TYPE));
		s.register("get_goout_details", (req, user) -> details(s, req, TYPE));
		s.register("edit_goout", (req, user) -> edit(s, req, user, TYPE, FIELDS, "请填写完整的外出信息"));
	}

	/** The record's key for a request field: startdate -> start_date, remarks -> remarks. */
	static String column(String field) {
		return field.endsWith("date") || field.endsWith("time")
				? field.substring(0, field.length() - 4) + "_" + field.substring(field.length() - 4) : field;
	}

	/** Dates are kept as yyyy-MM-dd; the screens may send them back as the server writes them (yyyy/MM/dd). */
	static String value(String field, Object v) {
		String t = MobileService.str(v).trim();
		return field.endsWith("date") ? t.replace('/', '-') : t;
	}

	static boolean complete(Map<String, Object> req, String[] fields) {
		for (String f : fields) {
			if (value(f, req.get(f)).isEmpty()) return false;
		}
		return true;
	}

	static Map<String, Object> add(MobileService s, Map<String, Object> req, Map<String, Object> user, String type,
			String[] fields, String incomplete) {
		if (!complete(req, fields)) return MobileService.fail(incomplete);
		Map<String, Object> row = new LinkedHashMap<>();
		synchronized (s) {
			row.put("id", s.nextId("attendance"));
			row.put("type", type);
			row.put("userid", user.get("id"));
			row.put("add_time", MobileService.now());
			for (String f : fields) row.put(column(f), value(f, req.get(f)));
			row.put("status", 0);
			row.put("audit_name", "");
			row.put("audit_time", "");
			row.put("audit_remarks", "");
			s.table("attendance").add(row);
		}
		return MobileService.ok("申请成功");
	}

	/** A record as the list and detail parsers read it; dates written yyyy/MM/dd. */
	static Map<String, Object> record(MobileService s, Map<String, Object> row) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", row.get("id"));
		for (String k : new String[] {"add_time", "start_date", "start_time", "end_date", "end_time", "remarks"}) {
			if (row.containsKey(k)) {
				String v = MobileService.str(row.get(k));
				m.put(k, k.endsWith("date") ? v.replace('-', '/') : v);
			}
		}
		m.put("status", MobileService.intOf(row.get("status")));
		m.put("user_id", MobileService.intOf(row.get("userid")));
		Map<String, Object> u = s.find("users", "id", row.get("userid"));
		m.put("user_name", u == null ? "" : MobileService.str(u.get("nick_name")));
		for (String k : new String[] {"audit_name", "audit_time", "audit_remarks"}) {
			m.put(k, MobileService.str(row.get(k)));
		}
		return m;
	}

	/**
	 * Newest first; a user with the type's audit right sees everyone's, others their own; after startid (older
	 * ids), getcount at most.
	 */
	static Map<String, Object> list(MobileService s, Map<String, Object> req, Map<String, Object> user, String type) {
		return MobileService.list(s.table("attendance"), req, row -> type.equals(row.get("type"))
				&& AttendanceActions.visible(row, user), row -> record(s, row));
	}

	static Map<String, Object> details(MobileService s, Map<String, Object> req, String type) {
		Map<String, Object> row = s.find("attendance", "id", req.get("id"));
		if (row == null || !type.equals(row.get("type"))) return MobileService.fail("记录不存在");
		return MobileService.reply(record(s, row));
	}

	/** The applicant edits a record not yet approved; an edited record goes back to be audited. */
	static Map<String, Object> edit(MobileService s, Map<String, Object> req, Map<String, Object> user, String type,
			String[] fields, String incomplete) {
		Map<String, Object> row = s.find("attendance", "id", req.get("id"));
		if (row == null || !type.equals(row.get("type"))) return MobileService.fail("记录不存在");
		if (MobileService.intOf(row.get("userid")) != MobileService.intOf(user.get("id"))) {
			return MobileService.fail("只能修改自己的记录");
		}
		if (MobileService.intOf(row.get("status")) == 1) return MobileService.fail("已通过的记录不能修改");
		if (!complete(req, fields)) return MobileService.fail(incomplete);
		synchronized (s) {
			for (String f : fields) row.put(column(f), value(f, req.get(f)));
			row.put("status", 0);
			row.put("audit_name", "");
			row.put("audit_time", "");
			row.put("audit_remarks", "");
		}
		return MobileService.ok("修改成功");
	}
}
