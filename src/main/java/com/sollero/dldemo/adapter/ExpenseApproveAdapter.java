/*
 * Backs the expense-approval list. Every row shows one ExpenseModel with a fixed pending badge and
 * has no edit or delete actions. Tapping a row's detail area opens ExpenseApplicationDetail with
 * approve set to 1 and that row's id. Row views are recycled through the ListItemView tag, and the
 * owning activity swaps the data with refreshData.
 */
package com.sollero.dldemo.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollero.dldemo.ExpenseApplicationDetail;
import com.sollero.dldemo.ExpenseApproveListActivity;
import com.sollero.dldemo.dal.ExpenseModel;
import com.example.diling_sollero.R;

import java.util.List;

//费用审批Adapter
public class ExpenseApproveAdapter extends BaseAdapter {
	/** 上下文 */
	private ExpenseApproveListActivity context;
	private ListView listView = null;
	private LayoutInflater listContainer;
	/**
	 * Unlike ExpenseAdapter, mLastPosition here is compared with the raw adapter position, with no
	 * header offset.
	 */
	private int mLastVisibility;//显隐
	private int mLastPosition;
	/** 费用集合 */
	List<ExpenseModel> msgList;
	int userid;
	String usertoken;
	String username;
	int roleid;
	int count;
	/**ListItemView对象*/
	ListItemView listItemView = null;
    String jsonString_expense;
    String msgbox;
    private int msgStr;

	public ExpenseApproveAdapter(ExpenseApproveListActivity c,
			List<ExpenseModel> msgList, ListView listView, int userid,
			String usertoken) {
		super();
		this.context = c;
		this.msgList = msgList;
		this.listView = listView;
		this.listContainer = LayoutInflater.from(c);
		this.userid = userid;
		this.usertoken = usertoken;
		// -1 matches no adapter position, so every row's layoutchoosen is drawn GONE.
		mLastPosition = -1;
	}

	/**
	 * 功能说明：获取数据长度
	 */
	@Override
	public int getCount() {
		return msgList.size();
	}

	/**
	 * 功能说明：每条加载的项
	 */
	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	/**
	 * 功能说明：加载每条项的ID
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list is refreshed.
		return position;
	}

	/**
	 * 功能说明：设置填充ListView的布局
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates and caches child views only for new rows; recycled rows reuse the ListItemView
		// kept in their tag.
		if (convertView == null) {
			/** 获取item_expense布局文件的View */
			convertView = listContainer.inflate(R.layout.item_expense, null);
			listItemView = new ListItemView();
			/** 获取控件对象 */
			listItemView.add_time = (TextView) convertView
					.findViewById(R.id.addtime);
			listItemView.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			listItemView.title = (TextView) convertView
					.findViewById(R.id.title);
			listItemView.layoutchoosen = convertView
					.findViewById(R.id.layoutchoosen);
			listItemView.reviewimage = (ImageView) convertView.findViewById(R.id.reviewimage);
			listItemView.reviewtext = (TextView) convertView.findViewById(R.id.reviewtext);
			listItemView.detail = (RelativeLayout) convertView
					.findViewById(R.id.detail);
			/** 设置控件集到convertView */
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// A row shows mLastVisibility only when its position equals mLastPosition; any other
		// recycled row is reset to GONE so an expanded panel does not carry over.
		if (mLastPosition == position) {

			listItemView.layoutchoosen.setVisibility(mLastVisibility);
		} else {
			listItemView.layoutchoosen.setVisibility(View.GONE);
		}
		/** 设置各个控件的样式 */
		final ExpenseModel expensemodel = msgList.get(position);
		listItemView.user_name.setText(expensemodel.getUser_name());
		listItemView.add_time.setText(expensemodel.getAdd_time());
		listItemView.title.setText(expensemodel.getTitle());
		// The badge is always pending here; getStatus is not consulted.
		listItemView.reviewimage.setBackgroundResource(R.drawable.img_weishenhe);
		listItemView.reviewtext.setText("未审核");
		listItemView.reviewtext.setTextColor(0xffb3cde4);
		listItemView.detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The id is read from msgList when the click happens, so it follows the list most
				// recently set through refreshData.
				bundle.putInt("id", msgList.get(position).getId());
				bundle.putString("u_name", username);
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				bundle.putInt("roleid", roleid);
				bundle.putInt("approve", 1);
				intent.putExtras(bundle);
				intent.setClass(context, ExpenseApplicationDetail.class);
				context.startActivity(intent);
			}

		});
		return convertView;
	}

	/**
	 * 功能说明：ListView的内部类，用于保存每个View的状态和属性。
	 */
	static class ListItemView { // 自定义控件集合
		public RelativeLayout detail;
		public TextView add_time;
		public TextView user_name;
		public TextView title;
		public View layoutchoosen;
		public ImageView reviewimage;
		public TextView reviewtext;

	}
	
	/** 刷新View */
	public void refreshData(List<ExpenseModel> result) {
		// Stores the caller's list itself and redraws every visible row through
		// notifyDataSetChanged.
		this.msgList = result;
		this.notifyDataSetChanged();
	}

}
