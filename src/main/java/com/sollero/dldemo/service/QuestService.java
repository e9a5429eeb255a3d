/*
 * Turns a JSON response text into a list of QuestModel objects, from one of two shapes: a page
 * whose msgdata holds a data array of records, or a single record held directly in msgdata. Both
 * methods read msg first and return an empty list unless it equals 1. Malformed text or a missing
 * key throws instead of being skipped.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.QuestModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestService {
	/**
	 * Builds one QuestModel per element of msgdata.data, in array order; an empty array gives an
	 * empty list.
	 */
	public static List<QuestModel> getJSONlistshops(String json) throws Exception {
		// 解析获取到的json串 转成json对象
		JSONObject jsonobj = new JSONObject(json);
		// 根据文档封装到QuestModel
		List<QuestModel> questmodel = new ArrayList<QuestModel>();
		// getInt throws if msg is absent, so a response without it never reaches the empty-list
		// path.
		final int msg = jsonobj.getInt("msg");
		if (msg == 1) {
			// 获取到json的 msgdata属性
			final JSONObject msgdata = jsonobj.getJSONObject("msgdata");
			// 得到 data 数组
			final JSONArray data = msgdata.getJSONArray("data");
			// 遍历数组，取出每条记录
			for (int i = 0; i < data.length(); i++) {
				if (i > data.length() - 1) {
					break;
				}

				// 取出每条 json对象
				final JSONObject item = data.getJSONObject(i);
				final int id = item.getInt("id");
				final String start_date = item.getString("start_date");
				final String end_date = item.getString("end_date");
				final String transactor_name = item.getString("transactor_name");

				final int priority = item.getInt("priority");
				final String remarks = item.getString("remarks");
				final String img_url = item.getString("img_url");
				// List records are not read for a summary or update date; both are passed to the
				// model as empty strings.
				final String summary = "";
				final String update_date = "";
				final int status = item.getInt("status");
				final String user_name = item.getString("user_name");
				questmodel.add(new QuestModel(id, remarks, transactor_name, start_date, end_date, priority, update_date,
						img_url, summary, status, user_name));
			}
		}
		return questmodel;
	}

	/**
	 * Reads the one record stored directly under msgdata, including update_date and summary, and
	 * returns it as a one-element list, or an empty list when msg is not 1.
	 */
	public static List<QuestModel> getJSONlistshops2(String json) throws Exception {

		final JSONObject jsonobj = new JSONObject(json);
		final List<QuestModel> questmodel = new ArrayList<QuestModel>();

		final int msg = jsonobj.getInt("msg");
		if (msg == 1) {
			final JSONObject item = jsonobj.getJSONObject("msgdata");
			final int id = item.getInt("id");
			final String start_date = item.getString("start_date");
			final String end_date = item.getString("end_date");

			final String transactor_name = item.getString("transactor_name");

			final int priority = item.getInt("priority");
			final String remarks = item.getString("remarks");

			final String update_date = item.getString("update_date");
			final String img_url = item.getString("img_url");
			final String summary = item.getString("summary");
			final int status = item.getInt("status");
			final String user_name = item.getString("user_name");

			questmodel.add(new QuestModel(id, remarks, transactor_name, start_date, end_date, priority, update_date,
					img_url, summary, status, user_name));
		}
		return questmodel;
	}

}
