/*
 * Parses customer replies into models. Every method reads the top-level int "msg" and returns an
 * empty list unless it equals 1. The first turns each element of msgdata.data into a CustomerModel
 * summary, and the second reads one customer object under msgdata together with its area names.
 * The last two walk the linkman array inside that customer object: one keeps every contact, the
 * other only those whose id matches. Each list is built in array order.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.CustomerModel;
import com.sollero.dldemo.dal.LinkmanModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerService {

	public static List<CustomerModel> getJSONlistshops(String json)
			throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		List<CustomerModel> customermodel = new ArrayList<CustomerModel>();
		int msg = jsonobj.getInt("msg");
		if (msg == 1) {
			JSONArray array = jsonobj.getJSONObject("msgdata").getJSONArray(
					"data");
			for (int i = 0; i < array.length(); i++) {
				if (i > array.length() - 1) {
					break;
				}
				JSONObject item = array.getJSONObject(i);
				int id = item.getInt("id");
				String title = item.getString("title");
				int types = item.getInt("types");
				int areaid = item.getInt("area_id");
				String address = item.getString("address");
				// The phone key is spelled "telphone" in every reply this class reads.
				String telephone = item.getString("telphone");
				String fax = item.getString("fax");
				String img_url = item.getString("img_url");
				String link_url = item.getString("link_url");
				// lat and lng are kept as the strings read, with no number parsing.
				String lat = item.getString("lat");
				String lng = item.getString("lng");
				String remarks = item.getString("remarks");
				String add_time = item.getString("add_time");
				// List items are not read for area names, so both are set to empty strings.
				String area_name = "";
				String area_parent = "";
				customermodel.add(new CustomerModel(id, title, types, areaid,
						address, telephone, fax, img_url, link_url, lat, lng,
						remarks, add_time, area_name, area_parent));
			}
		}
		return customermodel;
	}

	/**
	 * Detail form: returns at most one customer, since msgdata is one object. add_time is not read
	 * and stays empty, while area_name and area_parent_name are filled from the reply.
	 */
	public static List<CustomerModel> getJSONlistshops2(String json)
			throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		List<CustomerModel> customermodel = new ArrayList<CustomerModel>();
		int msg = jsonobj.getInt("msg");
		if (msg == 1) {
			JSONObject array = jsonobj.getJSONObject("msgdata");

			int id = array.getInt("id");
			String title = array.getString("title");
			int types = array.getInt("types");
			int areaid = array.getInt("area_id");
			String address = array.getString("address");
			String telephone = array.getString("telphone");
			String fax = array.getString("fax");
			String img_url = array.getString("img_url");
			String link_url = array.getString("link_url");
			String lat = array.getString("lat");
			String lng = array.getString("lng");
			String remarks = array.getString("remarks");
			String add_time = "";
			String area_name = array.getString("area_name");
			String area_parent = array.getString("area_parent_name");
			customermodel.add(new CustomerModel(id, title, types, areaid,
					address, telephone, fax, img_url, link_url, lat, lng,
					remarks, add_time, area_name, area_parent));
		}
		return customermodel;
	}

	/**
	 * Expects msgdata to be a customer object holding a "linkman" array. Each element becomes one
	 * LinkmanModel, so an empty array gives an empty list even when msg is 1.
	 */
	public static List<LinkmanModel> getJSONlistshops3(String json)
			throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		List<LinkmanModel> linkmanmodel = new ArrayList<LinkmanModel>();
		int msg = jsonobj.getInt("msg");
		if (msg == 1) {
			JSONObject array = jsonobj.getJSONObject("msgdata");
			JSONArray linkman = array.getJSONArray("linkman");
			for (int i = 0; i < linkman.length(); i++) {
				if (i > linkman.length() - 1) {
					break;
				}
				JSONObject obj = linkman.getJSONObject(i);

				int id = obj.getInt("id");
				int customer_id = obj.getInt("customer_id");
				String true_name = obj.getString("true_name");
				String email = obj.getString("email");
				String nick_name = obj.getString("nick_name");
				String avatar = obj.getString("avatar");
				String sex = obj.getString("sex");
				String birthday = obj.getString("birthday");
				String telphone = obj.getString("telphone");
				String fax = obj.getString("fax");
				String mobile = obj.getString("mobile");
				String qq = obj.getString("qq");
				String address = obj.getString("address");
				String department = obj.getString("department");
				linkmanmodel.add(new LinkmanModel(id, customer_id,
						true_name, email, nick_name, avatar, sex, birthday,
						telphone, fax, mobile, qq, address, department));
			}
		}
		return linkmanmodel;
	}
	
	/**
	 * Same walk as the method above, but keeps only contacts whose id equals linkmanid. Example:
	 * ids [3, 7, 9] with linkmanid 7 give a one-element list. No match gives an empty list, and if
	 * two entries share id 7, both are returned.
	 */
	public static List<LinkmanModel> getJSONlistshops4(String json,int linkmanid)
			throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		List<LinkmanModel> linkmanmodel = new ArrayList<LinkmanModel>();
		int msg = jsonobj.getInt("msg");
		if (msg == 1) {
			JSONObject array = jsonobj.getJSONObject("msgdata");
			JSONArray linkman = array.getJSONArray("linkman");
			for (int i = 0; i < linkman.length(); i++) {
				if (i > linkman.length() - 1) {
					break;
				}
				JSONObject obj = linkman.getJSONObject(i);
				// Every element must have an int id, or getInt throws before the filter can skip
				// it; entries that do not match are not read further.
				if(obj.getInt("id")==linkmanid){
					
					int id = obj.getInt("id");
					int customer_id = obj.getInt("customer_id");
					String true_name = obj.getString("true_name");
					String email = obj.getString("email");
					String nick_name = obj.getString("nick_name");
					String avatar = obj.getString("avatar");
					String sex = obj.getString("sex");
					String birthday = obj.getString("birthday");
					String telphone = obj.getString("telphone");
					String fax = obj.getString("fax");
					String mobile = obj.getString("mobile");
					String qq = obj.getString("qq");
					String address = obj.getString("address");
					String department = obj.getString("department");
					linkmanmodel.add(new LinkmanModel(id, customer_id,
							true_name, email, nick_name, avatar, sex, birthday,
							telphone, fax, mobile, qq, address, department));
				}
			}
		}
		return linkmanmodel;
	}
	

}
