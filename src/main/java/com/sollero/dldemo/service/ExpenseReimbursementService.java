/*
 * Builds ExpenseModel entries from the msgdata.data array of a server response, keeping only items
 * whose status is 1, in array order. When msg is not 1, the result is an empty list, never null.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.ExpenseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpenseReimbursementService {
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
                    JSONObject item = array.getJSONObject(i);
                    status=item.getInt("status");
                        // Status is read first, so other items are skipped before their id, title
                        // and user keys are looked up. For statuses [0, 1, 2], only the second
                        // item is returned.
                        if (status==1){
                            id=item.getInt("id");
                            title=item.getString("title");
                            add_time=item.getString("add_time");
                            user_name=item.getString("user_name");
                            userid=item.getInt("user_id");
                            expensemodel.add( new ExpenseModel(id,title,add_time,status,user_name,userid));
                        }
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
