/*
 * Parses overtime request JSON into WorkOverTimeModel lists, from either a page of requests under
 * msgdata.data or one request with its audit details directly in msgdata. Both methods return an
 * empty list when msg is not 1 and throw on malformed text or a missing key. The two shapes fill
 * different fields: audit details come only from the single form, and the user id only from the
 * list form.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.WorkOverTimeModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkOverTimeService {
	public static List<WorkOverTimeModel> getJSONlistshops(String json) throws Exception {
		// 解析获取到的json串 转成json对象
		final JSONObject jsonobj = new JSONObject(json);
		// 根据文档封装到WorkOverTimeModel
		final List<WorkOverTimeModel> workovertimemodel = new ArrayList<WorkOverTimeModel>();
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
				// Start and end each have a separate date key and time key, all kept as strings as
				// received.
				final String addtime = item.getString("add_time");
				final String startdate = item.getString("start_date");
				final String starttime = item.getString("start_time");
				final String enddate = item.getString("end_date");
				final String endtime = item.getString("end_time");
				final String remarks = item.getString("remarks");
				final int status = item.getInt("status");
				// List entries are not read for audit details, so the audit name, time and remarks
				// are set to empty strings.
				final String audit_name = "";
				final String audit_time = "";
				final String audit_remarks = "";
				final String username = item.getString("user_name");
				final int userid = item.getInt("user_id");
				workovertimemodel.add(new WorkOverTimeModel(id, addtime, startdate, starttime, enddate, endtime, remarks,
						status, audit_name, audit_time, audit_remarks, username, userid));
			}
		}
		return workovertimemodel;
	}

	/**
	 * Reads one request from msgdata, including its audit name, time and remarks.
	 */
	public static List<WorkOverTimeModel> getJSONlistshops2(String json) throws Exception {
		// 解析获取到的json串 转成json对象
		final JSONObject jsonobj = new JSONObject(json);
		// 根据文档封装到WorkOverTimeModel
		final List<WorkOverTimeModel> workovertimemodel = new ArrayList<WorkOverTimeModel>();
		final int msg = jsonobj.getInt("msg");
		if (msg == 1) {
			// 获取到json的 msgdata属性
			final JSONObject msgdata = jsonobj.getJSONObject("msgdata");
			final int id = msgdata.getInt("id");
			final String addtime = msgdata.getString("add_time");
			final String startdate = msgdata.getString("start_date");
			final String starttime = msgdata.getString("start_time");
			final String enddate = msgdata.getString("end_date");
			final String endtime = msgdata.getString("end_time");
			final String remarks = msgdata.getString("remarks");
			final int status = msgdata.getInt("status");
			final String audit_name = msgdata.getString("audit_name");
			final String audit_time = msgdata.getString("audit_time");
			final String audit_remarks = msgdata.getString("audit_remarks");
			final String username = msgdata.getString("user_name");
			// The single record does not read user_id; the model gets 0 instead, so code that
			// needs the user id should take it from the list form.
			final int userid = 0;
			workovertimemodel.add(new WorkOverTimeModel(id, addtime, startdate, starttime, enddate, endtime, remarks,
					status, audit_name, audit_time, audit_remarks, username, userid));

		}
		return workovertimemodel;
	}
}
