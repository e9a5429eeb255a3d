/*
 * Turns a server JSON reply into BusinessTravelModel lists. Both methods first read the top-level
 * int "msg" and parse further only when it equals 1; otherwise they return an empty list. The
 * first reads an array of items under msgdata.data and leaves the audit fields, place ids, budget
 * and parent names at empty or zero defaults. The second reads one full object directly under
 * msgdata and leaves the user id at 0.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.BusinessTravelModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessTravelService {
	/**
	 * Example: msg 1 with three items in msgdata.data yields three models in array order. If any
	 * item lacks one of the keys read here, org.json throws and the whole call fails without
	 * returning a partial list.
	 */
	public static List<BusinessTravelModel> getJSONlistshops(String json)throws Exception {
		JSONObject jsonobj=new JSONObject(json);
		List<BusinessTravelModel> businesstravelmodel=new ArrayList<BusinessTravelModel>();
		
		int msg=jsonobj.getInt("msg");
		if(msg==1){
			JSONArray array = jsonobj.getJSONObject("msgdata").getJSONArray("data");
			for(int i=0;i<array.length();i++){
				if(i>array.length()-1){
					break;
				}
				JSONObject item=array.getJSONObject(i);
				int id=item.getInt("id");
				String start_time=item.getString("start_time");
				String end_time=item.getString("end_time");
				String add_time=item.getString("add_time");
				String departure_name=item.getString("departure_name");
				String destination_name=item.getString("destination_name");
				String remarks=item.getString("remarks");
				int status=item.getInt("status");
				// List items are read only for summary fields, so the fields below get fixed
				// defaults of empty string or 0 instead of being read.
				String audit_name="";
				String audit_time="";
				String audit_remarks="";
				String user_name=item.getString("user_name");
				int departure=0;
				int destination=0;
				int budget=0;
				String departure_parent_name="";
				String destination_parent_name="";
				int userid=item.getInt("user_id");
				businesstravelmodel.add(new BusinessTravelModel(id, 
						userid,
						start_time, 
						end_time, 
						add_time, 
						departure_name, 
						destination_name, 
						remarks, 
						status, 
						audit_name, 
						audit_time, 
						audit_remarks, 
						user_name, 
						departure, 
						destination, 
						budget, 
						departure_parent_name, 
						destination_parent_name));
			}
		}
		return businesstravelmodel;
	}

	/**
	 * Returns a list of at most one element, because msgdata is read as a single object rather
	 * than an array.
	 */
	public static List<BusinessTravelModel> getJSONlistshops2(String json)throws Exception {
		JSONObject jsonobj=new JSONObject(json);
		List<BusinessTravelModel> businesstravelmodel=new ArrayList<BusinessTravelModel>();
		
		int msg=jsonobj.getInt("msg");
		if(msg==1){
			JSONObject msgdata = jsonobj.getJSONObject("msgdata");
				
				int id=msgdata.getInt("id");
				String start_time=msgdata.getString("start_time");
				String end_time=msgdata.getString("end_time");
				String departure_name=msgdata.getString("departure_name");
				String add_time=msgdata.getString("add_time");
				String destination_name=msgdata.getString("destination_name");
				String remarks=msgdata.getString("remarks");
				int status=msgdata.getInt("status");
				String audit_name=msgdata.getString("audit_name");
				String audit_time=msgdata.getString("audit_time");
				String audit_remarks=msgdata.getString("audit_remarks");
				String user_name=msgdata.getString("user_name");
				int departure=msgdata.getInt("departure");
				int destination=msgdata.getInt("destination");
				int budget=msgdata.getInt("budget");
				String departure_parent_name=msgdata.getString("departure_parent_name");
				String destination_parent_name=msgdata.getString("destination_parent_name");
				// The user id is not read from the detail object and is set to 0.
				int userid=0;
				businesstravelmodel.add(new BusinessTravelModel(id, 
						userid,
						start_time, 
						end_time, 
						add_time, 
						departure_name, 
						destination_name, 
						remarks, 
						status, 
						audit_name, 
						audit_time, 
						audit_remarks, 
						user_name, 
						departure, 
						destination, 
						budget, 
						departure_parent_name, 
						destination_parent_name));
		}
		return businesstravelmodel;
	}

}
