/*
 * Pairs a category id with its title, both set once by the constructor.
 */
package com.sollero.dldemo.dal;

/**
 * 类别(公告类型, 费用类别)
 */
public class NoticeStyleModel {
	int id;
	String title;

	public NoticeStyleModel(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
