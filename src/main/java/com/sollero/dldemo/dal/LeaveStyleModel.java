/*
 * Pairs a leave type id with its title, both set once by the constructor.
 */
package com.sollero.dldemo.dal;

/**
 * 请假类型
 */
public class LeaveStyleModel {
	int id;
	String title;

	public LeaveStyleModel(int id, String title) {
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
