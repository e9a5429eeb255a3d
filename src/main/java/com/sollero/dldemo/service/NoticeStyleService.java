/*
 * Builds NoticeStyleModel objects from a category reply in array order. One parser serves every
 * category kind because each item needs only id and title.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.NoticeStyleModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a category list (notice types, expense categories) under "msgdata.data"; each item has
 * id and title. When "msg" is not 1 the result is empty.
 */
public class NoticeStyleService {
	public static List<NoticeStyleModel> getJSONlistshops(String Str) throws Exception {
		JSONObject jsonobj = new JSONObject(Str);
		List<NoticeStyleModel> noticestylemodel = new ArrayList<NoticeStyleModel>();
		// getInt throws when msg is absent, so even a reply meant to give an empty list must
		// include msg; one bad item aborts the whole parse.
		int msg = jsonobj.getInt("msg");
		if (msg == 1) {
			JSONArray array = jsonobj.getJSONObject("msgdata").getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				int id = item.getInt("id");
				String title = item.getString("title");
				noticestylemodel.add(new NoticeStyleModel(id, title));
			}
		}
		return noticestylemodel;
	}
}
