/*
 * Converts responses into OutModel lists. getJSONlistshops reads summary items from msgdata.data,
 * and getJSONlistshops2 reads one full record from msgdata. The two read the start date from
 * different keys and fill different sets of fields, so models built from the same record by each
 * method can differ. Both return an empty list when msg is not 1.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.OutModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutService {
    public static List<OutModel> getJSONlistshops(String Str)throws Exception{
        JSONObject jsonobj=new JSONObject(Str);
        List<OutModel> outmodel=new ArrayList<OutModel>();
        JSONArray array;
        int id,status,userid,msg;
        String startdate,remarks,starttime,endtime,audit_name,audit_time,audit_remarks,username;
        msg=jsonobj.getInt("msg");
        if (msg==1){
            array = jsonobj.getJSONObject("msgdata").getJSONArray("data");
            for (int i = 0;i < array.length() ; i++) {
                if (i<=array.length()-1){
                    JSONObject item = array.getJSONObject(i);
                    id=item.getInt("id");
                    // In summary items, the model's start date comes from add_time, while the
                    // detail parser reads start_date.
                    startdate=item.getString("add_time");
                    starttime=item.getString("start_time");
                    endtime=item.getString("end_time");
                    remarks=item.getString("remarks");
                    status=item.getInt("status");
                    // Audit fields are not read from summary items, so they stay empty strings
                    // here.
                    audit_name="";
                    audit_time="";
                    audit_remarks="";
                    userid=item.getInt("user_id");
                    username=item.getString("user_name");
                    outmodel.add( new OutModel(id,startdate,starttime,endtime,remarks,status,audit_name,
                            audit_time,audit_remarks,userid,username));

                }
            }
            return outmodel;
        }else{
            return outmodel;
        }
    }

    /**
     * Returns at most one element built from msgdata. That object must contain id, start_date,
     * start_time, end_time, remarks, status, the three audit keys and user_name.
     */
    public static List<OutModel> getJSONlistshops2(String Str)throws Exception{
        JSONObject jsonobj=new JSONObject(Str);
        List<OutModel> outmodel=new ArrayList<OutModel>();
        JSONObject array;
        int id,status,userid,msg;
        String startdate,remarks,starttime,endtime,audit_name,audit_time,audit_remarks,username;
        msg=jsonobj.getInt("msg");
        if (msg==1){
            array = jsonobj.getJSONObject("msgdata");
            id=array.getInt("id");
            startdate=array.getString("start_date");
            starttime=array.getString("start_time");
            endtime=array.getString("end_time");
            remarks=array.getString("remarks");
            status=array.getInt("status");
            audit_name=array.getString("audit_name");
            audit_time=array.getString("audit_time");
            audit_remarks=array.getString("audit_remarks");
            // The detail payload is not read for a user id, so userid is fixed at 0, whereas the
            // summary form reads user_id.
            userid=0;
            username=array.getString("user_name");
            outmodel.add(new OutModel(id,startdate,starttime,endtime,remarks,status,audit_name,
                    audit_time,audit_remarks,userid,username));
            return outmodel;
        }else{
            return outmodel;
        }
    }
}
