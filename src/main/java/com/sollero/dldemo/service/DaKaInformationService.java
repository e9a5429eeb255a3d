/*
 * Parses a JSON response shaped as {"msg":1,"msgdata":{"data":[...]}} into DaKaInforListModel
 * objects, one per array element, in array order. The single static method holds no state, so any
 * caller can invoke it at any time.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.DaKaInforListModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DaKaInformationService {

    public static List<DaKaInforListModel> getJSONlistshops(String json)throws Exception{
        JSONObject jsonobj=new JSONObject(json);
        List<DaKaInforListModel> dakainformodel=new ArrayList<DaKaInforListModel>();
        JSONArray array;
        int id,msg;
        String user_name,add_time,start_time,end_time,start_lat,start_lng,end_lat,end_lng;
        msg=jsonobj.getInt("msg");
        // Only a msg value of 1 leads to reading the payload. Any other value, such as 0, gives an
        // empty list rather than null, and a missing msg key makes getInt throw.
        if (msg==1){
            array = jsonobj.getJSONObject("msgdata").getJSONArray("data");
            for (int i = 0;i < array.length() ; i++) {
                if (i<=array.length()-1){
                    // Each element must carry all nine keys read below. A missing key throws
                    // JSONException out of the method, and the partly built list is lost.
                    JSONObject item = array.getJSONObject(i);
                    id = item.getInt("id");
                    user_name = item.getString("user_name");
                    add_time = item.getString("add_time");
                    start_time = item.getString("start_time");
                    end_time = item.getString("end_time");
                    start_lat = item.getString("start_lat");
                    start_lng = item.getString("start_lng");
                    end_lat = item.getString("end_lat");
                    end_lng = item.getString("end_lng");

                    dakainformodel.add( new DaKaInforListModel(id,user_name,add_time,start_time,end_time,start_lat,start_lng,end_lat,end_lng));
                }
            }
            return dakainformodel;

        }else{
            return dakainformodel;
        }
    }
}
