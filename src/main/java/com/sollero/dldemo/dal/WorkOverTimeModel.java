/*
 * Keeps one overtime request: addtime, the span as separate start and end date and time strings,
 * the reason, an int status, the auditor's name, time and remarks, and the requester.
 */
package com.sollero.dldemo.dal;

/**
 * One overtime record as the list and detail replies give it, stored as given.
 */
public class WorkOverTimeModel {
	int id;
	/**
	 * addtime is a separate value from the span, which runs from startdate plus starttime to
	 * enddate plus endtime.
	 */
	String addtime;
	String startdate;
	String starttime;
	String enddate;
	String endtime;
	String remarks;
	int status;
	String audit_name;
	String audit_time;
	String audit_remarks;
	String username;
	int userid;

	/**
	 * Thirteen positional parameters. Here username comes before userid, the reverse of OutModel,
	 * so keep each call site in this order.
	 */
	public WorkOverTimeModel(int id, String addtime, String startdate,
			String starttime, String enddate, String endtime, String remarks,
			int status, String audit_name, String audit_time,
			String audit_remarks, String username, int userid) {
		super();
		this.id = id;
		this.addtime = addtime;
		this.startdate = startdate;
		this.starttime = starttime;
		this.enddate = enddate;
		this.endtime = endtime;
		this.remarks = remarks;
		this.status = status;
		this.audit_name = audit_name;
		this.audit_time = audit_time;
		this.audit_remarks = audit_remarks;
		this.username = username;
		this.userid = userid;
	}

	public int getId() {
		return id;
	}

	public String getAddtime() {
		return addtime;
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

	public String getUsername() {
		return username;
	}

	public int getUserid() {
		return userid;
	}
}
