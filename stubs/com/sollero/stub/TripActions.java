// Part of the stub server's replacement of mobile_service.ashx: business trips (trip, get_trip_list, get_trip_details,
// edit_trip; records in the shared "attendance" table with type "cc") and the areas (get_area: provinces and cities).
package com.sollero.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TripActions {
	private static final Pattern DATE = Pattern.compile("^\\s*(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})");

	private TripActions() {
	}

	/** "yyyy-MM-dd 00:00:00" from a date the app sends ("2024-05-03", "2024/5/3 0:00:00", ...), or null. */
	static String date(Object o) {
		Matcher m = DATE.matcher(MobileService.str(o));
		if (!m.find()) return null;
		int month = Integer.parseInt(m.group(2));
		int day = Integer.parseInt(m.group(3));
		if (month < 1 || month > 12 || day < 1 || day > 31) return null;
		return String.format("%s-%02d-%02d 00:00:00", m.group(1), month, day);
	}

	private static String areaName(MobileService s, Object id) {
		Map<String, Object> a = s.find("areas", "id", id);
		return a == null ? "" : MobileService.str(a.get("name"));
	}

	private static String parentName(MobileService s, Object id) {
		Map<String, Object> a = s.find("areas", "id", id);
		return a == null ? "" : areaName(s, a.get("parentid"));
	}

	/** A city: an area whose parent is a province. */
	private static boolean isCity(MobileService s, Object id) {
		Map<String, Object> a = s.find("areas", "id", id);
		return a != null && MobileService.intOf(a.get("parentid")) != 0;
	}

	private static String userName(MobileService s, Object userid) {
		Map<String, Object> u = s.find("users", "id", userid);
		return u == null ? "" : MobileService.str(u.get("nick_name"));
	}

	/** Reads and checks the fields of trip and edit_trip into row; returns a refusal message or null. */
	private static String fill(MobileService s, Map<String, Object> req, Map<String, Object> row) {
		String start = date(req.get("starttime"));
		String end = date(req.get("endtime"));
		if (start == null || end == null) return "请选择日期";
		if (start.compareTo(end) > 0) return "结束日期不能早于开始日期";
		if (!isCity(s, req.get("fromarea"))) return "请选择出发城市";
		if (!isCity(s, req.get("toarea"))) return "请选择到达城市";
		if (MobileService.str(req.get("remarks")).trim().isEmpty()) return "请填写出差事由";
		if (MobileService.intOf(req.get("budget")) <= 0) return "请正确填写预算";
		row.put("start_time", start);
		row.put("end_time", end);
		row.put("departure", MobileService.intOf(req.get("fromarea")));
		row.put("destination", MobileService.intOf(req.get("toarea")));
		row.put("remarks", MobileService.str(req.get("remarks")));
		row.put("budget", MobileService.intOf(req.get("budget")));
		return null;
	}

	/** A trip as BusinessTravelService reads it (list items and details). */
	private static Map<String, Object> trip(MobileService s, Map<String, Object> row) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", row.get("id"));
		m.put("user_id", row.get("userid"));
		m.put("user_name", userName(s, row.get("userid")));
		m.put("start_time", row.get("start_time"));
		m.put("end_time", row.get("end_time"));
		m.put("add_time", row.get("add_time"));
		m.put("departure", row.get("departure"));
		m.put("destination", row.get("destination"));
		m.put("departure_name", areaName(s, row.get("departure")));
		m.put("destination_name", areaName(s, row.get("destination")));
		m.put("departure_parent_name", parentName(s, row.get("departure")));
		m.put("destination_parent_name", parentName(s, row.get("destination")));
		m.put("remarks", row.get("remarks"));
		m.put("budget", row.get("budget"));
		m.put("status", MobileService.intOf(row.get("status")));
		m.put("audit_name", MobileService.str(row.get("audit_name")));
		m.put("audit_time", MobileService.str(row.get("audit_time")));
		m.put("audit_remarks", MobileService.str(row.get("audit_remarks")));
		return m;
	}

	static void register(MobileService s) {
		// provinces (parentid 0) or the cities of one province; the pickers send no token
		s.registerPublic("get_area", (req, none) -> {
			int parentid = MobileService.intOf(req.get("parentid"));
			List<Object> data = new ArrayList<>();
			for (Map<String, Object> a : s.table("areas")) {
				if (MobileService.intOf(a.get("parentid")) == parentid) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("id", a.get("id"));
					m.put("ParentId", MobileService.intOf(a.get("parentid")));
					m.put("AreaName", MobileService.str(a.get("name")));
					data.add(m);
				}
			}
			return MobileService.reply(MobileService.data(data));
		});
		s.register("trip", (req, user) -> {
			Map<String, Object> row = new LinkedHashMap<>();
			String refusal = fill(s, req, row);
			if (refusal != null) return MobileService.fail(refusal);
			synchronized (s) {
				row.put("id", s.nextId("attendance"));
				row.put("type", "cc");
				row.put("userid", user.get("id"));
				row.put("status", 0);
				row.put("add_time", MobileService.now());
				row.put("audit_name", "");
				row.put("audit_time", "");
				row.put("audit_remarks", "");
				s.table("attendance").add(row);
			}
			return MobileService.ok("提交成功");
		});
		// newest first; startid: below that id (0 from the newest); getcount: page size. An auditor sees every
		// user's trips, others their own.
		s.register("get_trip_list", (req, user) -> MobileService.list(s.table("attendance"), req,
				r -> "cc".equals(r.get("type")) && AttendanceActions.visible(r, user), r -> trip(s, r)));
		s.register("get_trip_details", (req, user) -> {
			Map<String, Object> row = s.find("attendance", "id", req.get("id"));
			if (row == null || !"cc".equals(row.get("type"))) return MobileService.fail("记录不存在");
			if (!AttendanceActions.visible(row, user)) return MobileService.fail("没有查看权限");
			return MobileService.reply(trip(s, row));
		});
		// the owner edits a trip not yet approved; a rejected one goes back to be audited again
		s.register("edit_trip", (req, user) -> {
			Map<String, Object> row = s.find("attendance", "id", req.get("id"));
			if (row == null || !"cc".equals(row.get("type"))) return MobileService.fail("记录不存在");
			if (MobileService.intOf(row.get("userid")) != MobileService.intOf(user.get("id"))) {
				return MobileService.fail("只能修改自己的记录");
			}
			if (MobileService.intOf(row.get("status")) == 1) return MobileService.fail("已审核通过的记录不能修改");
			Map<String, Object> edited = new LinkedHashMap<>();
			String refusal = fill(s, req, edited);
			if (refusal != null) return MobileService.fail(refusal);
			synchronized (s) {
				row.putAll(edited);
				row.put("status", 0);
				row.put("audit_name", "");
				row.put("audit_time", "");
				row.put("audit_remarks", "");
			}
			return MobileService.ok("修改成功");
		});
	}
}
