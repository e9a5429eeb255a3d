/*
 * Parses feedback responses into FeedBackModel lists. getJSONlistshops maps each element of
 * msgdata.data, and getJSONlistshops2 maps the single record held in msgdata. Both are static,
 * keep no state, and return an empty list when msg is not 1.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.FeedBackModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedBackService {
    public static List<FeedBackModel> getJSONlistshops(String Str)throws Exception{
        JSONObject jsonobj=new JSONObject(Str);
        List<FeedBackModel> feedbackmodel=new ArrayList<FeedBackModel>();
        int id,msg;
        String title,add_time,user_name,remarks;
        JSONArray array = null;
        msg=jsonobj.getInt("msg");
        if (msg==1){
            array = jsonobj.getJSONObject("msgdata").getJSONArray("data");
            for (int i = 0;i < array.length() ; i++) {
                if (i<=array.length()-1){
                    JSONObject item = array.getJSONObject(i);
                    id=item.getInt("id");
                    user_name=item.getString("user_name");
                    title=item.getString("title");
                    // Summary items are not read for remarks, so the field is set to an empty
                    // string; only the detail parser fills it.
                    remarks="";
                    add_time=item.getString("add_time");
                    feedbackmodel.add( new FeedBackModel(id,user_name,title,remarks,add_time));

                }else {
                    return feedbackmodel;
                }
            }
            return feedbackmodel;
        }else{
            return feedbackmodel;
        }
    }

    /**
     * Returns at most one element. Unlike the list form, this method takes the name from nick_name
     * rather than user_name, so the name field a caller gets depends on which method parsed the
     * record.
     */
    public static List<FeedBackModel> getJSONlistshops2(String Str)throws Exception{
        JSONObject jsonobj=new JSONObject(Str);
        List<FeedBackModel> feedbackmodel=new ArrayList<FeedBackModel>();
        int id,msg;
        String title,add_time,user_name,remarks;
        JSONObject array = null;
        msg=jsonobj.getInt("msg");
        if (msg==1){
            array = jsonobj.getJSONObject("msgdata");
            id=array.getInt("id");
            user_name=array.getString("nick_name");
            title=array.getString("title");
            remarks=array.getString("remarks");
            add_time=array.getString("add_time");
            feedbackmodel.add( new FeedBackModel(id,user_name,title,remarks,add_time));
            return feedbackmodel;
        }else{
            return feedbackmodel;
        }
    }
}
