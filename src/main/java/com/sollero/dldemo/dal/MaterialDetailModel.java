/*
 * Holds one spare-part line of a repair order. Every value is fixed at construction except
 * checked, which setChecked changes in place so a row can be toggled without rebuilding the
 * object.
 */
package com.sollero.dldemo.dal;

/**
 * 维修单的一条备件: 名称, 规格, 单价, 数量, 商品id, 单位, 是否需要采购
 */
public class MaterialDetailModel {
	int id;
	String title;
	String spec;
	/**
	 * price is text and quantity is an int, so this class does no price arithmetic.
	 */
	String price;
	int quantity;
	boolean checked;
	int part_id;
	String unit;
	int stock_quantity;

	public MaterialDetailModel(int id, String title, String spec, String price,
			int quantity, boolean checked, int part_id, String unit,
			int stock_quantity) {
		this.id = id;
		this.title = title;
		this.spec = spec;
		this.price = price;
		this.quantity = quantity;
		this.checked = checked;
		this.part_id = part_id;
		this.unit = unit;
		this.stock_quantity = stock_quantity;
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

	public String getPrice() {
		return price;
	}

	public int getQuantity() {
		return quantity;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getPartId() {
		return part_id;
	}

	public String getUnit() {
		return unit;
	}
}
