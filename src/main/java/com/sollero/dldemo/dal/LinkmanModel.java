/*
 * Holds one contact person belonging to a customer, linked to it by customer_id, with personal and
 * contact details kept as text. The constructor takes fourteen values in a fixed order, and the
 * getters only read them.
 */
package com.sollero.dldemo.dal;

/**
 * 客户的联系人
 */
public class LinkmanModel {
	int id;
	/**
	 * customer_id only records a customer id; the model never checks that such a customer exists.
	 */
	int customer_id;
	String true_name;
	String email;
	String nick_name;
	String avatar;
	String sex;
	String birthday;
	String telphone;
	String fax;
	String mobile;
	String qq;
	String address;
	String department;

	public LinkmanModel(int id, int customer_id, String true_name,
			String email, String nick_name, String avatar, String sex,
			String birthday, String telphone, String fax, String mobile,
			String qq, String address, String department) {
		this.id = id;
		this.customer_id = customer_id;
		this.true_name = true_name;
		this.email = email;
		this.nick_name = nick_name;
		this.avatar = avatar;
		this.sex = sex;
		this.birthday = birthday;
		this.telphone = telphone;
		this.fax = fax;
		this.mobile = mobile;
		this.qq = qq;
		this.address = address;
		this.department = department;
	}

	public int getId() {
		return id;
	}

	public int getCustomer_id() {
		return customer_id;
	}

	public String getTrue_name() {
		return true_name;
	}

	public String getEmail() {
		return email;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSex() {
		return sex;
	}

	public String getTelphone() {
		return telphone;
	}

	public String getMobile() {
		return mobile;
	}

	public String getQq() {
		return qq;
	}

	public String getAddress() {
		return address;
	}

	public String getDepartment() {
		return department;
	}
}
