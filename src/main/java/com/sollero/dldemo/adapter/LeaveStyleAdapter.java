/*
 * Lists LeaveStyleModel titles in the platform's simple one-line row layout. refreshData replaces
 * the backing list and notifies the view.
 */
package com.sollero.dldemo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.dldemo.LeaveStyleListViewActivity;
import com.sollero.dldemo.dal.LeaveStyleModel;

import java.util.List;

/**
 * 请假类型列表的适配器
 */
public class LeaveStyleAdapter extends BaseAdapter {
	private LeaveStyleListViewActivity context;
	List<LeaveStyleModel> msgList;
	private LayoutInflater listContainer;
	private ListView listView;

	public LeaveStyleAdapter(LeaveStyleListViewActivity context,
			List<LeaveStyleModel> msgList, ListView msgListView) {
		this.context = context;
		this.msgList = msgList;
		this.listView = msgListView;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// getCount and getItem read msgList directly, so the list passed in must be non-null while
		// the adapter is attached.
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, not ids from the models.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// No holder is kept here, so each getView looks up text1 on the row again. A recycled
			// row is simply re-bound with the title at its new position.
			convertView = listContainer.inflate(android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(msgList.get(position).getTitle());
		return convertView;
	}

	public void refreshData(List<LeaveStyleModel> listItems) {
		this.msgList = listItems;
		notifyDataSetChanged();
	}
}
