/*
 * Holds one area with its id, parent id and name; parentid is stored but has no getter.
 */
package com.sollero.dldemo.dal;

/**
 * 地区(省份或城市): id, 上级地区id, 名称
 */
public class CityModel {
	int id;
	int parentid;
	String AreaName;

	public CityModel(int id, int parentid, String AreaName) {
		this.id = id;
		this.parentid = parentid;
		this.AreaName = AreaName;
	}

	public int getId() {
		return id;
	}

	public String getAreaName() {
		return AreaName;
	}
}
