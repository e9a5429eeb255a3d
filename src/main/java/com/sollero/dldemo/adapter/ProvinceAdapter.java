/*
 * Lists CityModel area names, one per simple_list_item_1 row. It reads only the name, so it serves
 * provinces and cities alike. Rows are recycled through a ListItemView tag that holds the text1
 * view, and refreshData swaps in a new list and then notifies the view.
 */
package com.sollero.dldemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.dldemo.dal.CityModel;

import java.util.List;

/**
 * 省份(或城市)列表, 每行一个地区名称
 */
public class ProvinceAdapter extends BaseAdapter {
	List<CityModel> msgList;
	ListItemView listItemView = null;
	private LayoutInflater listContainer;
	private ListView listView;
	private Context context;

	public ProvinceAdapter(Context context, List<CityModel> msgList,
			ListView msgListView) {
		this.context = context;
		this.msgList = msgList;
		this.listView = msgListView;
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
			convertView = listContainer.inflate(
					android.R.layout.simple_list_item_1, null);
			listItemView = new ListItemView();
			listItemView.areaname = (TextView) convertView
					.findViewById(android.R.id.text1);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.areaname.setText(msgList.get(position).getAreaName());
		return convertView;
	}

	public void refreshData(List<CityModel> listItems) {
		msgList = listItems;
		notifyDataSetChanged();
	}

	/**
	 * Unlike the other adapters' holders, this one is a public non-static inner class, so each
	 * instance keeps a reference to its adapter. It only caches the text view.
	 */
	public class ListItemView {
		public TextView areaname;
	}
}
