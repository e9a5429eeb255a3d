/*
 * Builds ContactDetailModel entries from msgdata.data when "msg" is 1, one per array element in
 * order; any other msg gives an empty list.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.ContactDetailModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactDetailService {

	public static List<ContactDetailModel> getJSONlistshops(String json) throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		List<ContactDetailModel> contactdetailmodel = new ArrayList<ContactDetailModel>();
		int msg = jsonobj.getInt("msg");
		if (msg == 1) {
			JSONArray array = jsonobj.getJSONObject("msgdata").getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				if (i > array.length() - 1) {
					break;
				}
				JSONObject item = array.getJSONObject(i);
				int id = item.getInt("id");
				// The nick_name value is passed as the model's title argument and avatar as its
				// image argument, so the model's names differ from the JSON keys.
				String title = item.getString("nick_name");
				String true_name = item.getString("true_name");
				String mobile = item.getString("mobile");
				String image = item.getString("avatar");
				contactdetailmodel.add(new ContactDetailModel(id, title, true_name, mobile,image));
			}
		}
		return contactdetailmodel;
	}
}
