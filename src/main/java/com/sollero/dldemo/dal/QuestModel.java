/*
 * Holds one task: its remarks; the transactor and the user; start, end and update dates as text;
 * an image URL; a summary; and priority and status as ints. The constructor stores all eleven
 * values unchanged, and every one has a getter.
 */
package com.sollero.dldemo.dal;

/**
 * 任务信息
 */
public class QuestModel {
	int id;
	String remarks;
	String transactor_name;
	String start_date;
	String end_date;
	/**
	 * priority and status are accepted as any int, with no range check.
	 */
	int priority;
	String update_date;
	String img_url;
	String summary;
	int status;
	String user_name;

	/**
	 * transactor_name and user_name are both positional Strings, so only argument order decides
	 * which name goes where.
	 */
	public QuestModel(int id, String remarks, String transactor_name,
			String start_date, String end_date, int priority,
			String update_date, String img_url, String summary, int status,
			String user_name) {
		this.id = id;
		this.remarks = remarks;
		this.transactor_name = transactor_name;
		this.start_date = start_date;
		this.end_date = end_date;
		this.priority = priority;
		this.update_date = update_date;
		this.img_url = img_url;
		this.summary = summary;
		this.status = status;
		this.user_name = user_name;
	}

	public int getId() {
		return id;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getTransactor_name() {
		return transactor_name;
	}

	public String getStart_date() {
		return start_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public int getPriority() {
		return priority;
	}

	public String getUpdate_date() {
		return update_date;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getSummary() {
		return summary;
	}

	public int getStatus() {
		return status;
	}

	public String getUser_name() {
		return user_name;
	}
}
