/*
 * Parses notice responses into NoticeModel lists. getJSONlistshops maps every element of
 * msgdata.data, and getJSONlistshops2 maps the single notice held in msgdata. Both read the same
 * four keys, id, title, add_time and content, and both return an empty list when msg is not 1.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.NoticeModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeService {
    public static List<NoticeModel> getJSONlistshops(String Str)throws Exception{
        JSONObject jsonobj=new JSONObject(Str);
        List<NoticeModel> noticemodel=new ArrayList<NoticeModel>();
        JSONArray array;
        int id,msg;
        String title,add_time,content;
        msg=jsonobj.getInt("msg");
        if (msg==1){
            array = jsonobj.getJSONObject("msgdata").getJSONArray("data");
            for (int i = 0;i < array.length() ; i++) {
                if (i<=array.length()-1){
                    // Each list element must carry all four keys. A missing key throws
                    // JSONException out of the method, and the entries built so far are lost.
                    JSONObject item = array.getJSONObject(i);
                    id = item.getInt("id");
                    title = item.getString("title");
                    add_time = item.getString("add_time");
                    content = item.getString("content");

                    noticemodel.add(new NoticeModel(id,title,add_time,content));
                }else {
                    return noticemodel;
                }
            }
            return noticemodel;
        }else{
            return noticemodel;
        }
    }

    /**
     * The returned list has at most one element, so callers can treat list and detail responses
     * alike.
     */
    public static List<NoticeModel> getJSONlistshops2(String Str)throws Exception{
        JSONObject jsonobj=new JSONObject(Str);
        List<NoticeModel> noticemodel=new ArrayList<NoticeModel>();
        JSONObject array;
        int id,msg;
        String title,add_time,content;
        msg=jsonobj.getInt("msg");
        if (msg==1){
            array = jsonobj.getJSONObject("msgdata");
            id = array.getInt("id");
            title = array.getString("title");
            add_time = array.getString("add_time");
            content = array.getString("content");
            noticemodel.add(new NoticeModel(id,title,add_time,content));
            return noticemodel;
        }else{
            return noticemodel;
        }
    }
}
