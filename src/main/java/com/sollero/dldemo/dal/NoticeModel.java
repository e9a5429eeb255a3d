/*
 * Holds one notice: id, title, time added and content, stored as the constructor receives them and
 * returned unchanged by the getters.
 */
package com.sollero.dldemo.dal;

/**
 * 通知公告
 */
public class NoticeModel {
	int id;
	String title;
	String add_time;
	String content;

	public NoticeModel(int id, String title, String add_time, String content) {
		this.id = id;
		this.title = title;
		this.add_time = add_time;
		this.content = content;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getContent() {
		return content;
	}
}
