/*
 * Converts JSON responses about a repair order into model lists. One method maps the full order
 * record under msgdata into a single RepairDetailModel. Two others walk the msgdata.service_parts
 * array into MaterialDetailModel entries, and the second keeps only parts with stock on hand.
 * Every method returns an empty list unless msg equals 1, and throws when the text is malformed or
 * any key it reads is missing.
 */
package com.sollero.dldemo.service;

import com.sollero.dldemo.dal.MaterialDetailModel;
import com.sollero.dldemo.dal.RepairDetailModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairDetailService {
	/**
	 * Returns at most one element: the order described by msgdata, with every listed key required
	 * to be present.
	 */
	public static List<RepairDetailModel> getJSONlistshops(String json) throws Exception {
		// 解析获取到的json串 转成json对象
		final JSONObject jsonobj = new JSONObject(json);
		// 根据文档封装到RepairDetailModel
		final List<RepairDetailModel> repairdetailmodel = new ArrayList<RepairDetailModel>();
		final int msg = jsonobj.getInt("msg");
		if (msg == 1) {
			// 获取到json的 msgdata属性
			final JSONObject msgdata = jsonobj.getJSONObject("msgdata");
			final int id = msgdata.getInt("id");
			// The model's remarks argument takes examine_remarks, while the plain remarks key is
			// read separately into remark further down; both are strings, so their constructor
			// positions must stay matched.
			final String remarks = msgdata.getString("examine_remarks");
			final String examine_sign = msgdata.getString("examine_sign");
			final String examine_time = msgdata.getString("examine_time");
			final String repair_start_time = msgdata.getString("repair_start_time");
			final String repair_end_time = msgdata.getString("repair_end_time");
			final String repair_remarks = msgdata.getString("repair_remarks");
			final String serviceman_sign = msgdata.getString("serviceman_sign");
			final String repair_time = msgdata.getString("repair_time");
			final String purchase_time = msgdata.getString("purchase_time");
			final String purchase_remarks = msgdata.getString("purchase_remarks");

			final String buyer_sign = msgdata.getString("buyer_sign");

			final String purchase_add_time = msgdata.getString("purchase_add_time");
			final int finish_result = msgdata.getInt("finish_result");
			final String finish_remarks = msgdata.getString("finish_remarks");
			final String customer_name = msgdata.getString("customer_name");

			final String customer_tel = msgdata.getString("customer_tel");
			final String customer_add = msgdata.getString("customer_add");
			final String customer_linkman_name = msgdata.getString("customer_linkman_name");
			final String remark = msgdata.getString("remarks");
			// is_pay, pay_cost and finish_result are read as ints, so a non-numeric value for any
			// of them throws and no model is built.
			final int is_pay = msgdata.getInt("is_pay");
			final int pay_cost = msgdata.getInt("pay_cost");
			final String customer_sign = msgdata.getString("customer_sign");
			final String examine_name = msgdata.getString("examine_name");

			final String serviceman_name = msgdata.getString("serviceman_name");
			final String buyer_name = msgdata.getString("buyer_name");
			final int service_status = msgdata.getInt("service_status");
			final int stockman_id = msgdata.getInt("stockman_id");
			final String stockman_name = msgdata.getString("stockman_name");
			final String stockman_sign = msgdata.getString("stockman_sign");
			final String stockman_add_time = msgdata.getString("stockman_add_time");
			final String stockman_remarks = msgdata.getString("stockman_remarks");
			final int examine_id = msgdata.getInt("examine_id");
			final int serviceman_id = msgdata.getInt("serviceman_id");
			final int buyer_id = msgdata.getInt("buyer_id");

			// The argument order here follows the RepairDetailModel constructor position by
			// position, so adding or moving a field means changing both in step.
			repairdetailmodel.add(new RepairDetailModel(id, remarks, examine_sign, examine_time, repair_start_time,
					repair_end_time, repair_remarks, serviceman_sign, repair_time, purchase_time, purchase_remarks,
					buyer_sign, purchase_add_time, finish_result, finish_remarks, customer_name, customer_tel,
					customer_add, customer_linkman_name, remark, is_pay, pay_cost, customer_sign, examine_name,
					serviceman_name, buyer_name, service_status, stockman_id, stockman_name, stockman_sign,
					stockman_add_time, stockman_remarks, examine_id, serviceman_id, buyer_id));
		}
		return repairdetailmodel;
	}

	/**
	 * 解析订单材料
	 */
	public static List<MaterialDetailModel> getJSONlistshops3(String json) throws Exception {
		final JSONObject jsonobj = new JSONObject(json);
		final List<MaterialDetailModel> materialdetailmodel = new ArrayList<MaterialDetailModel>();
		final int msg = jsonobj.getInt("msg");
		if (msg == 1) {
			final JSONObject msgdata = jsonobj.getJSONObject("msgdata");
			final JSONArray material = msgdata.getJSONArray("service_parts");
			for (int i = 0; i < material.length(); i++) {
				final int b = material.length();
				if (i > b - 1) {
					break;
				}
				final JSONObject obj = material.getJSONObject(i);
				final int id = obj.getInt("id");
				final String title = obj.getString("title");
				final String spec = obj.getString("spec");
				// price stays a string as given in the JSON, unlike quantity and stock_quantity,
				// which are read as ints.
				final String price = obj.getString("price");
				final int quantity = obj.getInt("quantity");
				final int part_id = obj.getInt("part_id");
				final String unit = obj.getString("unit");
				final int stock_quantity = obj.getInt("stock_quantity");

				// Each entry is created with its boolean flag set to false.
				materialdetailmodel.add(new MaterialDetailModel(id, title, spec, price, quantity, false, part_id, unit,stock_quantity));

			}
		}
		return materialdetailmodel;
	}

	/**
	 * 解析采购材料
	 */
	public static List<MaterialDetailModel> getJSONlistBuyParts(String json) throws Exception {
		final JSONObject jsonobj = new JSONObject(json);
		final List<MaterialDetailModel> materialdetailmodel = new ArrayList<MaterialDetailModel>();
		final int msg = jsonobj.getInt("msg");
		if (msg == 1) {
			final JSONObject msgdata = jsonobj.getJSONObject("msgdata");
			final JSONArray material = msgdata.getJSONArray("service_parts");
			for (int i = 0; i < material.length(); i++) {
				final int b = material.length();
				if (i > b - 1) {
					break;
				}
				final JSONObject obj = material.getJSONObject(i);
				final int id = obj.getInt("id");
				final String title = obj.getString("title");
				final String spec = obj.getString("spec");
				final String price = obj.getString("price");
				final int quantity = obj.getInt("quantity");
				final int part_id = obj.getInt("part_id");
				final String unit = obj.getString("unit");
				final int stock_quantity = obj.getInt("stock_quantity");
				// Example: parts with stock_quantity 3, 0 and -1 yield a one-element list holding
				// only the first part.
				if(stock_quantity>0){
					materialdetailmodel.add(new MaterialDetailModel(id, title, spec, price, quantity, false, part_id, unit,stock_quantity));
				}
			}
		}
		return materialdetailmodel;
	}
}
