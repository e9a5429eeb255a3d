/*
 * Holds one customer visit: the location (address plus lat and lng as text), three image URLs,
 * remarks, the visitor, the customer and the time. The constructor stores the values as given; lat
 * and lng have no getters.
 */
package com.sollero.dldemo.dal;

/**
 * 拜访记录
 */
public class VisitRecordModel {
	int id;
	String address;
	String lat;
	String lng;
	/**
	 * img_url, img_url1 and img_url2 are three separate slots; an unused slot holds whatever the
	 * caller passed, for example null or an empty string.
	 */
	String img_url;
	String img_url1;
	String img_url2;
	String remarks;
	String user_name;
	String customer_name;
	String add_time;

	public VisitRecordModel(int id, String address, String lat, String lng,
			String img_url, String img_url1, String img_url2, String remarks,
			String user_name, String customer_name, String add_time) {
		this.id = id;
		this.address = address;
		this.lat = lat;
		this.lng = lng;
		this.img_url = img_url;
		this.img_url1 = img_url1;
		this.img_url2 = img_url2;
		this.remarks = remarks;
		this.user_name = user_name;
		this.customer_name = customer_name;
		this.add_time = add_time;
	}

	public int getId() {
		return id;
	}

	public String getAddress() {
		return address;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getImg_url1() {
		return img_url1;
	}

	public String getImg_url2() {
		return img_url2;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getCustomer_name() {
		return customer_name;
	}

	public String getAdd_time() {
		return add_time;
	}
}
