// Part of the stub server's replacement of mobile_service.ashx: the daily reports (table "reports"),
// actions add_report, get_report_list, get_report_details, edit_report and del_report.
package com.sollero.stub;

import java.util.LinkedHashMap;
import java.util.Map;

final class ReportActions {
	private ReportActions() {
	}

	private static String nick(MobileService s, Object userid) {
		Map<String, Object> u = s.find("users", "id", MobileService.intOf(userid));
		return u == null ? "" : MobileService.str(u.get("nick_name"));
	}

	/** Why the user may not change this report, or null. */
	private static String refusal(Map<String, Object> row, Map<String, Object> user) {
		if (row == null) return "记录不存在";
		if (MobileService.intOf(row.get("user_id")) != MobileService.intOf(user.get("id"))) return "只能操作自己的日报";
		return null;
	}

	static void register(MobileService s) {
		s.register("add_report", (req, user) -> {
			String content = MobileService.str(req.get("content"));
			if (content.trim().isEmpty()) return MobileService.fail("请填写内容");
			Map<String, Object> row = new LinkedHashMap<>();
			synchronized (s) {
				row.put("id", s.nextId("reports"));
				row.put("user_id", MobileService.intOf(user.get("id")));
				row.put("title", MobileService.today() + " 工作日报");
				row.put("content", content);
				row.put("add_time", MobileService.now());
				s.table("reports").add(row);
			}
			return MobileService.ok("提交成功");
		});
		// newest first; startid: older than that id (0: from the newest); getcount: page size;
		// kewords: in the author's name, the title or the content; startdate/enddate: days of add_time, inclusive
		s.register("get_report_list", (req, user) -> {
			String kewords = MobileService.str(req.get("kewords")).trim();
			String start = MobileService.str(req.get("startdate")).trim();
			String end = MobileService.str(req.get("enddate")).trim();
			return MobileService.list(s.table("reports"), req, r -> {
				String day = MobileService.day(r.get("add_time"));
				return (start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0)
						&& (kewords.isEmpty() || nick(s, r.get("user_id")).contains(kewords)
								|| MobileService.str(r.get("title")).contains(kewords)
								|| MobileService.str(r.get("content")).contains(kewords));
			}, r -> {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("id", MobileService.intOf(r.get("id")));
				m.put("title", MobileService.str(r.get("title")));
				m.put("add_time", MobileService.str(r.get("add_time")));
				m.put("nick_name", nick(s, r.get("user_id")));
				m.put("user_id", MobileService.intOf(r.get("user_id")));
				return m;
			});
		});
		s.register("get_report_details", (req, user) -> {
			Map<String, Object> r = s.find("reports", "id", MobileService.intOf(req.get("id")));
			if (r == null) return MobileService.fail("记录不存在");
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("id", MobileService.intOf(r.get("id")));
			d.put("title", MobileService.str(r.get("title")));
			d.put("content", MobileService.str(r.get("content")));
			d.put("add_time", MobileService.str(r.get("add_time")));
			d.put("user_name", nick(s, r.get("user_id")));
			return MobileService.reply(d);
		});
		s.register("edit_report", (req, user) -> {
			Map<String, Object> row = s.find("reports", "id", MobileService.intOf(req.get("id")));
			if (refusal(row, user) != null) return MobileService.fail(refusal(row, user));
			String content = MobileService.str(req.get("content"));
			if (content.trim().isEmpty()) return MobileService.fail("请填写内容");
			row.put("content", content);
			return MobileService.ok("修改成功");
		});
		s.register("del_report", (req, user) -> {
			Map<String, Object> row = s.find("reports", "id", MobileService.intOf(req.get("id")));
			if (refusal(row, user) != null) return MobileService.fail(refusal(row, user));
			synchronized (s) {
				s.table("reports").remove(row);
			}
			return MobileService.ok("删除成功");
		});
	}
}
