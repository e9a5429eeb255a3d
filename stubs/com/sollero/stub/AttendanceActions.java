// Attendance actions of the stub server shared by leave, going out, business trips and overtime:
// one table "attendance", one record kind per "type" (qj leave, wc going out, cc trip, jb overtime).
package com.sollero.stub;

import java.util.Map;

final class AttendanceActions {
	private AttendanceActions() {
	}

	/** The user flag that allows auditing records of a type. */
	static String auditFlag(String type) {
		return "work_attendance_" + type + "_audit";
	}

	/** A user may see a record of the type he audits, and his own. */
	static boolean visible(Map<String, Object> row, Map<String, Object> user) {
		return "True".equals(MobileService.str(user.get(auditFlag(MobileService.str(row.get("type"))))))
				|| MobileService.intOf(row.get("userid")) == MobileService.intOf(user.get("id"));
	}

	static void register(MobileService s) {
		s.register("update_audit", (req, user) -> {
			Map<String, Object> row = s.find("attendance", "id", req.get("id"));
			if (row == null) return MobileService.fail("记录不存在");
			if (!"True".equals(MobileService.str(user.get(auditFlag(MobileService.str(row.get("type"))))))) {
				return MobileService.fail("没有审核权限");
			}
			int status = MobileService.intOf(req.get("status"));
			if (status != 1 && status != 2) return MobileService.fail("审核状态无效");
			if (MobileService.intOf(row.get("status")) != 0) return MobileService.fail("该记录已审核");
			row.put("status", status);
			row.put("audit_name", user.get("nick_name"));
			row.put("audit_time", MobileService.now());
			row.put("audit_remarks", MobileService.str(req.get("remarks")));
			return MobileService.ok(status == 1 ? "审核通过" : "已驳回");
		});
		s.register("del_attendance", (req, user) -> {
			Map<String, Object> row = s.find("attendance", "id", req.get("id"));
			if (row == null) return MobileService.fail("记录不存在");
			if (MobileService.intOf(row.get("userid")) != MobileService.intOf(user.get("id"))) {
				return MobileService.fail("只能删除自己的记录");
			}
			if (MobileService.intOf(row.get("status")) == 1) return MobileService.fail("已通过的记录不能删除");
			synchronized (s) {
				s.table("attendance").remove(row);
			}
			return MobileService.ok("删除成功");
		});
	}
}
