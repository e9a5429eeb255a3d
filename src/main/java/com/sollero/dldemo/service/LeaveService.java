/*
 * Converts leave responses into LeaveModel lists. getJSONlistshops reads a summary array under
 * msgdata.data and fills the fields it does not read with placeholders. getJSONlistshops2 reads
 * one full record from msgdata, including times, audit details and category. Both return an empty
 * list, not null, when msg is any value other than 1, and a missing key in the payload throws out
 * of the method.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.LeaveModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveService {

    public static List<LeaveModel> getJSONlistshops(String Str)throws Exception{
        JSONObject jsonobj=new JSONObject(Str);
        List<LeaveModel> leavemodel=new ArrayList<LeaveModel>();
        JSONArray array;
        int id,status,category_id,userid,msg;
        String startdate,enddate,remarks,starttime,endtime,audit_name,audit_time,category_name,audit_remarks,username;
        msg=jsonobj.getInt("msg");
        if (msg==1){
            array = jsonobj.getJSONObject("msgdata").getJSONArray("data");
            for (int i = 0;i < array.length() ; i++) {
                if (i<=array.length()-1){
                    JSONObject item = array.getJSONObject(i);
                        id=item.getInt("id");
                        startdate=item.getString("start_date");
                        enddate=item.getString("end_date");
                        remarks=item.getString("remarks");
                        // Summary items are not read for times, so both times are set to 00:00 and
                        // do not reflect the record's actual hours.
                        starttime="00:00";
                        endtime="00:00";
                        status=item.getInt("status");
                        // Audit and category fields are likewise not read from summary items: the
                        // strings are left empty and category_id is 0.
                        audit_name="";
                        audit_time="";
                        audit_remarks="";
                        category_name="";
                        category_id=0;
                        username=item.getString("user_name");
                        userid=item.getInt("user_id");
                    leavemodel.add( new LeaveModel(id,startdate,starttime,enddate,endtime,remarks,status,audit_name,
                            audit_time,audit_remarks,category_name,category_id,username,userid));
                }
            }
            return leavemodel;
        }else{
            return leavemodel;
        }
    }

    /**
     * Returns at most one element holding every field of the record under msgdata. That record
     * must include all thirteen keys read below.
     */
    public static List<LeaveModel> getJSONlistshops2(String Str)throws Exception{
        JSONObject jsonobj=new JSONObject(Str);
        List<LeaveModel> leavemodel=new ArrayList<LeaveModel>();
        JSONObject array;
        int id,status,category_id,userid,msg;
        String startdate,enddate,remarks,starttime,endtime,audit_name,audit_time,category_name,audit_remarks,username;
        msg=jsonobj.getInt("msg");
        if (msg==1){
            array = jsonobj.getJSONObject("msgdata");
                id=array.getInt("id");
                startdate=array.getString("start_date");
                starttime=array.getString("start_time");
                enddate=array.getString("end_date");
                endtime=array.getString("end_time");
                remarks=array.getString("remarks");
                status=array.getInt("status");
                audit_name=array.getString("audit_name");
                audit_time=array.getString("audit_time");
                audit_remarks=array.getString("audit_remarks");
                category_name=array.getString("category_name");
                category_id=array.getInt("category_id");
                username=array.getString("user_name");
                // The detail payload is not read for a user id, so userid is 0; only the summary
                // form carries the real user_id.
                userid=0;
            leavemodel.add( new LeaveModel(id,startdate,starttime,enddate,endtime,remarks,status,audit_name,
                    audit_time,audit_remarks,category_name,category_id,username,userid));
            return leavemodel;
        }else{
            return leavemodel;
        }
    }
}
