/*
 * Holds one leave record: the requested span split into separate date and time strings, the
 * reason, the audit outcome and the leave category. The constructor stores fourteen values as
 * given, and nothing here checks that the end comes after the start.
 */
package com.sollero.dldemo.dal;

/**
 * 请假记录
 */
public class LeaveModel {
	int id;
	/**
	 * Dates and times are stored separately as text, so the span runs from startdate plus
	 * starttime to enddate plus endtime; joining or parsing them is left to the caller.
	 */
	String startdate;
	String starttime;
	String enddate;
	String endtime;
	String remarks;
	int status;
	String audit_name;
	String audit_time;
	String audit_remarks;
	String category_name;
	int category_id;
	String username;
	int userid;

	/**
	 * Apart from id and userid, status and category_id are the only ints; the other parameters are
	 * Strings in a fixed positional order.
	 */
	public LeaveModel(int id, String startdate, String starttime,
			String enddate, String endtime, String remarks, int status,
			String audit_name, String audit_time, String audit_remarks,
			String category_name, int category_id, String username, int userid) {
		this.id = id;
		this.startdate = startdate;
		this.starttime = starttime;
		this.enddate = enddate;
		this.endtime = endtime;
		this.remarks = remarks;
		this.status = status;
		this.audit_name = audit_name;
		this.audit_time = audit_time;
		this.audit_remarks = audit_remarks;
		this.category_name = category_name;
		this.category_id = category_id;
		this.username = username;
		this.userid = userid;
	}

	public int getId() {
		return id;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getEnddate() {
		return enddate;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getRemarks() {
		return remarks;
	}

	public int getStatus() {
		return status;
	}

	public String getAudit_name() {
		return audit_name;
	}

	public String getAudit_time() {
		return audit_time;
	}

	public String getAudit_remarks() {
		return audit_remarks;
	}

	public String getCategory_name() {
		return category_name;
	}

	public int getCategory_id() {
		return category_id;
	}

	public String getUsername() {
		return username;
	}

	public int getUserid() {
		return userid;
	}
}
