// Part of the stub server's replacement of mobile_service.ashx: the task actions add_tasks, get_tasks_list,
// get_tasks_details and update_tasks. One table "tasks": userid (who gave it), transactor (who handles it),
// status 1 to do, 2 done, 3 refused; a result's photo is stored with saveFile and answered as img_url.
package com.sollero.stub;

import java.util.LinkedHashMap;
import java.util.Map;

final class TaskActions {
	private TaskActions() {
	}

	private static String name(MobileService s, Object userid) {
		Map<String, Object> u = s.find("users", "id", userid);
		return u == null ? "" : MobileService.str(u.get("nick_name"));
	}

	/** A task as the app's QuestService reads it (list rows and details alike). */
	static Map<String, Object> task(MobileService s, Map<String, Object> t) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : new String[] {"id", "start_date", "end_date", "priority", "remarks", "img_url", "status",
				"summary", "update_date"}) {
			m.put(k, t.get(k));
		}
		m.put("transactor_name", name(s, t.get("transactor")));
		m.put("user_name", name(s, t.get("userid")));
		return m;
	}

	static void register(MobileService s) {
		s.register("add_tasks", (req, user) -> {
			String startdate = MobileService.str(req.get("startdate")).trim();
			String enddate = MobileService.str(req.get("enddate")).trim();
			String remarks = MobileService.str(req.get("remarks")).trim();
			if (startdate.isEmpty() || enddate.isEmpty()) return MobileService.fail("请选择日期");
			if (enddate.compareTo(startdate) < 0) return MobileService.fail("结束日期不能早于开始日期");
			if (s.find("users", "id", MobileService.intOf(req.get("transactor"))) == null) {
				return MobileService.fail("请选择办理人");
			}
			if (remarks.isEmpty()) return MobileService.fail("请填写任务内容");
			Map<String, Object> t = new LinkedHashMap<>();
			synchronized (s) {
				t.put("id", s.nextId("tasks"));
				t.put("userid", user.get("id"));
				t.put("transactor", MobileService.intOf(req.get("transactor")));
				t.put("start_date", (startdate + " " + MobileService.str(req.get("starttime"))).trim());
				t.put("end_date", (enddate + " " + MobileService.str(req.get("endtime"))).trim());
				t.put("priority", MobileService.intOf(req.get("priority")));
				t.put("remarks", remarks);
				t.put("status", 1);
				t.put("summary", "");
				t.put("img_url", "");
				t.put("update_date", "");
				t.put("add_time", MobileService.now());
				s.table("tasks").add(t);
			}
			return MobileService.ok("任务已下达");
		});
		// status 1: to do for me; 4: done by me (2 done, 3 refused); 0: given by me, any status.
		// transactor: the other person (given by or to), 0 for all; kewords in the content;
		// startdate/enddate bound the task's dates; newest first, startid: before that id; getcount: page size.
		s.register("get_tasks_list", (req, user) -> {
			int me = MobileService.intOf(user.get("id"));
			int kind = MobileService.intOf(req.get("status"));
			int person = MobileService.intOf(req.get("transactor"));
			String kewords = MobileService.str(req.get("kewords")).trim();
			String startdate = MobileService.str(req.get("startdate")).trim();
			String enddate = MobileService.str(req.get("enddate")).trim();
			return MobileService.list(s.table("tasks"), req, t -> {
				int status = MobileService.intOf(t.get("status"));
				int giver = MobileService.intOf(t.get("userid"));
				int transactor = MobileService.intOf(t.get("transactor"));
				boolean mine = kind == 1 ? transactor == me && status == 1
						: kind == 4 ? transactor == me && status > 1
						: giver == me;
				return mine && (person == 0 || giver == person || transactor == person)
						&& (kewords.isEmpty() || MobileService.str(t.get("remarks")).contains(kewords))
						&& (startdate.isEmpty() || MobileService.day(t.get("start_date")).compareTo(startdate) >= 0)
						&& (enddate.isEmpty() || MobileService.day(t.get("end_date")).compareTo(enddate) <= 0);
			}, t -> task(s, t));
		});
		s.register("get_tasks_details", (req, user) -> {
			Map<String, Object> t = s.find("tasks", "id", MobileService.intOf(req.get("id")));
			if (t == null) return MobileService.fail("任务不存在");
			return MobileService.reply(task(s, t));
		});
		// The handler reports a result: status 2 done or 3 refused, a summary and an optional photo.
		s.register("update_tasks", (req, user) -> {
			Map<String, Object> t = s.find("tasks", "id", MobileService.intOf(req.get("id")));
			if (t == null) return MobileService.fail("任务不存在");
			if (MobileService.intOf(t.get("transactor")) != MobileService.intOf(user.get("id"))) {
				return MobileService.fail("只有办理人可以办理该任务");
			}
			if (MobileService.intOf(t.get("status")) != 1) return MobileService.fail("该任务已办理");
			int status = MobileService.intOf(req.get("status"));
			if (status != 2 && status != 3) return MobileService.fail("请选择处理结果");
			String images = MobileService.str(req.get("images")).trim();
			synchronized (s) {
				if (!images.isEmpty()) t.put("img_url", s.saveFile(MobileService.base64(images), "jpeg"));
				t.put("status", status);
				t.put("summary", MobileService.str(req.get("summary")));
				t.put("update_date", MobileService.now());
			}
			return MobileService.ok("提交成功");
		});
	}
}
