/*
 * Binds already-finished tasks to list rows, showing remarks, transactor, start and end dates, and
 * a priority label. Tapping a row's detail area opens the detail screen for that task and passes
 * along the user id and token given to the constructor. The list held by the adapter is the one
 * the activity passes in, and refreshData swaps it and rebinds.
 */
package com.sollero.dldemo.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollero.dldemo.DoneQuestDetailActivity;
import com.sollero.dldemo.DoneQuestListActivity;
import com.sollero.dldemo.dal.QuestModel;
import com.example.diling_sollero.R;

import java.util.List;

/**
 * 已完成的任务列表适配器
 */
public class DoneQuestAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private DoneQuestListActivity context;
	List<QuestModel> msgList;
	ListItemView listItemView = null;
	int userid;
	String usertoken;
	String username;
	private int mLastVisibility;
	private ListView listView;

	private int mLastPosition;

	/**
	 * @param context
	 *            当前界面上下文
	 * @param msgList
	 *            当前已加载的数据，因为不是每次都要加载全部数据，这个list存储已经加载到了手机内存的数据，即此界面显示的数据
	 * @param msgListView
	 *            显示数据的列表，因为呀要获得所在list在界面中的位置信息，所以呀需要将list首地址作为参数传入适配器中。
	 * @param id
	 *            当前用户id
	 * @param token
	 *            用户许可码
	 */
	public DoneQuestAdapter(DoneQuestListActivity context,
			List<QuestModel> msgList, ListView msgListView, int id,
			String token) {
		this.context = context;
		this.msgList = msgList;
		this.listView = msgListView;
		this.listContainer = LayoutInflater.from(context);
		this.userid = id;
		this.usertoken = token;
		// Starting at -1 means no row is selected.
		mLastPosition = -1;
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
		// Inflates a row and caches its views in a holder tag only when there is no view to
		// recycle; recycled rows get every field rebound below.
		if (convertView == null) {

			convertView = listContainer
					.inflate(R.layout.item_todoquest, null);
			// 获取控件对象
			listItemView = new ListItemView();
			listItemView.remarks = (TextView) convertView
					.findViewById(R.id.remarks);
			listItemView.transactor_name = (TextView) convertView
					.findViewById(R.id.transactor_name);
			listItemView.start_date = (TextView) convertView
					.findViewById(R.id.start_date);
			listItemView.end_date = (TextView) convertView
					.findViewById(R.id.end_date);
			listItemView.priority = (TextView) convertView
					.findViewById(R.id.priority);
			listItemView.detail = (RelativeLayout) convertView
					.findViewById(R.id.detail);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		QuestModel questmodel = msgList.get(position);
		listItemView.remarks.setText(questmodel.getRemarks());
		listItemView.transactor_name.setText(questmodel.getTransactor_name());
		listItemView.start_date.setText(questmodel.getStart_date());
		listItemView.end_date.setText(questmodel.getEnd_date());
		// Maps 0, 1 and 2 to low, medium and high; any other value sets no text, so a recycled row
		// keeps its previous label.
		if (questmodel.getPriority() == 0) {
			listItemView.priority.setText("低");
		}
		if (questmodel.getPriority() == 1) {
			listItemView.priority.setText("中");
		}
		if (questmodel.getPriority() == 2) {
			listItemView.priority.setText("高");
		}
		// The listener reads the list at the position bound here, so after refreshData swaps the
		// list it resolves against the new data.
		listItemView.detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 当用户点击任务时，显示任务的详细信息
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("id", msgList.get(position).getId());
				Log.i("aaaaaaaa", String.valueOf(msgList.get(position).getId()));
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				intent.putExtras(bundle);
				intent.setClass(context, DoneQuestDetailActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public void refreshData(List<QuestModel> listItems) {
		// Stores the caller's list directly rather than a copy, and notifyDataSetChanged makes the
		// list view rebind its visible rows.
		this.msgList = listItems;
		notifyDataSetChanged();
	}

	// 添加一个易用控件组成的类，使界面与数据分离
	static class ListItemView { // 自定义控件集合
		public TextView remarks;
		public TextView transactor_name;
		public TextView start_date;
		public TextView end_date;
		public TextView priority;
		public RelativeLayout detail;
	}
}
