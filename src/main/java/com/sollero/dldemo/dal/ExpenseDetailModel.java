/*
 * Holds the full detail of one expense request as eighteen constructor values stored unchanged.
 * Ids, status and the two amounts are ints, while names and times are text, so this class does no
 * arithmetic or formatting.
 */
package com.sollero.dldemo.dal;

/**
 * 费用申请详情
 */
public class ExpenseDetailModel {
	int id;
	String title;
	String username;
	String category;
	/**
	 * Each id is kept beside its display text, category_id with category and area_id with
	 * area_name, so both come from the same source.
	 */
	int category_id;
	int area_id;
	String area_name;
	/**
	 * budget and real_expenses are ints, so they cannot hold fractions; anyone converting text
	 * amounts must round or truncate before calling the constructor.
	 */
	int budget;
	String remarks;
	String add_time;
	String audit_name;
	String audit_time;
	int real_expenses;
	String expenses_time;
	String department;
	int status;
	String area_parent_name;
	int userid;

	/**
	 * Eighteen positional parameters mix int and String. The ints budget, real_expenses, status
	 * and userid sit far apart in the list, so check the order whenever you edit a call site.
	 */
	public ExpenseDetailModel(int id, String title, String username,
			String category, int category_id, int area_id, String area_name,
			int budget, String remarks, String add_time, String audit_name,
			String audit_time, int real_expenses, String expenses_time,
			String department, int status, String area_parent_name, int userid) {
		this.id = id;
		this.title = title;
		this.username = username;
		this.category = category;
		this.category_id = category_id;
		this.area_id = area_id;
		this.area_name = area_name;
		this.budget = budget;
		this.remarks = remarks;
		this.add_time = add_time;
		this.audit_name = audit_name;
		this.audit_time = audit_time;
		this.real_expenses = real_expenses;
		this.expenses_time = expenses_time;
		this.department = department;
		this.status = status;
		this.area_parent_name = area_parent_name;
		this.userid = userid;
	}

	public String getTitle() {
		return title;
	}

	public String getUsername() {
		return username;
	}

	public String getCategory() {
		return category;
	}

	public int getCategory_id() {
		return category_id;
	}

	public int getArea_id() {
		return area_id;
	}

	public String getArea_name() {
		return area_name;
	}

	public int getBudget() {
		return budget;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getAudit_name() {
		return audit_name;
	}

	public String getAudit_time() {
		return audit_time;
	}

	public int getReal_expenses() {
		return real_expenses;
	}

	public String getExpenses_time() {
		return expenses_time;
	}

	public String getDepartment() {
		return department;
	}

	public int getStatus() {
		return status;
	}

	public String getArea_parent_name() {
		return area_parent_name;
	}

	public int getUserid() {
		return userid;
	}
}
