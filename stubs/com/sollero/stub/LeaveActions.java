// Part of the stub server's replacement of mobile_service.ashx: the leave actions leave, get_leave_list,
// get_leave_details, edit_leave and get_qjcategory (records in the shared "attendance" table, type "qj").
package com.sollero.stub;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LeaveActions {
	private static final String TYPE = "qj";

	private LeaveActions() {
	}

	/** "2024-5-6" or "2024/05/06" as "2024/05/06", the form the screens parse back; null if not a date. */
	static String date(Object o) {
		String[] p = MobileService.str(o).trim().split("[-/]");
		try {
			if (p.length != 3) return null;
			LocalDate d = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
			return d.format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static boolean mine(Map<String, Object> row, Map<String, Object> user) {
		return MobileService.intOf(row.get("userid")) == MobileService.intOf(user.get("id"));
	}

	/** Checks and copies the request's fields into the record; a refusal message, or null. */
	private static String fill(MobileService s, Map<String, Object> req, Map<String, Object> row) {
		String start = date(req.get("startdate"));
		String end = date(req.get("enddate"));
		String starttime = MobileService.str(req.get("starttime")).trim();
		String endtime = MobileService.str(req.get("endtime")).trim();
		String remarks = MobileService.str(req.get("remarks")).trim();
		Map<String, Object> category = s.find("qj_category", "id", MobileService.intOf(req.get("categoryid")));
		if (start == null || end == null) return "请选择日期";
		if (end.compareTo(start) < 0) return "结束日期不能在开始日期之前";
		if (starttime.isEmpty()) return "请选择开始时间";
		if (endtime.isEmpty()) return "请选择结束时间";
		if (remarks.isEmpty()) return "请填写请假事由";
		if (category == null) return "请选择请假类型";
		row.put("start_date", start);
		row.put("start_time", starttime);
		row.put("end_date", end);
		row.put("end_time", endtime);
		row.put("remarks", remarks);
		row.put("category_id", category.get("id"));
		return null;
	}

	/** A record as LeaveService reads it (list items use a part of it). */
	private static Map<String, Object> item(MobileService s, Map<String, Object> row) {
		Map<String, Object> u = s.find("users", "id", row.get("userid"));
		Map<String, Object> c = s.find("qj_category", "id", row.get("category_id"));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", row.get("id"));
		m.put("user_id", row.get("userid"));
		m.put("user_name", u == null ? "" : MobileService.str(u.get("nick_name")));
		for (String k : new String[] {"start_date", "start_time", "end_date", "end_time", "remarks"}) {
			m.put(k, MobileService.str(row.get(k)));
		}
		m.put("status", MobileService.intOf(row.get("status")));
		m.put("category_id", MobileService.intOf(row.get("category_id")));
		m.put("category_name", c == null ? "" : MobileService.str(c.get("title")));
		for (String k : new String[] {"audit_name", "audit_time", "audit_remarks", "add_time"}) {
			m.put(k, MobileService.str(row.get(k)));
		}
		return m;
	}

	static void register(MobileService s) {
		s.register("leave", (req, user) -> {
			Map<String, Object> row = new LinkedHashMap<>();
			String refusal = fill(s, req, row);
			if (refusal != null) return MobileService.fail(refusal);
			synchronized (s) {
				row.put("id", s.nextId("attendance"));
				row.put("type", TYPE);
				row.put("userid", user.get("id"));
				row.put("status", 0);
				row.put("add_time", MobileService.now());
				s.table("attendance").add(row);
			}
			return MobileService.ok("提交成功");
		});
		// newest first; startid: older than that id; getcount: page size; an auditor sees everyone's
		s.register("get_leave_list", (req, user) -> MobileService.list(s.table("attendance"), req,
				row -> TYPE.equals(row.get("type")) && AttendanceActions.visible(row, user), row -> item(s, row)));
		s.register("get_leave_details", (req, user) -> {
			Map<String, Object> row = s.find("attendance", "id", req.get("id"));
			if (row == null || !TYPE.equals(row.get("type"))) return MobileService.fail("记录不存在");
			if (!AttendanceActions.visible(row, user)) return MobileService.fail("没有查看权限");
			return MobileService.reply(item(s, row));
		});
		s.register("edit_leave", (req, user) -> {
			Map<String, Object> row = s.find("attendance", "id", req.get("id"));
			if (row == null || !TYPE.equals(row.get("type"))) return MobileService.fail("记录不存在");
			if (!mine(row, user)) return MobileService.fail("只能修改自己的记录");
			if (MobileService.intOf(row.get("status")) == 1) return MobileService.fail("已通过的记录不能修改");
			Map<String, Object> changed = new LinkedHashMap<>();
			String refusal = fill(s, req, changed);
			if (refusal != null) return MobileService.fail(refusal);
			row.putAll(changed);
			row.put("status", 0);
			return MobileService.ok("修改成功");
		});
		s.register("get_qjcategory", (req, user) -> {
			List<Object> data = new ArrayList<>();
			for (Map<String, Object> c : s.table("qj_category")) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("id", c.get("id"));
				m.put("title", MobileService.str(c.get("title")));
				data.add(m);
			}
			return MobileService.reply(MobileService.data(data));
		});
	}
}
