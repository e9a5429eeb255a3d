/*
 * Shows materials in item_material rows with title, spec, sell price and stock quantity. getView
 * reuses a recycled row when it gets one, reading its four TextViews from the ListItemView tag set
 * at inflation, then rebinds all four from the MaterialModel at that position. refreshData
 * replaces the list and triggers a redraw.
 */
package com.sollero.dldemo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.dldemo.MaterialListActivity;
import com.sollero.dldemo.dal.MaterialModel;
import com.example.diling_sollero.R;

import java.util.List;

/**
 * 物料列表的适配器: 每行显示名称, 规格, 单价与库存
 */
public class MaterialAdapter extends BaseAdapter {
	List<MaterialModel> msgList;
	ListItemView listItemView = null;
	private LayoutInflater listContainer;

	/**
	 * The context is used only to obtain the inflater, and the ListView argument is not kept.
	 */
	public MaterialAdapter(MaterialListActivity context,
			List<MaterialModel> msgList, ListView msgListView) {
		this.msgList = msgList;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.item_material, null);
			listItemView = new ListItemView();
			listItemView.title = (TextView) convertView.findViewById(R.id.materialtitle);
			listItemView.spec = (TextView) convertView.findViewById(R.id.spec);
			listItemView.price = (TextView) convertView.findViewById(R.id.single_price);
			listItemView.stock_quantity = (TextView) convertView.findViewById(R.id.tv_stock_quantity);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Every field is set on every call, so a recycled row never keeps text from the item it
		// showed before.
		MaterialModel materialmodel = msgList.get(position);
		listItemView.title.setText(materialmodel.getTitle());
		listItemView.spec.setText(materialmodel.getSpec());
		listItemView.price.setText(String.valueOf(materialmodel.getSell_price()));
		listItemView.stock_quantity.setText(String.valueOf(materialmodel.getStock_quantity()));
		return convertView;
	}

	/**
	 * Caches the four TextViews of one inflated row; it is stored as that row's tag.
	 */
	static class ListItemView {
		public TextView title;
		public TextView spec;
		public TextView price;
		public TextView stock_quantity;
	}

	public void refreshData(List<MaterialModel> listItems) {
		this.msgList = listItems;
		notifyDataSetChanged();
	}
}
