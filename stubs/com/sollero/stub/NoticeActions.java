// Part of the stub server's replacement of mobile_service.ashx: notices and feedback
// (get_notice_list, get_notice_type, get_notice_details, add_feedback, get_feedback_list, get_feedback_details).
package com.sollero.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class NoticeActions {
	private NoticeActions() {
	}

	static Map<String, Object> notice(Map<String, Object> n) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", n.get("id"));
		m.put("title", MobileService.str(n.get("title")));
		m.put("add_time", MobileService.str(n.get("add_time")));
		m.put("content", MobileService.str(n.get("content")));
		return m;
	}

	static void register(MobileService s) {
		// notice_typeid 0: all types; notice_title: part of the title; notice_startdate/enddate: yyyy-MM-dd, inclusive
		s.register("get_notice_list", (req, user) -> {
			int typeid = MobileService.intOf(req.get("notice_typeid"));
			String title = MobileService.str(req.get("notice_title")).trim();
			String start = MobileService.str(req.get("notice_startdate")).trim();
			String end = MobileService.str(req.get("notice_enddate")).trim();
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> n : s.table("notices")) {
				String day = MobileService.day(n.get("add_time"));
				if ((typeid == 0 || MobileService.intOf(n.get("typeid")) == typeid)
						&& MobileService.str(n.get("title")).contains(title)
						&& (start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0)) {
					rows.add(n);
				}
			}
			List<Object> data = new ArrayList<>();
			for (Map<String, Object> n : MobileService.page(rows, MobileService.intOf(req.get("notice_noticeid")),
					MobileService.intOf(req.get("notice_count")))) {
				data.add(notice(n));
			}
			return MobileService.reply(MobileService.data(data));
		});
		s.register("get_notice_type", (req, user) -> {
			List<Object> data = new ArrayList<>();
			for (Map<String, Object> t : s.table("notice_types")) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("id", t.get("id"));
				m.put("title", MobileService.str(t.get("title")));
				data.add(m);
			}
			return MobileService.reply(MobileService.data(data));
		});
		s.register("get_notice_details", (req, user) -> {
			Map<String, Object> n = s.find("notices", "id", req.get("noticeid"));
			if (n == null) return MobileService.fail("公告不存在");
			return MobileService.reply(notice(n));
		});
		s.register("add_feedback", (req, user) -> {
			String title = MobileService.str(req.get("title")).trim();
			String remarks = MobileService.str(req.get("remarks")).trim();
			if (title.isEmpty() || remarks.isEmpty()) return MobileService.fail("请填写投诉主题和内容");
			Map<String, Object> f = new LinkedHashMap<>();
			synchronized (s) {
				f.put("id", s.nextId("feedback"));
				f.put("userid", user.get("id"));
				f.put("title", title);
				f.put("remarks", remarks);
				f.put("add_time", MobileService.now());
				s.table("feedback").add(f);
			}
			return MobileService.ok("提交成功");
		});
		// kewords: part of the title or the text; startid and getcount page newest first
		s.register("get_feedback_list", (req, user) -> {
			String kw = MobileService.str(req.get("kewords")).trim();
			return MobileService.list(s.table("feedback"), req,
					f -> MobileService.str(f.get("title")).contains(kw) || MobileService.str(f.get("remarks")).contains(kw), f -> {
						Map<String, Object> u = s.find("users", "id", f.get("userid"));
						Map<String, Object> m = new LinkedHashMap<>();
						m.put("id", f.get("id"));
						m.put("user_name", u == null ? "" : MobileService.str(u.get("username")));
						m.put("title", MobileService.str(f.get("title")));
						m.put("add_time", MobileService.str(f.get("add_time")));
						return m;
					});
		});
		s.register("get_feedback_details", (req, user) -> {
			Map<String, Object> f = s.find("feedback", "id", req.get("id"));
			if (f == null) return MobileService.fail("反馈不存在");
			Map<String, Object> u = s.find("users", "id", f.get("userid"));
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("id", f.get("id"));
			d.put("nick_name", u == null ? "" : MobileService.str(u.get("nick_name")));
			d.put("title", MobileService.str(f.get("title")));
			d.put("remarks", MobileService.str(f.get("remarks")));
			d.put("add_time", MobileService.str(f.get("add_time")));
			return MobileService.reply(d);
		});
	}
}
