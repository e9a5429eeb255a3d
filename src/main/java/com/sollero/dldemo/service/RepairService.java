/*
 * Parses a page of repair orders from msgdata.data into RepairModel summaries that hold only id,
 * add time, customer name and service status, in array order. A msg other than 1 gives an empty
 * list, and a missing key throws.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.RepairModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairService {
	public static List<RepairModel> getJSONlistshops(String json) throws Exception {
		// 解析获取到的json串 转成json对象
		final JSONObject jsonobj = new JSONObject(json);
		// 根据文档封装到RepairModel
		final List<RepairModel> repairmodel = new ArrayList<RepairModel>();
		final int msg = jsonobj.getInt("msg");
		if (msg == 1) {
			// 获取到json的 msgdata属性
			final JSONObject msgdata = jsonobj.getJSONObject("msgdata");
			// 得到 data 数组
			final JSONArray data = msgdata.getJSONArray("data");
			// 遍历数组，取出每条记录
			for (int i = 0; i < data.length(); i++) {
				final int b = data.length();
				if (i > b - 1) {
					break;
				}
				// 取出每条 json对象
				final JSONObject item = data.getJSONObject(i);
				final int id = item.getInt("id");
				final String add_time = item.getString("add_time");
				final String customer_name = item.getString("customer_name");

				// service_status is read as an int; a non-numeric value throws and aborts the
				// whole list.
				final int service_status = item.getInt("service_status");
				repairmodel.add(new RepairModel(id, add_time, customer_name, service_status));
			}
		}
		return repairmodel;
	}

}
