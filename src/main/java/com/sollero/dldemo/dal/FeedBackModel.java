/*
 * Holds one feedback entry with its author, title, remarks and time added. The constructor keeps
 * each value unchanged, so null or empty strings pass straight through to whoever reads them.
 */
package com.sollero.dldemo.dal;

/**
 * 意见反馈
 */
public class FeedBackModel {
	int id;
	String user_name;
	String title;
	String remarks;
	String add_time;

	public FeedBackModel(int id, String user_name, String title, String remarks,
			String add_time) {
		this.id = id;
		this.user_name = user_name;
		this.title = title;
		this.remarks = remarks;
		this.add_time = add_time;
	}

	public int getId() {
		return id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getTitle() {
		return title;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getAdd_time() {
		return add_time;
	}
}
