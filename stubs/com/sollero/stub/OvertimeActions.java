// Part of the stub server's replacement of mobile_service.ashx: overtime (overtime, get_overtime_list,
// get_overtime_details, edit_overtime), records of type "jb" in the shared "attendance" table.
package com.sollero.stub;

final class OvertimeActions {
	static final String TYPE = "jb";
	static final String[] FIELDS = {"startdate", "starttime", "enddate", "endtime", "remarks"};

	private OvertimeActions() {
	}

	static void register(MobileService s) {
		s.register("overtime", (req, user) -> OutActions.add(s, req, user, TYPE, FIELDS, "请填写完整的加班信息"));
		s.register("get_overtime_list", (req, user) -> OutActions.list(s, req, user, TYPE));
		s.register("get_overtime_details", (req, user) -> OutActions.details(s, req, TYPE));
		s.register("edit_overtime", (req, user) -> OutActions.edit(s, req, user, TYPE, FIELDS, "请填写完整的加班信息"));
	}
}
