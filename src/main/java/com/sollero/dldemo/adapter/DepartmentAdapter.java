/*
 * Binds a list of DepartmentModel items to a ListView, one row per department showing its title.
 * getView inflates item_otherdepartment only when no recycled row is offered and stores the row's
 * TextView in a ListItemView tag, so recycled rows skip the findViewById lookup. refreshData swaps
 * the backing list and asks the ListView to redraw.
 */
package com.sollero.dldemo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.dldemo.DepartmentListActivity;
import com.sollero.dldemo.dal.DepartmentModel;
import com.example.diling_sollero.R;

import java.util.List;

public class DepartmentAdapter extends BaseAdapter {
	List<DepartmentModel> msgList;
	/**
	 * Holds only the holder from the latest getView call; every call reassigns it before use.
	 */
	ListItemView listItemView = null;
	private LayoutInflater listContainer;
	private ListView listView;
	private DepartmentListActivity context;

	public DepartmentAdapter(DepartmentListActivity context,
			List<DepartmentModel> msgList, ListView msgListView) {
		super();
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
		// Row ids are plain positions, so they change when refreshData supplies a reordered list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.item_otherdepartment, null);
			listItemView = new ListItemView();
			listItemView.textview = (TextView) convertView.findViewById(R.id.textview);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// 部门名称
		listItemView.textview.setText(msgList.get(position).getTitle());
		return convertView;
	}

	public void refreshData(List<DepartmentModel> listItems) {
		this.msgList = listItems;
		notifyDataSetChanged();
	}

	static class ListItemView { // 自定义控件集合
		public TextView textview;
	}
}
