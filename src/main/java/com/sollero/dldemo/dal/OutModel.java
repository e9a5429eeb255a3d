/*
 * Keeps one going-out request: a single date with start and end times, the reason, an int status,
 * the auditor's name, time and remarks, and the requester's userid and name.
 */
package com.sollero.dldemo.dal;

/**
 * One going-out record as the list and detail replies give it, stored as given.
 */
public class OutModel {
	int id;
	/**
	 * There is only one date, so the start and end times both fall on startdate; unlike LeaveModel
	 * and WorkOverTimeModel, this class has no enddate.
	 */
	String startdate;
	String starttime;
	String endtime;
	String remarks;
	int status;
	String audit_name;
	String audit_time;
	String audit_remarks;
	int userid;
	String username;

	/**
	 * userid comes before username here, the reverse of WorkOverTimeModel's constructor, so a call
	 * copied between the two will not compile until the two arguments are swapped.
	 */
	public OutModel(int id, String startdate, String starttime, String endtime,
			String remarks, int status, String audit_name, String audit_time,
			String audit_remarks, int userid, String username) {
		super();
		this.id = id;
		this.startdate = startdate;
		this.starttime = starttime;
		this.endtime = endtime;
		this.remarks = remarks;
		this.status = status;
		this.audit_name = audit_name;
		this.audit_time = audit_time;
		this.audit_remarks = audit_remarks;
		this.userid = userid;
		this.username = username;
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

	public int getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}
}
