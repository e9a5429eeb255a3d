/*
 * Turns a leave-type reply into LeaveStyleModel objects in array order.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.LeaveStyleModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请假类型列表: msgdata.data 中每项的 id 与 title
 */
public class LeaveStyleService {

	public static List<LeaveStyleModel> getJSONlistshops(String Str) throws Exception {
		JSONObject jsonobj = new JSONObject(Str);
		List<LeaveStyleModel> leavestylelist = new ArrayList<LeaveStyleModel>();
		// msg is not read here, so a reply without msgdata or data throws JSONException instead of
		// giving an empty list.
		JSONArray array = jsonobj.getJSONObject("msgdata").getJSONArray("data");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			leavestylelist.add(new LeaveStyleModel(item.getInt("id"), item.getString("title")));
		}
		return leavestylelist;
	}
}
