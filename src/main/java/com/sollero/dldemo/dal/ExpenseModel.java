/*
 * Holds one row of an expense list: six values stored as given and read back by getters. id,
 * title, add_time, status and userid also appear in ExpenseDetailModel.
 */
package com.sollero.dldemo.dal;

/**
 * 费用申请(列表项)
 */
public class ExpenseModel {
	int id;
	String title;
	String add_time;
	int status;
	String user_name;
	int userid;

	public ExpenseModel(int id, String title, String add_time, int status,
			String user_name, int userid) {
		this.id = id;
		this.title = title;
		this.add_time = add_time;
		this.status = status;
		this.user_name = user_name;
		this.userid = userid;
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

	public int getStatus() {
		return status;
	}

	public String getUser_name() {
		return user_name;
	}

	public int getUserid() {
		return userid;
	}
}
