/*
 * Lists NoticeStyleModel titles in item_noticestyle rows and is the base of ExpenseStypeAdapter,
 * so the constructor accepts any Context rather than one activity. Recycled rows come back with
 * their ListItemView tag and only the title text is rebound. refreshData replaces the list and
 * notifies the ListView.
 */
package com.sollero.dldemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.dldemo.dal.NoticeStyleModel;
import com.example.diling_sollero.R;

import java.util.List;

//公告类型(费用类别同样显示)
public class NoticeStyleAdapter extends BaseAdapter {
	/**
	 * Read on every getCount and getView call, so it must not be null once the adapter is
	 * attached.
	 */
	List<NoticeStyleModel> msgList;
	ListItemView listItemView = null;
	private LayoutInflater listContainer;
	private ListView listView;
	private Context context;

	public NoticeStyleAdapter(Context context,
			List<NoticeStyleModel> msgList, ListView msgListView) {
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
			convertView = listContainer.inflate(R.layout.item_noticestyle, null);
			listItemView = new ListItemView();
			listItemView.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Rebinding here rather than only at inflation keeps a reused row from showing the
		// previous item's title.
		listItemView.title.setText(msgList.get(position).getTitle());
		return convertView;
	}

	static class ListItemView {
		public TextView title;
	}

	public void refreshData(List<NoticeStyleModel> listItems) {
		this.msgList = listItems;
		notifyDataSetChanged();
	}
}
