/*
 * Stores one daily report as six constructor values and returns them unchanged through getters.
 * title has no getter, so it can only be read by direct field access from this package.
 */
package com.sollero.dldemo.dal;

/**
 * A daily report as the list and detail replies give it.
 */
public class DailyWorkModel {
	int id;
	String title;
	String add_time;
	String user_name;
	String content;
	int userid;

	public DailyWorkModel(int id, String title, String add_time,
			String user_name, String content, int userid) {
		super();
		this.id = id;
		this.title = title;
		this.add_time = add_time;
		this.user_name = user_name;
		this.content = content;
		this.userid = userid;
	}

	public int getId() {
		return id;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getContent() {
		return content;
	}

	public int getUserid() {
		return userid;
	}
}
