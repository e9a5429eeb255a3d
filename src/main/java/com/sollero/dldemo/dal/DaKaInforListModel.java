/*
 * Holds one attendance punch record: the user, the time it was added, and the start and end times
 * with the coordinates taken at each. Every value is stored exactly as passed.
 */
package com.sollero.dldemo.dal;

/**
 * 考勤打卡记录
 */
public class DaKaInforListModel {
	int id;
	String user_name;
	String add_time;
	String start_time;
	String end_time;
	/**
	 * start_lat and start_lng go with start_time, and end_lat and end_lng go with end_time; all
	 * four are text, not numbers.
	 */
	String start_lat;
	String start_lng;
	String end_lat;
	String end_lng;

	public DaKaInforListModel(int id, String user_name, String add_time,
			String start_time, String end_time, String start_lat,
			String start_lng, String end_lat, String end_lng) {
		this.id = id;
		this.user_name = user_name;
		this.add_time = add_time;
		this.start_time = start_time;
		this.end_time = end_time;
		this.start_lat = start_lat;
		this.start_lng = start_lng;
		this.end_lat = end_lat;
		this.end_lng = end_lng;
	}

	public int getId() {
		return id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getStart_lat() {
		return start_lat;
	}

	public String getStart_lng() {
		return start_lng;
	}

	public String getEnd_lat() {
		return end_lat;
	}

	public String getEnd_lng() {
		return end_lng;
	}
}
