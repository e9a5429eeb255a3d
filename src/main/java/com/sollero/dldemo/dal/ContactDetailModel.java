/*
 * Holds one contact row: the constructor stores id, title, true_name, mobile and image as given,
 * and the getters return them; there are no setters.
 */
package com.sollero.dldemo.dal;

/**
 * 客户通讯录的一行
 */
public class ContactDetailModel {
	int id;
	String title;
	String true_name;
	String mobile;
	String image;

	public ContactDetailModel(int id, String title, String true_name,
			String mobile, String image) {
		this.id = id;
		this.title = title;
		this.true_name = true_name;
		this.mobile = mobile;
		this.image = image;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getTrue_name() {
		return true_name;
	}

	public String getImage() {
		return image;
	}
}
