/*
 * Lists PersonModel nick names for the user picker, one simple_list_item_1 row each. The first
 * getView for a row inflates it and stores its text1 view in a ListItemView tag; later calls with
 * a recycled row take the view from the tag and only set the new name. refreshData replaces
 * msgList and notifies, after which positions index the new list.
 */
package com.sollero.dldemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.dldemo.dal.PersonModel;

import java.util.List;

/**
 * 人员选择列表的适配器: 每行显示人员的昵称
 */
public class PersonAdapter extends BaseAdapter {
	List<PersonModel> msgList;
	ListItemView listItemView = null;
	private LayoutInflater listContainer;
	private ListView listView;

	public PersonAdapter(Context context, List<PersonModel> msgList,
			ListView msgListView) {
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
		// Returns positions, not person ids. SelectUserActivity reads the id from the model at the
		// clicked position instead.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = listContainer.inflate(
					android.R.layout.simple_list_item_1, null);
			listItemView = new ListItemView();
			listItemView.nick_name = (TextView) convertView
					.findViewById(android.R.id.text1);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.nick_name.setText(msgList.get(position).getNick_name());
		return convertView;
	}

	public void refreshData(List<PersonModel> listItems) {
		this.msgList = listItems;
		notifyDataSetChanged();
	}

	static class ListItemView {
		public TextView nick_name;
	}
}
