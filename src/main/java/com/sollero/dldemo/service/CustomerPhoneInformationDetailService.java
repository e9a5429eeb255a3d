/*
 * Reads one contact's detail from a JSON reply and wraps it in a list. When "msg" is 1, the object
 * under msgdata supplies an int id and fourteen string fields; otherwise the list is empty. The
 * list therefore holds zero or one element.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.CustomerPhoneInformationDetailModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CustomerPhoneInformationDetailService {

	public static List<CustomerPhoneInformationDetailModel> getJSONlistshops(String json)throws Exception {
		JSONObject jsonobj=new JSONObject(json);
		List<CustomerPhoneInformationDetailModel> customerphoneinformationdetailmodel=new ArrayList<CustomerPhoneInformationDetailModel>();
		int msg=jsonobj.getInt("msg");
		if(msg==1){
			// msgdata is read here as one object. If any key read below is missing, org.json
			// throws and the method returns nothing.
			JSONObject array = jsonobj.getJSONObject("msgdata");
			int id=array.getInt("id");
			String true_name=array.getString("true_name");
			String email=array.getString("email");
			String sex=array.getString("sex");
			String birthday=array.getString("birthday");
			String address=array.getString("address");
			String mobile=array.getString("mobile");
			// The JSON key is spelled "telphone".
			String telphone=array.getString("telphone");
			String fax=array.getString("fax");
			String department=array.getString("department");
			String crs_title=array.getString("crs_title");
			String crs_address=array.getString("crs_address");
			String crs_telphone=array.getString("crs_telphone");
			String crs_fax=array.getString("crs_fax");
			String avatar=array.getString("avatar");
			customerphoneinformationdetailmodel.add(new CustomerPhoneInformationDetailModel(
					id,
					true_name,
					email,
					sex,
					birthday,
					address,
					mobile,
					telphone,
					fax,
					department,
					crs_title,
					crs_address,
					crs_telphone,
					crs_fax,
					avatar));
		}
		return customerphoneinformationdetailmodel;
	}

	
	
	
}
