/*
 * Holds one category with its id, title and a channel_id that no getter exposes.
 */
package com.sollero.dldemo.dal;

/**
 * 备件分类
 */
public class CaidanSort {
	int id;
	int channel_id;
	String title;

	public CaidanSort(int id, int channel_id, String title) {
		this.id = id;
		this.channel_id = channel_id;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
