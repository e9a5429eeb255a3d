/*
 * Lists DaKaInforListModel records for DaKaInformationListActivity in item_dakainformation rows,
 * each showing the start time, end time and user name. Tapping a row's detail area opens
 * DaKaInformationMapActivity, passing that record's start and end times and its start and end
 * latitude and longitude as string extras. The userid and usertoken given to the constructor are
 * only stored here. Rows are recycled through a holder on the view's tag, and refreshData swaps
 * the backing list and redraws.
 */
package com.sollero.dldemo.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollero.dldemo.DaKaInformationListActivity;
import com.sollero.dldemo.DaKaInformationMapActivity;
import com.sollero.dldemo.dal.DaKaInforListModel;
import com.example.diling_sollero.R;

import java.util.List;

public class DaKaInforAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	List<DaKaInforListModel> msgList;
	ListItemView listItemView = null;
	private DaKaInformationListActivity context;
	private int msgStr;
	private ListView listView;
	int b;
	String jsonString_daka;
	String msgbox;
	int userid;
	String usertoken;

	/**
	 * The caller's list is kept by reference, so edits to it show on the next redraw.
	 */
	public DaKaInforAdapter(DaKaInformationListActivity context,
			List<DaKaInforListModel> msgList, ListView msgListView, int userid,
			String usertoken) {
		this.context = context;
		this.msgList = msgList;
		this.listView = msgListView;
		listContainer = LayoutInflater.from(context);
		this.userid = userid;
		this.usertoken = usertoken;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// With no view to recycle, inflate a row and cache its child views in a holder on the tag;
		// otherwise reuse that holder.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.item_dakainformation,
					null);
			listItemView = new ListItemView();
			listItemView.add_time = (TextView) convertView
					.findViewById(R.id.add_time);
			listItemView.end_time = (TextView) convertView
					.findViewById(R.id.end_time);
			listItemView.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			listItemView.detail = (RelativeLayout) convertView
					.findViewById(R.id.detail);
			convertView.setTag(listItemView);

		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		final DaKaInforListModel dakainfomodel = msgList.get(position);
		// 设置时间和用户名
		listItemView.add_time.setText(dakainfomodel.getStart_time());
		listItemView.end_time.setText(dakainfomodel.getEnd_time());
		listItemView.user_name.setText(dakainfomodel.getUser_name());

		// A new listener replaces the one left from the row's previous position on each bind; it
		// reads msgList when tapped, so after refreshData it sends the entry now at that index.
		listItemView.detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Coordinates travel as strings, exactly as the model returns them, under the keys
				// start_lat, start_lng, end_lat and end_lng.
				bundle.putString("start_time", msgList.get(position)
						.getStart_time());
				bundle.putString("end_time", msgList.get(position)
						.getEnd_time());
				bundle.putString("start_lat", msgList.get(position)
						.getStart_lat());
				bundle.putString("start_lng", msgList.get(position)
						.getStart_lng());
				bundle.putString("end_lat", msgList.get(position).getEnd_lat());
				bundle.putString("end_lng", msgList.get(position).getEnd_lng());
				intent.putExtras(bundle);
				intent.setClass(context, DaKaInformationMapActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * A public non-static inner class, so each holder keeps a reference to its adapter.
	 */
	public class ListItemView {
		public TextView add_time;
		public TextView end_time;
		public TextView user_name;

		public RelativeLayout detail;

	}

	/**
	 * 刷新数据
	 * */
	public void refreshData(List<DaKaInforListModel> listItems) {
		// The reference is replaced and notifyDataSetChanged rebinds the visible rows, which also
		// re-attaches their click listeners.
		this.msgList = listItems;
		this.notifyDataSetChanged();
	}

}
