/*
 * Holds one material: title, spec, sell price and stock quantity (the last two as ints), plus
 * flag. All values are set by the constructor, and flag, unlike the others, has no getter.
 */
package com.sollero.dldemo.dal;

/**
 * 物料: 名称, 规格, 单价与库存
 */
public class MaterialModel {
	int id;
	String title;
	String spec;
	int sell_price;
	int stock_quantity;
	boolean flag;

	public MaterialModel(int id, String title, String spec, int sell_price,
			int stock_quantity, boolean flag) {
		this.id = id;
		this.title = title;
		this.spec = spec;
		this.sell_price = sell_price;
		this.stock_quantity = stock_quantity;
		this.flag = flag;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSpec() {
		return spec;
	}

	public int getSell_price() {
		return sell_price;
	}

	public int getStock_quantity() {
		return stock_quantity;
	}
}
