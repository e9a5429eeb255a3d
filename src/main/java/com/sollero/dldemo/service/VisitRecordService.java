/*
 * Maps visit-record JSON responses into VisitRecordModel lists, from either a page of records
 * under msgdata.data or one record directly in msgdata. Both methods return an empty list when msg
 * is not 1 and throw on malformed text or any missing key.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.VisitRecordModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitRecordService {
	public static List<VisitRecordModel> getJSONlistshops(String json) throws Exception {
		// 解析获取到的json串 转成json对象
		final JSONObject jsonobj = new JSONObject(json);
		// 根据文档封装到VisitRecordModel
		final List<VisitRecordModel> visitrecordmodel = new ArrayList<VisitRecordModel>();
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
				final String address = item.getString("address");
				// lat and lng are kept as strings exactly as received; no numeric parsing is done
				// here.
				final String lat = item.getString("lat");
				final String lng = item.getString("lng");
				final String img_url = item.getString("img_url");
				final String img_url1 = item.getString("img_url1");
				final String img_url2 = item.getString("img_url2");
				final String remarks = item.getString("remarks");
				final String add_time = item.getString("add_time");
				// In the list shape the visitor name comes from nick_name, while the single-record
				// method reads user_name; both end up in the same constructor slot.
				final String user_name = item.getString("nick_name");
				final String customer_name = item.getString("customer_name");

				visitrecordmodel.add(new VisitRecordModel(id, address, lat, lng, img_url, img_url1, img_url2, remarks,
						user_name, customer_name, add_time));
			}
		}
		return visitrecordmodel;
	}

	/**
	 * Returns the single record held in msgdata as a one-element list.
	 */
	public static List<VisitRecordModel> getJSONlistshops2(String json) throws Exception {

		final JSONObject jsonobj = new JSONObject(json);
		final List<VisitRecordModel> visitrecordmodel = new ArrayList<VisitRecordModel>();
		final int msg = jsonobj.getInt("msg");
		if (msg == 1) {
			final JSONObject msgdata = jsonobj.getJSONObject("msgdata");
			final int id = msgdata.getInt("id");
			final String address = msgdata.getString("address");
			final String lat = msgdata.getString("lat");
			final String lng = msgdata.getString("lng");
			final String img_url = msgdata.getString("img_url");
			final String img_url1 = msgdata.getString("img_url1");
			final String img_url2 = msgdata.getString("img_url2");
			final String user_name = msgdata.getString("user_name");

			final String remarks = msgdata.getString("remarks");
			final String customer_name = msgdata.getString("customer_name");
			final String add_time = msgdata.getString("add_time");
			// The constructor takes remarks before user_name and customer_name, with add_time
			// last, which differs from the order in which the keys are read above.
			visitrecordmodel.add(new VisitRecordModel(id, address, lat, lng, img_url, img_url1, img_url2, remarks,
					user_name, customer_name, add_time));
		}
		return visitrecordmodel;

	}
}
