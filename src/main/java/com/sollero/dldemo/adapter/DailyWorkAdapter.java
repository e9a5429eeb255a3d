/*
 * Shows a list of daily work log entries and lets the current user edit or delete only their own
 * entries. getView fills a reusable row holder for each entry: tapping the row body opens the
 * detail screen, and the edit and delete areas, when enabled, open the update screen or ask before
 * deleting. changeImageVisable tracks one expanded row in mLastPosition, mLastView and
 * mLastVisibility, and getView reads them to restore that state. A confirmed delete starts the
 * runnable on a new thread, which posts the server reply to the handler; the handler shows the
 * server's message and reloads the list through init1 on success.
 */
package com.sollero.dldemo.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.Constants;
import com.sollero.dldemo.DailyWork_DetailActivity;
import com.sollero.dldemo.SearchDetailDailyWorkActivity;
import com.sollero.dldemo.UpdateDailyWorkActivity;
import com.sollero.dldemo.dal.DailyWorkModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyWorkAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private SearchDetailDailyWorkActivity context;
	List<DailyWorkModel> msgList;
	/**
	 * Shared holder, reassigned by both getView and changeImageVisable, so it always points to the
	 * row most recently touched by either.
	 */
	ListItemView listItemView = null;
	int userid;
	String usertoken;
	String jsonString_dailywork;
	/**
	 * List view position of the expanded row, counted with the header at 0, or -1 when none has
	 * been chosen; GetJsongDate also uses it to pick which entry to delete.
	 */
	private int mLastPosition;
	private View mLastView;
	private int mLastVisibility;
	private ListView listView;
	/**
	 * Status code from the last delete reply, where 1 means success; msgbox holds the text shown
	 * to the user.
	 */
	private int msgStr;
	String msgbox;

	public DailyWorkAdapter(SearchDetailDailyWorkActivity context,
			List<DailyWorkModel> msgList, ListView msgListView, int id,
			String token) {
		this.context = context;
		this.msgList = msgList;
		this.listView = msgListView;
		this.userid = id;
		this.usertoken = token;
		this.listContainer = LayoutInflater.from(context);
		// Starting at -1 means no row matches in getView, so every row begins collapsed.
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
		// New rows get a freshly inflated layout with their holder stored as the tag; recycled
		// rows reuse that holder, so every view below must be reset for each entry.
		if (convertView == null) {

			convertView = listContainer.inflate(R.layout.item_dailywork, null);
			// 获取控件对象
			listItemView = new ListItemView();
			listItemView.title = (TextView) convertView.findViewById(R.id.title);
			listItemView.add_time = (TextView) convertView.findViewById(R.id.date);
			listItemView.detail = (RelativeLayout) convertView.findViewById(R.id.detail);
			listItemView.layoutchoosen=convertView.findViewById(R.id.layoutchoosen);
			listItemView.change = (RelativeLayout) convertView.findViewById(R.id.change);
			listItemView.image01=(ImageView)convertView.findViewById(R.id.image01);
			listItemView.delete = (RelativeLayout) convertView
					.findViewById(R.id.delete);
			listItemView.image02=(ImageView)convertView.findViewById(R.id.image02);
			listItemView.changetext=(TextView)convertView
					.findViewById(R.id.changetext);
			listItemView.deletetext=(TextView)convertView
					.findViewById(R.id.deletetext);
			listItemView.changetext.setTextColor(0xFF1A578E);
			listItemView.deletetext.setTextColor(0xFF1A578E);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		if (mLastPosition == position + 1) {// mLastPosition为列表中的位置, 第0项为头部
			// For example, after row 3 of the list view is tapped, mLastPosition is 3, and only
			// adapter position 2 restores the saved visibility, so a recycled view does not carry
			// the panel to another entry.
			listItemView.layoutchoosen.setVisibility(mLastVisibility);
		} else {
			listItemView.layoutchoosen.setVisibility(View.GONE);
		}
		DailyWorkModel dailyworkmodel = msgList.get(position);
		listItemView.title.setText(dailyworkmodel.getUser_name());
		listItemView.add_time.setText(dailyworkmodel.getAdd_time());
		// Edit and delete are enabled only when the entry's userid equals the logged-in user id
		// passed to the constructor.
		if (dailyworkmodel.getUserid() == userid) {
			listItemView.changetext.setTextColor(0xFF1A578E);
			listItemView.image01.setBackgroundResource(R.drawable.img_xiugai);
			listItemView.deletetext.setTextColor(0xFF1A578E);
			listItemView.image02.setBackgroundResource(R.drawable.img_shanchu);
			// 当日志属于当前用户时，允许修改与删除
			listItemView.change.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 当用户点击修改时，打开日志修改界面
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("userid", userid);
					bundle.putString("usertoken", usertoken);
					// Uses the position captured when this row was bound, so the update screen
					// receives that entry's id.
					bundle.putInt("id", msgList.get(position).getId());
					intent.putExtras(bundle);
					intent.setClass(context, UpdateDailyWorkActivity.class);
					context.startActivity(intent);
				}
			});
			listItemView.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The network is checked before the confirmation dialog, so an offline user
					// sees only a toast.
					boolean networkState = NetworkDetector.detect(context);
					if (networkState == false) {
						// 当网络不可用时，提示用户检查网络
						Toast.makeText(context.getApplicationContext(),
								"当前网络不可用", Toast.LENGTH_SHORT)
								.show();
					} else {
						new AlertDialog.Builder(context)
								.setTitle("提示")
								.setMessage("确定要删除么？")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The request runs off the UI thread, and the entry
												// it deletes is chosen from mLastPosition, not from
												// this row's position.
												new Thread(runnable).start();
											}
										})
								.setNegativeButton(
										"取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										}).show();
					}
				}
			});
		} else {
			// 当日志不属于当前用户时，将修改与删除置灰并设为不可点击
			listItemView.changetext.setTextColor(0xFFB9B9B9);
			listItemView.change.setClickable(false);
			listItemView.image01.setBackgroundResource(R.drawable.img_xiugai_un);
			listItemView.delete.setClickable(false);
			listItemView.deletetext.setTextColor(0xFFB9B9B9);
			listItemView.image02.setBackgroundResource(R.drawable.img_shanchu_un);
		}
		// Every row opens the detail screen, whoever owns the entry.
		listItemView.detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 当用户点击日志时，显示日志的详细信息
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("id", msgList.get(position).getId());
				Log.i("aaaaaaaa", String.valueOf(msgList.get(position).getId()));
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				intent.putExtras(bundle);
				intent.setClass(context, DailyWork_DetailActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public void refreshData(List<DailyWorkModel> listItems) {
		// Keeps the caller's list itself rather than a copy, then asks the list view to rebind the
		// visible rows.
		this.msgList = listItems;
		notifyDataSetChanged();
	}

	/**
	 * 当用户点击日志列表时，修改日志或删除日志列表的显示与隐藏
	 * 
	 * @param view
	 * @param position
	 */
	public void changeImageVisable(View view,int position) {
		// Tapping a different row first collapses the previously expanded one, so at most one row
		// is open at a time.
		if (mLastView != null && mLastPosition != position) {
			listItemView= (ListItemView)mLastView.getTag();
			switch (listItemView.layoutchoosen.getVisibility()) {
			case View.VISIBLE:
				listItemView.layoutchoosen.setVisibility(View.GONE);
				break;
			case View.GONE:
				break;
			}
		}
		// The new position and view are recorded before toggling, so getView and GetJsongDate
		// refer to this row from now on.
		mLastPosition = position;
		mLastView=view;
		listItemView= (ListItemView)view.getTag();
		if (listItemView != null) {
			// Each tap flips the panel, and the new state is saved in mLastVisibility so getView
			// can restore it after scrolling.
			switch (listItemView.layoutchoosen.getVisibility()) {
			case View.GONE:
				listItemView.layoutchoosen.setVisibility(View.VISIBLE);
				mLastVisibility = View.VISIBLE;
				break;
			case View.VISIBLE:
				listItemView.layoutchoosen.setVisibility(View.GONE);
				mLastVisibility = View.GONE;
				break;
			}
		}
	}

	static class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView add_time;
		public RelativeLayout detail;
		public View layoutchoosen;
		public RelativeLayout change, delete;
		public ImageView image01, image02;
		public TextView changetext, deletetext;
	}

	/**
	 * 根据用户ID和用户令牌组装成JSON文件并传值，删除日志
	 * @return 返回JSON文件
	 * @throws JSONException
	 */
	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "del_report"); // json文件指令
		param.put("userid", userid); // json文件用户ID
		param.put("usertoken", usertoken); // json文件用户令牌
		// Converts the list view position back to a list index: position 3 reads msgList index 2,
		// and position 0 reads index 0.
		if (mLastPosition == 0) {
			param.put("id", msgList.get(0).getId());
		} else {
			param.put("id", msgList.get(mLastPosition-1).getId());
		}
		// This is a blocking network call, which is why only the background runnable calls it.
		return HttpUtil.JsonPost(Constants.APIURL, param);
	}

	/**
	 * 子线程,在子线程中调用GetJsongDate()方法并通知handler
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			// An exception is only printed, and the message is still sent, so the handler always
			// runs after each attempt.
			try {
				jsonString_dailywork = GetJsongDate(); // 获取传入数据之后的JSON响应文件
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			// The handler was created on the thread that built the adapter, so handleMessage runs
			// there and can show toasts and call the activity.
			handler.sendMessage(msg);
		}
	};

	/**
	 * 获取并读取服务器返回的状态和提示信息,并提示用户
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// Reload only happens when a reply was stored and parsed with msg equal to 1; any
			// other status only shows msgbox.
			if (jsonString_dailywork != null) { // 判断JSON响应文件是否为空
				getData(jsonString_dailywork); // 调用方法并传值JSON响应文件
				if (msgStr == 1) {
					Toast.makeText(context, msgbox, Toast.LENGTH_SHORT)
							.show();
					context.init1();
				}
				else{
					Toast.makeText(context, msgbox, Toast.LENGTH_SHORT)
					.show();
				}
			}
			else{
				Toast.makeText(context, msgbox, Toast.LENGTH_SHORT)
				.show();
			}
		}
	};

	/**
	 * 根据服务器返回的JSON文件，拆分出状态和提示信息
	 * @param json
	 *            JSON响应文件
	 */
	public void getData(String json) {
		try {
			JSONObject param = new JSONObject(json);
			// If parsing fails, msgStr and msgbox keep their values from the previous reply.
			msgStr = param.getInt("msg"); // 状态
			msgbox = param.getString("msgbox"); // 提示信息
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
