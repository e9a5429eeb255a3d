/*
 * Turns server JSON into DailyWorkModel lists in two shapes. getJSONlistshops reads a summary
 * array under msgdata.data, and getJSONlistshops2 reads one full record held directly in msgdata.
 * Both are static with no shared state, and both return an empty list when msg is not 1.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.DailyWorkModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyWorkService {
    public static List<DailyWorkModel> getJSONlistshops(String Str)throws Exception{
        JSONObject jsonobj=new JSONObject(Str);
        List<DailyWorkModel> dailyworkmodel=new ArrayList<DailyWorkModel>();
        int id,userid,msg;
        String title,add_time,user_name,content;
        JSONArray array = null;
        msg=jsonobj.getInt("msg");
        if (msg==1){
            array = jsonobj.getJSONObject("msgdata").getJSONArray("data");
            for (int i = 0;i < array.length() ; i++) {
                if (i<=array.length()-1){
                    JSONObject item = array.getJSONObject(i);
                    id=item.getInt("id");
                    title=item.getString("title");
                    add_time=item.getString("add_time");
                    user_name=item.getString("nick_name");
                    // Summary items are not read for body text, so content is left empty. The
                    // displayed name comes from the nick_name key here, not from user_name.
                    content="";
                    userid=item.getInt("user_id");
                    dailyworkmodel.add( new DailyWorkModel(id,title,add_time,user_name,content,userid));
                }else {
                    return dailyworkmodel;
                }
            }
            return dailyworkmodel;
        }else{
            return dailyworkmodel;
        }
    }

    /**
     * Returns at most one element: the single record under msgdata, wrapped in a list so callers
     * can handle it like the summary form.
     */
    public static List<DailyWorkModel> getJSONlistshops2(String Str)throws Exception{
        JSONObject jsonobj=new JSONObject(Str);
        List<DailyWorkModel> dailyworkmodel=new ArrayList<DailyWorkModel>();
        int id,userid,msg;
        String title,add_time,user_name,content;
        JSONObject array = null;
        msg=jsonobj.getInt("msg");
        if (msg==1){
            array = jsonobj.getJSONObject("msgdata");
            id=array.getInt("id");
            title=array.getString("title");
            content=array.getString("content");
            add_time=array.getString("add_time");
            user_name=array.getString("user_name");
            // The detail payload is not read for a user id, so userid is fixed at 0, while the
            // summary form reads user_id.
            userid=0;
            dailyworkmodel.add( new DailyWorkModel(id,title,add_time,user_name,content,userid));
            return dailyworkmodel;
        }else{
            return dailyworkmodel;
        }
    }
}
