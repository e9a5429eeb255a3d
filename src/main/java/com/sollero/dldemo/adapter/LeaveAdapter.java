/*
 * Backs the leave-request list screen: getView binds each LeaveModel to a recycled row, showing
 * its review status and enabling edit and delete only for the current user's records that are
 * pending or sent back. Taps on a row go through changeImageVisable, which toggles that row's
 * action panel and records its ListView position in mLastPosition. A confirmed delete starts
 * runnable on a new thread, which posts a del_attendance request built from mLastPosition and
 * stores the raw reply in jsonString_leave. The runnable then messages handler on the adapter's
 * thread, which parses the reply into msgStr and msgbox, shows msgbox and reloads the list through
 * the activity on success.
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

import com.sollero.dldemo.LeaveDetailActivity;
import com.sollero.dldemo.LeaveListActivity;
import com.sollero.dldemo.UpdateLeaveActivity;
import com.sollero.dldemo.dal.LeaveModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the list shown by the ListView plus the expand state and pending delete result that are
 * shared between getView, changeImageVisable, runnable and handler.
 */
public class LeaveAdapter extends BaseAdapter {
	private LeaveListActivity context; // 运行上下文
	List<LeaveModel> msgList;
	ListItemView listItemView = null; // 自定义控件集合
	private LayoutInflater listContainer; // 视图容器
	private ListView listView;
	int userid;
	int viewPosition;
	/**
	 * Raw delete response, written on the worker thread by runnable and read later on the
	 * adapter's thread by handler; stays null if the request threw.
	 */
	String jsonString_leave;
	/**
	 * Value of the "msg" field from the last parsed response; 1 makes handler reload the list.
	 */
	private int msgStr;
	/**
	 * ListView position of the last tapped row, where position 0 is the header, so data index i is
	 * position i + 1; -1 means no row has been tapped yet. It also picks the record that
	 * GetJsongDate deletes.
	 */
	private int mLastPosition;// 最后一次的位置
	/**
	 * Visibility last given to the tapped row's action panel, so getView can restore it when that
	 * row is rebound.
	 */
	private int mLastVisibility;// 最后一次的状态
	/**
	 * Row view tapped last, used to collapse its panel when a different row is tapped.
	 */
	private View mLastView;// 最后一次的view
	/**
	 * Message text from the last parsed response, shown in a toast by handler.
	 */
	String msgbox;
	String usertoken;
	String leaveflag;

	public LeaveAdapter(LeaveListActivity context, List<LeaveModel> msgList,
			ListView msgListView, int userid, String usertoken, String leaveflag) {
		this.context = context;
		this.msgList = msgList;
		this.listView = msgListView;
		listContainer = LayoutInflater.from(context);// 创建视图容器并设置上下文
		this.userid = userid;
		this.usertoken = usertoken;
		this.leaveflag = leaveflag;
		// Starting at -1 means no row matches, because position + 1 is at least 1 for any data
		// row.
		this.mLastPosition = -1;
	}

	@Override
	public int getCount() {
		return msgList.size();// 返回数组的长度
	}

	@Override
	public Object getItem(int position) {
		return this.msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Child views are looked up only for a freshly inflated row and cached in its tag;
		// recycled rows reuse the cached holder.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.item_leave, null);// 创建View
			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.startdate = (TextView) convertView
					.findViewById(R.id.startdate);
			listItemView.enddate = (TextView) convertView
					.findViewById(R.id.enddate);
			listItemView.remarks = (TextView) convertView
					.findViewById(R.id.remarks3);
			listItemView.layoutchoosen = convertView
					.findViewById(R.id.layoutchoosen);
			listItemView.detail = (RelativeLayout) convertView
					.findViewById(R.id.detail1);
			listItemView.reviewimage = (ImageView) convertView
					.findViewById(R.id.reviewimage);
			listItemView.reviewtext = (TextView) convertView
					.findViewById(R.id.reviewtext);
			listItemView.change = (RelativeLayout) convertView
					.findViewById(R.id.change);
			listItemView.image01 = (ImageView) convertView
					.findViewById(R.id.image01);
			listItemView.delete = (RelativeLayout) convertView
					.findViewById(R.id.delete);
			listItemView.image02 = (ImageView) convertView
					.findViewById(R.id.image02);
			listItemView.changetext = (TextView) convertView
					.findViewById(R.id.changetext);
			listItemView.deletetext = (TextView) convertView
					.findViewById(R.id.deletetext);
			// 设置控件集到convertView
			viewPosition = position;
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// The header offset is why 1 is added: after the user taps list position 4, mLastPosition
		// is 4 and only data row 3 (3 + 1 = 4) shows the saved visibility, while every other
		// recycled row collapses its panel.
		if (mLastPosition == position + 1) {// mLastPosition为列表中的位置, 第0项为头部
			listItemView.layoutchoosen.setVisibility(mLastVisibility);
		} else {
			listItemView.layoutchoosen.setVisibility(View.GONE);
		}

		LeaveModel leavemodel = msgList.get(position);
		// 设置控件属性
		listItemView.startdate.setText(leavemodel.getStartdate());
		listItemView.enddate.setText(leavemodel.getEnddate());
		listItemView.remarks.setText(leavemodel.getUsername());

		// Status 0 is shown as not yet reviewed; edit and delete start in their active style and
		// keep it only for the owner.
		if (leavemodel.getStatus() == 0) {
			listItemView.reviewimage
					.setBackgroundResource(R.drawable.img_weishenhe);
			listItemView.reviewtext.setText("未审核");
			listItemView.reviewtext.setTextColor(0xffb3cde4);
			listItemView.changetext.setTextColor(0xff1a578e);
			listItemView.deletetext.setTextColor(0xff1a578e);
			listItemView.image01.setBackgroundResource(R.drawable.img_xiugai);
			listItemView.image02.setBackgroundResource(R.drawable.img_shanchu);

			// Only the record's own user gets working edit and delete buttons; everyone else gets
			// grey, unclickable ones.
			if (leavemodel.getUserid() == userid) {
				listItemView.changetext.setTextColor(0xff1a578e);
				listItemView.image01
						.setBackgroundResource(R.drawable.img_xiugai);
				listItemView.deletetext.setTextColor(0xff1a578e);
				listItemView.image02
						.setBackgroundResource(R.drawable.img_shanchu);
				// The record id is read from msgList when the click happens, so it comes from
				// whatever list refreshData last installed.
				listItemView.change.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("userid", userid);
						bundle.putString("usertoken", usertoken);
						bundle.putInt("change", 1);
						bundle.putInt("id", msgList.get(position).getId());
						intent.putExtras(bundle);
						intent.setClass(context, UpdateLeaveActivity.class);
						context.startActivity(intent);
					}
				});
				listItemView.delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Checks connectivity before asking for confirmation, so no dialog is
						// shown when the request could not be sent.
						boolean networkState = NetworkDetector.detect(context);
						if (!networkState) {
							Toast.makeText(context.getApplicationContext(),
									"当前网络不可用", Toast.LENGTH_SHORT).show();
						} else {
							new AlertDialog.Builder(context)
									.setTitle("提示")
									.setMessage("确定要删除么？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int i) {
													// The request runs on a new thread because Android
													// does not allow network calls on the main thread.
													// The record it deletes comes from mLastPosition,
													// not from this row's position, so the row must have
													// been tapped through changeImageVisable first.
													new Thread(runnable).start();
												}
											})
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int i) {
													dialog.cancel();
												}
											}).show();
						}
					}
				});
			} else {
				// Non-owners see the same pending or returned record, but its edit and delete
				// controls are greyed out and made unclickable.
				listItemView.changetext.setTextColor(0xffb9b9b9);
				listItemView.change.setClickable(false);
				listItemView.image01
						.setBackgroundResource(R.drawable.img_xiugai_un);
				listItemView.delete.setClickable(false);
				listItemView.deletetext.setTextColor(0xffb9b9b9);
				listItemView.image02
						.setBackgroundResource(R.drawable.img_shanchu_un);
			}
		}
		// Status 1 is shown as approved; edit and delete are disabled for every user, owner
		// included.
		if (leavemodel.getStatus() == 1) {
			listItemView.reviewimage.setBackgroundResource(R.drawable.ima_tongguo);
			listItemView.reviewtext.setText("已通过");
			listItemView.reviewtext.setTextColor(0xff62b355);
			listItemView.changetext.setTextColor(0xffb9b9b9);
			listItemView.deletetext.setTextColor(0xffb9b9b9);
			listItemView.image01.setBackgroundResource(R.drawable.img_xiugai_un);
			listItemView.image02
					.setBackgroundResource(R.drawable.img_shanchu_un);
			listItemView.change.setClickable(false);
			listItemView.delete.setClickable(false);
		}
		// Status 2 is shown as sent back; it gets the same owner-only edit and delete handling as
		// status 0.
		if (leavemodel.getStatus() == 2) {
			listItemView.reviewimage.setBackgroundResource(R.drawable.ima_dahui);
			listItemView.reviewtext.setText("被打回");
			listItemView.reviewtext.setTextColor(0xffff3444);
			listItemView.changetext.setTextColor(0xff1a578e);
			listItemView.deletetext.setTextColor(0xff1a578e);
			listItemView.image01.setBackgroundResource(R.drawable.img_xiugai);
			listItemView.image02.setBackgroundResource(R.drawable.img_shanchu);

			if (leavemodel.getUserid() == userid) {
				listItemView.changetext.setTextColor(0xff1a578e);
				listItemView.image01
						.setBackgroundResource(R.drawable.img_xiugai);
				listItemView.deletetext.setTextColor(0xff1a578e);
				listItemView.image02
						.setBackgroundResource(R.drawable.img_shanchu);
				listItemView.change.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("userid", userid);
						bundle.putString("usertoken", usertoken);
						bundle.putInt("change", 1);
						bundle.putInt("id", msgList.get(position).getId());
						intent.putExtras(bundle);
						intent.setClass(context, UpdateLeaveActivity.class);
						context.startActivity(intent);
					}
				});
				listItemView.delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						boolean networkState = NetworkDetector.detect(context);
						if (!networkState) {
							Toast.makeText(context.getApplicationContext(),
									"当前网络不可用", Toast.LENGTH_SHORT).show();
						} else {
							new AlertDialog.Builder(context)
									.setTitle("提示")
									.setMessage("确定要删除么？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int i) {
													new Thread(runnable).start();
												}
											})
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int i) {
													dialog.cancel();
												}
											}).show();
						}
					}
				});
			} else {
				listItemView.changetext.setTextColor(0xffb9b9b9);
				listItemView.change.setClickable(false);
				listItemView.image01
						.setBackgroundResource(R.drawable.img_xiugai_un);
				listItemView.delete.setClickable(false);
				listItemView.deletetext.setTextColor(0xffb9b9b9);
				listItemView.image02
						.setBackgroundResource(R.drawable.img_shanchu_un);
			}
		}
		// The detail area opens the record's detail screen for any status or owner, and passes
		// leaveflag through unchanged.
		listItemView.detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("id", msgList.get(position).getId());
				Log.i("aaaaaaaa", String.valueOf(msgList.get(position).getId()));
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				bundle.putString("leaveflag", leaveflag);
				intent.putExtras(bundle);
				intent.setClass(context, LeaveDetailActivity.class);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Only the list reference is replaced, and mLastPosition is kept, so an expanded panel stays
	 * tied to the same position even when the data behind it has changed.
	 */
	public void refreshData(List<LeaveModel> listItems) {

		this.msgList = listItems;
		// 发送通知
		notifyDataSetChanged();
	}

	/**
	 * Expects view to be a row produced by getView and position to be its ListView position,
	 * header included. It collapses the previously tapped row if a different row is tapped, then
	 * toggles the tapped row's panel and records the new visibility for getView.
	 */
	public void changeImageVisable(View view, int position) {
		// A repeated tap on the same position skips this step, so the toggle below can close the
		// panel.
		if (mLastView != null && mLastPosition != position) {
			listItemView = (ListItemView) mLastView.getTag();
			switch (listItemView.layoutchoosen.getVisibility()) {
			case View.VISIBLE:
				listItemView.layoutchoosen.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		// Updated before the toggle, so a delete confirmed afterwards targets this row.
		mLastPosition = position;
		mLastView = view;
		listItemView = (ListItemView) view.getTag();
		// A view without a holder tag only updates the recorded position and view; no panel is
		// toggled.
		if (listItemView != null) {
			switch (listItemView.layoutchoosen.getVisibility()) {
			case View.VISIBLE:
				listItemView.layoutchoosen.setVisibility(View.GONE);
				mLastVisibility = View.GONE;
				break;
			case View.GONE:
				listItemView.layoutchoosen.setVisibility(View.VISIBLE);
				mLastVisibility = View.VISIBLE;
				break;
			default:
				break;
			}
		}
	}

	// listitem的元素对应控件类
	static class ListItemView { // 自定义控件集合
		public TextView startdate;
		public TextView enddate;
		public TextView remarks;
		public ImageView reviewimage;
		public TextView reviewtext;
		public ImageView image01;
		public TextView changetext;
		public ImageView image02;
		public TextView deletetext;
		public RelativeLayout change;
		public RelativeLayout delete;
		/**
		 * Action panel holding the edit and delete buttons, shown or hidden by changeImageVisable.
		 */
		public View layoutchoosen;
		public RelativeLayout detail;

	}

	// 为了使runnable可以与handler通信
	Handler handler = new Handler() {

		// Runs on the thread that created the adapter once runnable finishes. The "value" extra is
		// only logged; the outcome is read from the shared fields.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// A null reply means the request failed or threw, so only the current msgbox text is
			// shown.
			if (jsonString_leave != null) {
				getData(jsonString_leave);
				// A code of 1 counts as a successful delete; the activity's initdata1 then reloads
				// the list.
				if (msgStr == 1) {
					Toast.makeText(context, msgbox,
							Toast.LENGTH_SHORT).show();
					context.initdata1();
				} else {
					Toast.makeText(context, msgbox,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, msgbox,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 当运行该方法时就代表listView中点击按钮响应事件,但是需要判断请求是否有效的，通过回调函数得到一个是否的判断值
	Runnable runnable = new Runnable() {
		// Exceptions are only printed, and the message is sent in every case, so handler always
		// runs after a delete attempt.
		@Override
		public void run() {
			try {
				jsonString_leave = GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 在runnable中得到请求结果，然后把结果组装成新的Message对象利用消息传递机制让主线程得到这个信息
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Builds the JSON body for a del_attendance request with the user's id, token and the target
	 * record id, and returns the server's reply as a string.
	 */
	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "del_attendance");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		// Maps the ListView position back to a data index: position 4 deletes msgList.get(3).
		// Position 0 is the header and is mapped to item 0.
		if (mLastPosition == 0) {
			param.put("id", msgList.get(0).getId());
		} else {
			param.put("id", msgList.get(mLastPosition - 1).getId());
		}
		return HttpUtil.JsonPost(
				"https://service.example/tools/mobile_service.ashx", param);
	}

	/**
	 * Reads "msg" and "msgbox" from the reply. If parsing fails, msgStr and msgbox keep their
	 * values from the previous reply.
	 */
	public void getData(String json) {
		JSONObject param;
		try {
			param = new JSONObject(json);
			msgStr = param.getInt("msg");
			msgbox = param.getString("msgbox");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
