/*
 * Parses msgdata.data into CityModel entries of id, parent id and area name when the reply's "msg"
 * equals 1, and returns an empty list for any other value.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.CityModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityService {

	public static List<CityModel> getJSONlistshops(String json) throws Exception{
		JSONObject jsonobj=new JSONObject(json);
		List<CityModel> citymodel=new ArrayList<CityModel>();
		int msg=jsonobj.getInt("msg");
		if(msg==1){
			JSONArray array = jsonobj.getJSONObject("msgdata").getJSONArray("data");
			for(int i=0;i<array.length();i++){
				if(i>array.length()-1){
					break;
				}
				JSONObject item=array.getJSONObject(i);
				int id=item.getInt("id");
				// Keys are case-sensitive: these two are ParentId and AreaName, unlike the
				// lower-case "id".
				int parentid=item.getInt("ParentId");
				String AreaName=item.getString("AreaName");
				citymodel.add(new CityModel(id,parentid,AreaName));
			}
		}
		return citymodel;
	}
}
