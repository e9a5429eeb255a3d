/*
 * Holds one business-travel record. It is filled entirely through its eighteen-argument
 * constructor, read through getters and has no setters. Argument order matters: values of the same
 * type sit next to each other (the start, end and add time strings, the departure and destination
 * ids, the two parent names), so swapping two of them still compiles. Departure and destination
 * each come as an id, a name and a parent name, and status and the audit fields describe the
 * review of the record.
 */
package com.sollero.dldemo.dal;

/**
 * 出差记录: 列表与详情共用, 出发地与目的地为城市id与名称(及其省份名称)
 */
public class BusinessTravelModel {
	int id;
	int userid;
	String start_time;
	String end_time;
	String add_time;
	String departure_name;
	String destination_name;
	String remarks;
	int status;
	String audit_name;
	String audit_time;
	String audit_remarks;
	String user_name;
	int departure;
	int destination;
	int budget;
	String departure_parent_name;
	String destination_parent_name;

	/**
	 * Stores every argument as given with no checks, so null strings pass straight through to the
	 * getters.
	 */
	public BusinessTravelModel(int id, int userid, String start_time,
			String end_time, String add_time, String departure_name,
			String destination_name, String remarks, int status,
			String audit_name, String audit_time, String audit_remarks,
			String user_name, int departure, int destination, int budget,
			String departure_parent_name, String destination_parent_name) {
		this.id = id;
		this.userid = userid;
		this.start_time = start_time;
		this.end_time = end_time;
		this.add_time = add_time;
		this.departure_name = departure_name;
		this.destination_name = destination_name;
		this.remarks = remarks;
		this.status = status;
		this.audit_name = audit_name;
		this.audit_time = audit_time;
		this.audit_remarks = audit_remarks;
		this.user_name = user_name;
		this.departure = departure;
		this.destination = destination;
		this.budget = budget;
		this.departure_parent_name = departure_parent_name;
		this.destination_parent_name = destination_parent_name;
	}

	public int getId() {
		return id;
	}

	public int getUserid() {
		return userid;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getDeparture_name() {
		return departure_name;
	}

	public String getDestination_name() {
		return destination_name;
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

	/**
	 * The getter is named getUsername even though the field is user_name, so callers must use this
	 * spelling.
	 */
	public String getUsername() {
		return user_name;
	}

	public int getDeparture() {
		return departure;
	}

	public int getDestination() {
		return destination;
	}

	public int getBudget() {
		return budget;
	}

	public String getDeparture_parent_name() {
		return departure_parent_name;
	}

	public String getDestination_parent_name() {
		return destination_parent_name;
	}
}
