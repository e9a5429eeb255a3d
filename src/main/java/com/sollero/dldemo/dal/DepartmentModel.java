/*
 * Pairs a department id with its title, both set once by the constructor.
 */
package com.sollero.dldemo.dal;

/**
 * 部门信息
 */
public class DepartmentModel {
	int id;
	String title;

	public DepartmentModel(int id, String title) {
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
