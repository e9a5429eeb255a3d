/*
 * Maps each element of the msgdata.data array to a MaterialModel, in array order, and returns an
 * empty list when msg is not 1.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.MaterialModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaterialService {
    public static List<MaterialModel> getJSONlistshops(String Str)throws Exception{
        JSONObject jsonobj=new JSONObject(Str);
        List<MaterialModel> materialmodel=new ArrayList<MaterialModel>();
        int id,msg,sell_price,stock_quantity,b;
        String title,spec;
        JSONArray array;
        boolean flag;
        msg=jsonobj.getInt("msg");
        if (msg==1){
            array = jsonobj.getJSONObject("msgdata").getJSONArray("data");
            for (int i = 0;i < array.length() ; i++) {
                b=array.length();
                if (i<=b-1){
                    JSONObject item = array.getJSONObject(i);
                    id = item.getInt("id");
                    title = item.getString("title");
                    spec = item.getString("spec");
                    // Price and stock are read with getInt, so each element must hold values that
                    // convert to int, or the whole call throws.
                    sell_price = item.getInt("sell_price");
                    stock_quantity = item.getInt("stock_quantity");
                    // Every model starts with its flag set to false, and nothing in this parser
                    // sets it to true.
                    flag = false;

                    materialmodel.add( new MaterialModel(id,title,spec,sell_price,stock_quantity,flag));
                }else {
                    return materialmodel;
                }
            }
            return materialmodel;
        }else{
            return materialmodel;
        }
    }
}
