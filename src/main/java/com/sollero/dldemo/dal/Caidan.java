/*
 * Describes one item in a pick list together with the user's selection state. Catalogue fields,
 * prices and stock included, are kept as strings as received; checked and quantity are the only
 * fields with setters. Equality and hashing use dishId alone, so an instance rebuilt for the same
 * item matches the earlier one in a set or list lookup whatever its checked and quantity values.
 */
package com.sollero.dldemo.dal;

/**
 * 备件(商品): 选择备件界面的一项, 选中状态与数量随已选清单保存
 */
public class Caidan {
	String dishId;
	int category_id;
	String title;
	String goods_no;
	String link_url;
	String img_url;
	String sort_id;
	String is_lock;
	String spec;
	String unit;
	String stock_quantity;
	String market_price;
	String sell_price;
	String category_name;
	boolean checked;
	int quantity;

	public Caidan(String dishId, int category_id, String title, String goods_no,
			String link_url, String img_url, String sort_id, String is_lock,
			String spec, String unit, String stock_quantity, String market_price,
			String sell_price, String category_name, boolean checked, int quantity) {
		this.dishId = dishId;
		this.category_id = category_id;
		this.title = title;
		this.goods_no = goods_no;
		this.link_url = link_url;
		this.img_url = img_url;
		this.sort_id = sort_id;
		this.is_lock = is_lock;
		this.spec = spec;
		this.unit = unit;
		this.stock_quantity = stock_quantity;
		this.market_price = market_price;
		this.sell_price = sell_price;
		this.category_name = category_name;
		this.checked = checked;
		this.quantity = quantity;
	}

	public String getDishId() {
		return dishId;
	}

	public String getTitle() {
		return title;
	}

	public String getSpec() {
		return spec;
	}

	public String getMarket_price() {
		return market_price;
	}

	public String getSell_price() {
		return sell_price;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	// 同一商品(相同id)视为同一项, 重新载入的列表也能在已选清单中找到
	@Override
	public boolean equals(Object o) {
		// Example: two items built with dishId "12" but different titles, checked flags and
		// quantities compare equal.
		return o instanceof Caidan && dishId != null && dishId.equals(((Caidan) o).dishId);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
		return dishId == null ? 0 : dishId.hashCode();
	}
}
