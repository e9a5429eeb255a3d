/*
 * Parses msgdata.data from a JSON reply into CaidanSort entries of id, channel_id and title, in
 * array order. No "msg" status check is made, so a reply lacking msgdata or data throws rather
 * than giving an empty list.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.CaidanSort;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaidanSortService {

	public static List<CaidanSort> getJSONlistCaidanSort(String json) throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		List<CaidanSort> caidanSorts = new ArrayList<CaidanSort>();

		JSONObject obj = jsonobj.getJSONObject("msgdata");
		JSONArray array = obj.getJSONArray("data");
		for (int i = 0; i < array.length(); i++) {
			if (i > array.length() - 1) {
				break;
			}
			JSONObject item = array.getJSONObject(i);
			int id = item.getInt("id");
			int channel_id = item.getInt("channel_id");
			String title = item.getString("title");
			caidanSorts.add(new CaidanSort(id, channel_id, title));
		}
		return caidanSorts;
	}
}
