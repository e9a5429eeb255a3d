/*
 * Shows NoticeModel items in NoticeActivity's list, one item_notice row each, with the notice
 * title and its add time in the date view. Rows are inflated once and their two TextViews are
 * cached in the view tag. refreshData replaces the backing list and then asks the list to redraw.
 */
package com.sollero.dldemo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.dldemo.NoticeActivity;
import com.sollero.dldemo.dal.NoticeModel;
import com.example.diling_sollero.R;

import java.util.List;

//我的通知
public class NoticeAdapter extends BaseAdapter {
	List<NoticeModel> msgList;
	ListItemView listItemView = null;
	private LayoutInflater listContainer;
	private ListView listView;
	private NoticeActivity context;

	public NoticeAdapter(NoticeActivity context, List<NoticeModel> msgList,
			ListView msgListView) {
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
		// Ids are plain positions, so they shift whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Recycled views keep their holder in the tag, so findViewById runs only for newly
		// inflated rows.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.item_notice, null);
			listItemView = new ListItemView();
			listItemView.title = (TextView) convertView
					.findViewById(R.id.title);
			listItemView.add_time = (TextView) convertView
					.findViewById(R.id.date);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		NoticeModel noticemodel = msgList.get(position);

		listItemView.title.setText(noticemodel.getTitle());
		// add_time is shown exactly as the model returns it, without date formatting.
		listItemView.add_time.setText(noticemodel.getAdd_time());

		return convertView;
	}

	public void refreshData(List<NoticeModel> listItems) {

		// The list is taken by reference, and getCount reports its size from then on.
		this.msgList = listItems;

		notifyDataSetChanged();
	}

	static class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView add_time;

	}

}
