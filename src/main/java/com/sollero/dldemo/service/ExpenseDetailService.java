/*
 * Reads a single expense record from the msgdata object of a server response into an
 * ExpenseDetailModel. The model is returned as a one-element list, or an empty list comes back
 * when msg is not 1. No array is involved: msgdata itself holds the record's fields, and a missing
 * key throws out of the method.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.ExpenseDetailModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExpenseDetailService {
    public static List<ExpenseDetailModel> getJSONlistshops(String jsonStr)throws Exception{
        JSONObject jsonobj=new JSONObject(jsonStr);
        List<ExpenseDetailModel> expensedetailmodel=new ArrayList<ExpenseDetailModel>();
        JSONObject array = null;
        int id,budget,status,real_expenses,category_id,area_id,userid,msg;
        String title,add_time,category,remarks,username,audit_name,audit_time,expenses_time,department,area_name,area_parent_name;
        msg=jsonobj.getInt("msg");
        if (msg==1){
            array = jsonobj.getJSONObject("msgdata");
            id = array.getInt("id");
            title = array.getString("title");
            username = array.getString("user_name");
            area_name = array.getString("area_name");
            budget = array.getInt("budget");
            add_time = array.getString("add_time");
            // Several model fields take their values from keys with other names: the category text
            // comes from category_name, and the department comes from group_name.
            category = array.getString("category_name");
            category_id = array.getInt("category_id");
            remarks = array.getString("remarks");
            status = array.getInt("status");
            audit_name = array.getString("audit_name");
            audit_time = array.getString("audit_time");
            department = array.getString("group_name");
            real_expenses = array.getInt("real_expenses");
            expenses_time = array.getString("expenses_time");
            area_id = array.getInt("area_id");
            area_parent_name = array.getString("area_parent_name");
            userid = array.getInt("user_id");

            // The constructor's argument order differs from the read order above. When adding a
            // field, check its position in the ExpenseDetailModel constructor rather than
            // following these assignments.
            expensedetailmodel.add( new ExpenseDetailModel(id,title,username,category,category_id,area_id,area_name,budget,remarks,add_time,
                    audit_name,audit_time,real_expenses,expenses_time,department,status,area_parent_name,userid));

            return expensedetailmodel;

        }else{
            return expensedetailmodel;
        }
    }
}
