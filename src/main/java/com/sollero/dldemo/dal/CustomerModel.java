/*
 * Holds one customer exactly as the constructor receives it: fifteen values with no checks or
 * conversion, read back through getters. Coordinates, times and phone numbers stay strings, so any
 * parsing or formatting of lat, lng or add_time is left to the reader.
 */
package com.sollero.dldemo.dal;

/**
 * 客户
 */
public class CustomerModel {
	int id;
	String title;
	/**
	 * types and areaid are the only ints besides id, so whoever builds the object must supply
	 * numbers here; every other field is text.
	 */
	int types;
	int areaid;
	String address;
	String telphone;
	String fax;
	String img_url;
	String link_url;
	String lat;
	String lng;
	String remarks;
	String add_time;
	String area_name;
	String area_parent;

	/**
	 * The parameters are positional and most are Strings, so swapping two of them, such as lat and
	 * lng, still compiles; keep every call site in exactly this order.
	 */
	public CustomerModel(int id, String title, int types, int areaid,
			String address, String telphone, String fax, String img_url,
			String link_url, String lat, String lng, String remarks,
			String add_time, String area_name, String area_parent) {
		this.id = id;
		this.title = title;
		this.types = types;
		this.areaid = areaid;
		this.address = address;
		this.telphone = telphone;
		this.fax = fax;
		this.img_url = img_url;
		this.link_url = link_url;
		this.lat = lat;
		this.lng = lng;
		this.remarks = remarks;
		this.add_time = add_time;
		this.area_name = area_name;
		this.area_parent = area_parent;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getAreaid() {
		return areaid;
	}

	public String getAddress() {
		return address;
	}

	public String getTelphone() {
		return telphone;
	}

	public String getFax() {
		return fax;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getArea_name() {
		return area_name;
	}

	public String getArea_parent() {
		return area_parent;
	}
}
