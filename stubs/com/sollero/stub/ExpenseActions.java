// Part of the stub server's replacement of mobile_service.ashx: the expense actions add_expenses, get_expenses_list,
// get_expenses_details, edit_expenses, edit_expenses_field, update_expenses_audit, del_expenses, get_expenses_category.
package com.sollero.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One table "expenses"; status 0 waiting, 1 approved, 2 sent back, 3 reimbursed (done). Categories come from the
 * seed table "expenses_category", places from "areas" (a city is an area whose parent is a province).
 */
final class ExpenseActions {
	private ExpenseActions() {
	}

	private static boolean auditor(Map<String, Object> user) {
		return "True".equals(MobileService.str(user.get("work_expenses_audit")));
	}

	private static boolean mine(Map<String, Object> row, Map<String, Object> user) {
		return MobileService.intOf(row.get("userid")) == MobileService.intOf(user.get("id"));
	}

	private static String name(Map<String, Object> row, String key) {
		return row == null ? "" : MobileService.str(row.get(key));
	}

	/** Checks and copies the fields of add_expenses and edit_expenses into row; a refusal message, or null. */
	private static String fill(MobileService s, Map<String, Object> req, Map<String, Object> row) {
		String title = MobileService.str(req.get("title")).trim();
		Map<String, Object> area = s.find("areas", "id", MobileService.intOf(req.get("toarea")));
		Map<String, Object> category = s.find("expenses_category", "id", MobileService.intOf(req.get("categoryid")));
		int budget = MobileService.intOf(req.get("budget"));
		String remarks = MobileService.str(req.get("remarks")).trim();
		if (title.isEmpty()) return "请填写项目名称";
		if (area == null || MobileService.intOf(area.get("parentid")) == 0) return "请选择地点";
		if (budget <= 0) return "请填写预算";
		if (category == null) return "请选择申请类型";
		if (remarks.isEmpty()) return "请填写备注";
		row.put("title", title);
		row.put("area_id", area.get("id"));
		row.put("category_id", category.get("id"));
		row.put("budget", budget);
		row.put("remarks", remarks);
		return null;
	}

	/** A record as ExpenseDetailService reads it; list items use a part of it. */
	private static Map<String, Object> item(MobileService s, Map<String, Object> row) {
		Map<String, Object> u = s.find("users", "id", row.get("userid"));
		Map<String, Object> area = s.find("areas", "id", row.get("area_id"));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", row.get("id"));
		m.put("user_id", MobileService.intOf(row.get("userid")));
		m.put("user_name", name(u, "nick_name"));
		m.put("group_name", name(u == null ? null : s.find("departments", "id", u.get("groupid")), "name"));
		m.put("title", name(row, "title"));
		m.put("category_id", MobileService.intOf(row.get("category_id")));
		m.put("category_name", name(s.find("expenses_category", "id", row.get("category_id")), "title"));
		m.put("area_id", MobileService.intOf(row.get("area_id")));
		m.put("area_name", name(area, "name"));
		m.put("area_parent_name", name(area == null ? null : s.find("areas", "id", area.get("parentid")), "name"));
		m.put("budget", MobileService.intOf(row.get("budget")));
		m.put("real_expenses", MobileService.intOf(row.get("real_expenses")));
		m.put("status", MobileService.intOf(row.get("status")));
		for (String k : new String[] {"remarks", "add_time", "audit_name", "audit_time", "audit_remarks", "expenses_time"}) {
			m.put(k, name(row, k));
		}
		return m;
	}

	/** The record of req's id that the user may change: own and not yet approved; else null. */
	private static Map<String, Object> ownOpen(MobileService s, Map<String, Object> req, Map<String, Object> user) {
		Map<String, Object> row = s.find("expenses", "id", MobileService.intOf(req.get("id")));
		int status = row == null ? -1 : MobileService.intOf(row.get("status"));
		return row != null && mine(row, user) && (status == 0 || status == 2) ? row : null;
	}

	static void register(MobileService s) {
		s.register("add_expenses", (req, user) -> {
			Map<String, Object> row = new LinkedHashMap<>();
			String refusal = fill(s, req, row);
			if (refusal != null) return MobileService.fail(refusal);
			synchronized (s) {
				row.put("id", s.nextId("expenses"));
				row.put("userid", user.get("id"));
				row.put("status", 0);
				row.put("add_time", MobileService.now());
				s.table("expenses").add(row);
			}
			return MobileService.ok("提交成功");
		});
		// newest first; startid: below that id (0 from the newest); getcount: page size. An auditor sees every
		// user's applications, others their own. kewords (part of the title), categoryid, status, searchuserid
		// (0: any) and startdate/enddate (yyyy-MM-dd of the application, inclusive; empty: open) filter when given.
		s.register("get_expenses_list", (req, user) -> {
			String words = MobileService.str(req.get("kewords")).trim();
			int category = MobileService.intOf(req.get("categoryid"));
			int status = MobileService.intOf(req.get("status"));
			int staff = MobileService.intOf(req.get("searchuserid"));
			String from = MobileService.str(req.get("startdate")).trim();
			String to = MobileService.str(req.get("enddate")).trim();
			return MobileService.list(s.table("expenses"), req, row -> {
				String day = MobileService.day(row.get("add_time"));
				return (auditor(user) || mine(row, user))
						&& name(row, "title").contains(words)
						&& (category == 0 || MobileService.intOf(row.get("category_id")) == category)
						&& (status == 0 || MobileService.intOf(row.get("status")) == status)
						&& (staff == 0 || MobileService.intOf(row.get("userid")) == staff)
						&& (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
			}, row -> item(s, row));
		});
		s.register("get_expenses_details", (req, user) -> {
			Map<String, Object> row = s.find("expenses", "id", MobileService.intOf(req.get("id")));
			if (row == null || !(auditor(user) || mine(row, user))) return MobileService.fail("记录不存在");
			return MobileService.reply(item(s, row));
		});
		// the applicant changes an application not yet approved; one sent back goes to the approver again
		s.register("edit_expenses", (req, user) -> {
			Map<String, Object> row = ownOpen(s, req, user);
			if (row == null) return MobileService.fail("只能修改自己未审批的申请");
			Map<String, Object> changed = new LinkedHashMap<>();
			String refusal = fill(s, req, changed);
			if (refusal != null) return MobileService.fail(refusal);
			synchronized (s) {
				row.putAll(changed);
				row.put("status", 0);
			}
			return MobileService.ok("修改成功");
		});
		// the applicant enters the real cost of an approved application
		s.register("edit_expenses_field", (req, user) -> {
			Map<String, Object> row = s.find("expenses", "id", MobileService.intOf(req.get("id")));
			if (row == null || !mine(row, user)) return MobileService.fail("只能填写自己的费用");
			int status = MobileService.intOf(row.get("status"));
			if (status != 1 && status != 3) return MobileService.fail("申请尚未通过审批");
			int real = MobileService.intOf(req.get("RealExpenses"));
			if (real <= 0) return MobileService.fail("请正确填写实际费用");
			synchronized (s) {
				row.put("real_expenses", real);
				row.put("expenses_time", MobileService.now());
			}
			return MobileService.ok("保存成功");
		});
		// status 1 approve or 2 send back a waiting application; 3 (the approver or the applicant) marks an
		// approved one reimbursed
		s.register("update_expenses_audit", (req, user) -> {
			Map<String, Object> row = s.find("expenses", "id", MobileService.intOf(req.get("id")));
			if (row == null) return MobileService.fail("记录不存在");
			int status = MobileService.intOf(req.get("status"));
			if (!auditor(user) && !(status == 3 && mine(row, user))) return MobileService.fail("没有审批权限");
			int now = MobileService.intOf(row.get("status"));
			if (status == 3) {
				if (now != 1) return MobileService.fail("只能报销已通过的申请");
			} else if (status == 1 || status == 2) {
				if (now != 0) return MobileService.fail("该申请已审批");
			} else {
				return MobileService.fail("审批状态无效");
			}
			synchronized (s) {
				row.put("status", status);
				if (status != 3) {
					row.put("audit_name", user.get("nick_name"));
					row.put("audit_time", MobileService.now());
					row.put("audit_remarks", MobileService.str(req.get("remarks")));
				}
			}
			return MobileService.ok(status == 1 ? "审批通过" : status == 2 ? "已打回" : "报销完成");
		});
		s.register("del_expenses", (req, user) -> {
			Map<String, Object> row = ownOpen(s, req, user);
			if (row == null) return MobileService.fail("只能删除自己未审批的申请");
			synchronized (s) {
				s.table("expenses").remove(row);
			}
			return MobileService.ok("删除成功");
		});
		s.register("get_expenses_category", (req, user) -> {
			List<Object> data = new ArrayList<>();
			for (Map<String, Object> c : s.table("expenses_category")) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("id", c.get("id"));
				m.put("title", name(c, "title"));
				data.add(m);
			}
			return MobileService.reply(MobileService.data(data));
		});
	}
}
