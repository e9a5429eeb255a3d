/*
 * Turns a department list reply into DepartmentModel objects in array order, or into an empty list
 * when msg is not 1.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.DepartmentModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartmentService {

	/**
	 * 部门列表: msgdata.data 中每项的 id 与 title; msg 不为 1 时返回空列表
	 */
	public static List<DepartmentModel> getJSONlistshops(String json) throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		List<DepartmentModel> departmentmodel = new ArrayList<DepartmentModel>();
		// A missing msg, msgdata or data key, or an item without id or title, throws
		// JSONException, and no partial list is returned.
		int msg = jsonobj.getInt("msg");
		if (msg == 1) {
			JSONArray array = jsonobj.getJSONObject("msgdata").getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				int id = item.getInt("id");
				String title = item.getString("title");
				departmentmodel.add(new DepartmentModel(id, title));
			}
		}
		return departmentmodel;
	}
}
