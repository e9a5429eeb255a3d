/*
 * Parses a JSON reply into a list of Caidan items, one per element of msgdata.data, in array
 * order. Unlike the other parsers here, it does not check a "msg" status first, so a reply without
 * msgdata or data throws instead of yielding an empty list.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.Caidan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaidanService {

	public static List<Caidan> getJSONlistcaidan(String json) throws Exception{
		JSONObject jsonobj=new JSONObject(json);
		List<Caidan> caidans=new ArrayList<Caidan>();
		JSONObject obj = jsonobj.getJSONObject("msgdata");
		JSONArray array_caidan=obj.getJSONArray("data");
		for (int i = 0; i < array_caidan.length(); i++) {
			if(i>array_caidan.length()-1){
				break;
			}
			JSONObject item = array_caidan.getJSONObject(i);
			
			// The item id and values such as prices and stock are read as strings; only
			// category_id is read as an int.
			String dishId=item.getString("id");
			int category_id=item.getInt("category_id");
			String title=item.getString("title");
			String goods_no=item.getString("goods_no");
			String link_url=item.getString("link_url");
			String img_url=item.getString("img_url");
			String sort_id=item.getString("sort_id");
			String is_lock=item.getString("is_lock");
			String spec=item.getString("spec");
			String unit=item.getString("unit");
			String stock_quantity=item.getString("stock_quantity");
			String market_price=item.getString("market_price");
			String sell_price=item.getString("sell_price");
			String category_name=item.getString("category_name");
			// Each new item starts with the boolean flag false and quantity 0, since neither is
			// read from the reply.
			int quantity=0;
			caidans.add(new Caidan(dishId, 
					category_id, 
					title, 
					goods_no, 
					link_url, 
					img_url, 
					sort_id, 
					is_lock, 
					spec, 
					unit, 
					stock_quantity, 
					market_price, 
					sell_price, 
					category_name,
					false,
					quantity));
		}
		return caidans;
	}
}
