/*
 * Holds one repair record as a plain mutable bean. The constructor fills all 35 fields in one
 * positional call, and each field then has its own getter and setter that read or overwrite it
 * without any check. The fields fall into groups for the examine, repair, purchase and finish
 * steps, the customer and payment data, the names of the staff involved, a stockman group and
 * three staff ids. All times are kept as strings and never parsed here. No method reads one field
 * to compute another, so fields change independently and no call order is needed.
 */
package com.sollero.dldemo.dal;

/**
 * Fields have package access, so any class in the same package can read or change them directly
 * and bypass the setters.
 */
public class RepairDetailModel {
	int id;
	String remarks;
	String examine_sign;
	String examine_time;
	String repair_start_time;
	String repair_end_time;
	String repair_remarks;
	String serviceman_sign;
	String repair_time;
	String purchase_time;
	String purchase_remarks;
	String buyer_sign;
	String purchase_add_time;
	/**
	 * Stored as a plain int with no range check, like the other numeric fields, so the code that
	 * builds the object decides what each value means.
	 */
	int finish_result;
	String finish_remarks;

	String customer_name;
	String customer_tel;
	String customer_add;
	String customer_linkman_name;
	/**
	 * remark is a separate field from remarks above, with its own accessors (getRemark versus
	 * getRemarks), so writing one leaves the other unchanged.
	 */
	String remark;
	/**
	 * is_pay is an int, not a boolean, so callers compare it to a number, and no set of allowed
	 * values is enforced.
	 */
	int is_pay;
	int pay_cost;
	String customer_sign;

	/**
	 * These names are stored apart from the matching ids at the end of the field list. Setting an
	 * id does not update its name, or the reverse, so callers must keep each pair in step.
	 */
	String examine_name;
	String serviceman_name;
	String buyer_name;
	int service_status;

	/**
	 * The stockman group holds both its id and its name, while the other staff ids sit in the last
	 * group. Its accessors use camelCase names such as getStockmanId instead of the underscore
	 * style.
	 */
	int stockman_id;
	String stockman_name;
	String stockman_sign;
	String stockman_add_time;
	String stockman_remarks;

	int examine_id;
	int serviceman_id;
	int buyer_id;
	
	/**
	 * Parameters follow the exact field declaration order, with the three staff ids last. Many
	 * neighbouring parameters are Strings or ints, so swapping two at a call site still compiles
	 * and quietly stores data in the wrong field.
	 */
	public RepairDetailModel(int id, String remarks, String examine_sign,
			String examine_time, String repair_start_time,
			String repair_end_time, String repair_remarks,
			String serviceman_sign, String repair_time, String purchase_time,
			String purchase_remarks, String buyer_sign,
			String purchase_add_time, int finish_result,
			String finish_remarks, String customer_name, String customer_tel,
			String customer_add, String customer_linkman_name, String remark,
			int is_pay, int pay_cost, String customer_sign,
			String examine_name, String serviceman_name, String buyer_name,
			int service_status, int stockman_id, String stockman_name,
			String stockman_sign, String stockman_add_time,
			String stockman_remarks,int _examine_id, int _serviceman_id, int _buyer_id) {
		// Calls the Object constructor, which does nothing. Each field is then assigned one-to-one
		// with no check, so a null String argument stays null.
		super();
		this.id = id;
		this.remarks = remarks;
		this.examine_sign = examine_sign;
		this.examine_time = examine_time;
		this.repair_start_time = repair_start_time;
		this.repair_end_time = repair_end_time;
		this.repair_remarks = repair_remarks;
		this.serviceman_sign = serviceman_sign;
		this.repair_time = repair_time;
		this.purchase_time = purchase_time;
		this.purchase_remarks = purchase_remarks;
		this.buyer_sign = buyer_sign;
		this.purchase_add_time = purchase_add_time;
		this.finish_result = finish_result;
		this.finish_remarks = finish_remarks;
		this.customer_name = customer_name;
		this.customer_tel = customer_tel;
		this.customer_add = customer_add;
		this.customer_linkman_name = customer_linkman_name;
		this.remark = remark;
		this.is_pay = is_pay;
		this.pay_cost = pay_cost;
		this.customer_sign = customer_sign;
		this.examine_name = examine_name;
		this.serviceman_name = serviceman_name;
		this.buyer_name = buyer_name;
		this.service_status = service_status;
		this.stockman_id = stockman_id;
		this.stockman_name = stockman_name;
		this.stockman_sign = stockman_sign;
		this.stockman_add_time = stockman_add_time;
		this.stockman_remarks = stockman_remarks;
		// The three staff ids are written last, matching their place at the end of the parameter
		// list.
		this.examine_id=_examine_id;
		this.serviceman_id=_serviceman_id;
		this.buyer_id=_buyer_id;
	}

	/**
	 * The three id accessors use camelCase names (getExamineId, getServicemanId, getBuyerId),
	 * while most others keep the field's underscore name, so code that looks up accessors by name
	 * must use these exact spellings.
	 */
	public int getExamineId() {
		return examine_id;
	}

	public void setExamineId(int _examine_id) {
		this.examine_id = _examine_id;
	}


	public int getServicemanId() {
		return serviceman_id;
	}

	public void setServicemanId(int serviceman_id) {
		this.serviceman_id = serviceman_id;
	}

	public int getBuyerId() {
		return buyer_id;
	}

	public void setBuyerId(int buyer_id) {
		this.buyer_id = buyer_id;
	}

	public String getCustomer_sign() {
		return customer_sign;
	}

	public void setCustomer_sign(String customer_sign) {
		this.customer_sign = customer_sign;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getIs_pay() {
		return is_pay;
	}

	public void setIs_pay(int is_pay) {
		this.is_pay = is_pay;
	}

	public int getPay_cost() {
		return pay_cost;
	}

	public void setPay_cost(int pay_cost) {
		this.pay_cost = pay_cost;
	}

	public String getCustomer_name() {
		return customer_name;
	}

	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}

	public String getCustomer_tel() {
		return customer_tel;
	}

	public void setCustomer_tel(String customer_tel) {
		this.customer_tel = customer_tel;
	}

	public String getCustomer_add() {
		return customer_add;
	}

	public void setCustomer_add(String customer_add) {
		this.customer_add = customer_add;
	}

	public String getCustomer_linkman_name() {
		return customer_linkman_name;
	}

	public void setCustomer_linkman_name(String customer_linkman_name) {
		this.customer_linkman_name = customer_linkman_name;
	}

	public int getId() {
		return id;
	}
	/**
	 * Overwrites the record id in place; no other field in the object depends on it.
	 */
	public void setId(int _id){
		this.id=_id;
	}

	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String _remarks) {
		this.remarks=_remarks;
	}

	public String getExamine_sign() {
		return examine_sign;
	}
	public void setExamine_sign(String _examine_sign){
		this.examine_sign=_examine_sign;
	}

	public String getExamine_time() {
		return examine_time;
	}
	public void setExamine_time(String _examine_time){
		this.examine_time=_examine_time;
	}

	public String getRepair_start_time() {
		return repair_start_time;
	}
	public void setRepair_start_time(String _repair_start_time){
		this.repair_start_time=_repair_start_time;
	}

	public String getRepair_end_time() {
		return repair_end_time;
	}
	public void setRepair_end_time(String _repair_end_time){
		this.repair_end_time=_repair_end_time;
	}

	public String getRepair_remarks() {
		return repair_remarks;
	}

	public void setRepair_remarks(String _repair_remarks){
		this.repair_remarks=_repair_remarks;
	}

	public String getServiceman_sign() {
		return serviceman_sign;
	}

	public void setServiceman_sign(String _serviceman_sign){
		this.serviceman_sign=_serviceman_sign;
	}

	public String getRepair_time() {
		return repair_time;
	}

	public void setRepair_time(String _repair_time){
		this.repair_time=_repair_time;
	}

	public String getPurchase_time() {
		return purchase_time;
	}

	public void setPurchase_time(String _purchase_time){
		this.purchase_time=_purchase_time;
	}

	public String getPurchase_remarks() {
		return purchase_remarks;
	}

	public void setPurchase_remarks(String _purchase_remarks){
		this.purchase_remarks=_purchase_remarks;
	}

	public String getBuyer_sign() {
		return buyer_sign;
	}

	public void setBuyer_sign(String _buyer_sign){
		this.buyer_sign=_buyer_sign;
	}

	public String getPurchase_add_time() {
		return purchase_add_time;
	}

	public void setPurchase_add_time(String _purchase_add_time){
		this.purchase_add_time=_purchase_add_time;
	}

	public int getFinish_result() {
		return finish_result;
	}

	public void setFinish_result(int _finish_result){
		this.finish_result=_finish_result;
	}

	public String getFinish_remarks() {
		return finish_remarks;
	}

	public void setFinish_remarks(String _finish_remarks){
		this.finish_remarks=_finish_remarks;
	}

	public String getExamine_name() {
		return examine_name;
	}

	public void setExamine_name(String _examine_name){
		this.examine_name=_examine_name;
	}

	
	public String getServiceman_name() {
		return serviceman_name;
	}

	public void setServiceman_name(String _serviceman_name){
		this.serviceman_name=_serviceman_name;
	}

	public String getBuyer_name() {
		return buyer_name;
	}

	public void setBuyer_name(String _buyer_name){
		this.buyer_name=_buyer_name;
	}

	public int getService_status() {
		return service_status;
	}

	public void setService_status(int _service_status){
		this.service_status=_service_status;
	}
	
	public int getStockmanId() {
		return stockman_id;
	}

	public void setStockmanId(int _stockman_id){
		this.stockman_id=_stockman_id;
	}

	public String getStockmanName() {
		return stockman_name;
	}

	public void setStockmanName(String _stockman_name){
		this.stockman_name=_stockman_name;
	}

	public String getStockmanSign() {
		return stockman_sign;
	}

	public void setStockmanSign(String _stockman_sign){
		this.stockman_sign=_stockman_sign;
	}

	public String getStockmanAddTime() {
		return stockman_add_time;
	}

	public void setStockmanAddTime(String _stockman_add_time){
		this.stockman_add_time=_stockman_add_time;
	}

	public String getStockmanRemarks() {
		return stockman_remarks;
	}

	public void setStockmanRemarks(String _stockman_remarks){
		this.stockman_remarks=_stockman_remarks;
	}
}
