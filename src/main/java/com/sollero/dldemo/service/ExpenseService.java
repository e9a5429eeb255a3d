/*
 * Builds an ExpenseModel for every element of the msgdata.data array, whatever its status, keeping
 * array order. Unlike the status-filtered expense parsers, it keeps each item's own status on the
 * model. It returns an empty list when msg is not 1.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.ExpenseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpenseService{
    public static List<ExpenseModel> getJSONlistshops(String jsonStr,String expensesflag)throws Exception{
        JSONObject jsonobj=new JSONObject(jsonStr);
        List<ExpenseModel> expensemodel=new ArrayList<ExpenseModel>();
        JSONArray array;
        int id,status,userid,msg;
        String title,add_time,user_name;
        msg=jsonobj.getInt("msg");
        if (msg==1){
            array = jsonobj.getJSONObject("msgdata").getJSONArray("data");
            for (int i = 0;i < array.length() ; i++) {
                if (i<=array.length()-1){
                    // Every element must carry id, title, add_time, status, user_name and user_id.
                    // A single missing key throws, and no list is returned.
                    JSONObject item = array.getJSONObject(i);
                        id=item.getInt("id");
                            title=item.getString("title");
                            add_time=item.getString("add_time");
                            status=item.getInt("status");
                            user_name=item.getString("user_name");
                            userid=item.getInt("user_id");
                            expensemodel.add( new ExpenseModel(id,title,add_time,status,user_name,userid));
                }else {
                    return expensemodel;
                }
            }
            return expensemodel;
        }else{
            return expensemodel;
        }
    }
}
