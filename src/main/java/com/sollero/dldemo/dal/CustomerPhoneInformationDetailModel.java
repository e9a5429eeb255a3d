/*
 * Holds one address-book contact together with four values of the customer the contact belongs to.
 * The constructor copies fifteen values as given, and the getters return a subset of them.
 */
package com.sollero.dldemo.dal;

/**
 * 通讯录中联系人的详情, 连同其客户的名称、地址、电话与传真
 */
public class CustomerPhoneInformationDetailModel {
	int id;
	String true_name;
	String email;
	String sex;
	String birthday;
	String address;
	String mobile;
	String telphone;
	String fax;
	String department;
	/**
	 * The crs_ fields describe the customer, while address, telphone and fax above describe the
	 * contact itself; of the crs_ fields, only crs_title has a getter.
	 */
	String crs_title;
	String crs_address;
	String crs_telphone;
	String crs_fax;
	String avatar;

	/**
	 * Fourteen String parameters follow the id, so argument order at each call site is the only
	 * thing keeping contact values apart from customer values.
	 */
	public CustomerPhoneInformationDetailModel(int id, String true_name,
			String email, String sex, String birthday, String address,
			String mobile, String telphone, String fax, String department,
			String crs_title, String crs_address, String crs_telphone,
			String crs_fax, String avatar) {
		this.id = id;
		this.true_name = true_name;
		this.email = email;
		this.sex = sex;
		this.birthday = birthday;
		this.address = address;
		this.mobile = mobile;
		this.telphone = telphone;
		this.fax = fax;
		this.department = department;
		this.crs_title = crs_title;
		this.crs_address = crs_address;
		this.crs_telphone = crs_telphone;
		this.crs_fax = crs_fax;
		this.avatar = avatar;
	}

	public String getTrue_name() {
		return true_name;
	}

	public String getEmail() {
		return email;
	}

	public String getSex() {
		return sex;
	}

	public String getMobile() {
		return mobile;
	}

	public String getTelphone() {
		return telphone;
	}

	public String getFax() {
		return fax;
	}

	public String getDepartment() {
		return department;
	}

	public String getCrs_title() {
		return crs_title;
	}

	public String getAvatar() {
		return avatar;
	}
}
