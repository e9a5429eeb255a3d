/*
 * Holds one staff member's profile as an int id and eleven strings, all set by the constructor.
 * The getters read most of them, but user_name, qq and address have no getter.
 */
package com.sollero.dldemo.dal;

/**
 * 人员信息
 */
public class PersonModel {
	int id;
	String user_name;
	String email;
	String nick_name;
	String avatar;
	String sex;
	String birthday;
	String telephone;
	String mobile;
	String qq;
	String address;
	/**
	 * group is stored as text rather than as an id, so it can only be shown or compared as a
	 * string.
	 */
	String group;

	public PersonModel(int id, String user_name, String email, String nick_name,
			String avatar, String sex, String birthday, String telephone,
			String mobile, String qq, String address, String group) {
		this.id = id;
		this.user_name = user_name;
		this.email = email;
		this.nick_name = nick_name;
		this.avatar = avatar;
		this.sex = sex;
		this.birthday = birthday;
		this.telephone = telephone;
		this.mobile = mobile;
		this.qq = qq;
		this.address = address;
		this.group = group;
	}

	public int getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getMobile() {
		return mobile;
	}

	public String getGroup() {
		return group;
	}
}
