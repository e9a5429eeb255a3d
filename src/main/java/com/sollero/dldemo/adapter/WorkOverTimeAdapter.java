/*
 * Binds a list of overtime records to the rows of a ListView, showing each record's dates, user
 * name and review status, with edit, delete and detail actions on each row. Rows reuse their
 * inflated views through a ListItemView holder kept as the view tag. changeImageVisable is given a
 * tapped row's view and list position; it toggles that row's action panel and remembers the
 * position. A confirmed delete runs runnable on a new thread, which posts the record at the
 * remembered position to the server. handler then parses the reply, shows its message and asks the
 * activity to reload when the reply's msg is 1.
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

import com.sollero.dldemo.UpdateWorkOverTimeActivity;
import com.sollero.dldemo.WorkOverTimeDetailActivity;
import com.sollero.dldemo.WorkOvertimeListActivity;
import com.sollero.dldemo.dal.WorkOverTimeModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public  class WorkOverTimeAdapter extends BaseAdapter {

	/**
	 * The owning activity: used to inflate rows, start the edit and detail screens, show toasts,
	 * and call initdata1 to reload after a successful delete.
	 */
	private WorkOvertimeListActivity context;// 运行上下文
	private ListView listView;
	private LayoutInflater listContainer;// 视图容器
	/**
	 * Indexed by adapter position. refreshData replaces the whole reference rather than editing
	 * it.
	 */
	List<WorkOverTimeModel> msgList;// 加班实体类数据集合
	/**
	 * Shared holder reference that getView and changeImageVisable both reassign, so it only ever
	 * points at the holder touched most recently.
	 */
	ListItemView listItemView = null;
	/**
	 * Raw reply of the delete request. It is written on the worker thread and read in handler; it
	 * stays null if the request threw before any reply was stored.
	 */
	String jsonString_workovertime;
	int userid;// 用户ID
	String usertoken;
	String username;
	/**
	 * The reply's "msg" value; 1 makes handler reload the list, any other value only shows msgbox.
	 */
	private int msgStr;
	String workflag;
	/** 最后一次点击的Item */
	private int mLastPosition;

	/** 最后一次显示的View */
	private View mLastView;

	/** 最后显示的View的显示模式 */
	private int mLastVisibility;
	/**
	 * The reply's "msgbox" text, shown as a toast whatever msg is.
	 */
	String msgbox;

	/**
	 * mLastPosition starts at -1 so no row matches it and every action panel starts hidden. userid
	 * is compared with each record's owner to decide whether its actions are enabled.
	 */
	public WorkOverTimeAdapter(WorkOvertimeListActivity context,
			List<WorkOverTimeModel> msgList, ListView msgListView, int userid,
			String usertoken,String username,String workflag) {
		this.context = context;// 设置运行上下文
		this.msgList = msgList;// 设置消息实体
		this.listView = msgListView;
		this.listContainer = LayoutInflater.from(context);// 创建视图容器并设置上下文
		this.userid = userid;
		this.usertoken = usertoken;
		this.mLastPosition = -1;
		this.username=username;
		this.workflag=workflag;
		
	}

	public int getCount() {
		return msgList.size();// 返回消息条数
	}

	// 获取item
	public Object getItem(int arg0) {
		return msgList.get(arg0);
	}

	// 取得ID
	public long getItemId(int arg0) {
		// The id is just the position, so ids are not stable across refreshData.
		return arg0;
	}

	// 进行item操作
	public View getView(final int position, View workovertimeView, ViewGroup arg2) {
		// A null view means a new row: it is inflated, its widgets are looked up once into a
		// holder, and the holder is stored as the tag for later reuse.
		if (workovertimeView == null) {
			// 获取listItem布局
			workovertimeView = listContainer.inflate(R.layout.item_workovertime,null);
			listItemView = new ListItemView();
			// 获取listItem布局中的控件
			// 获取列表布局中控件
			listItemView.start_time = (TextView) workovertimeView.findViewById(R.id.start_time);
			listItemView.end_time = (TextView) workovertimeView.findViewById(R.id.end_time);
			listItemView.remarks = (TextView) workovertimeView.findViewById(R.id.remarks1);
			listItemView.layoutchoosen = workovertimeView.findViewById(R.id.layoutchoosen);
			listItemView.detail = (RelativeLayout) workovertimeView.findViewById(R.id.detail1);
			listItemView.reviewimage = (ImageView) workovertimeView.findViewById(R.id.reviewimage);
			listItemView.reviewtext=(TextView) workovertimeView.findViewById(R.id.reviewtext);
			listItemView.change = (RelativeLayout) workovertimeView.findViewById(R.id.change);
			listItemView.image01 = (ImageView) workovertimeView.findViewById(R.id.image01);
			listItemView.delete = (RelativeLayout) workovertimeView.findViewById(R.id.delete);
			listItemView.image02 = (ImageView) workovertimeView.findViewById(R.id.image02);
			listItemView.changetext=(TextView) workovertimeView.findViewById(R.id.changetext);
			listItemView.deletetext=(TextView) workovertimeView.findViewById(R.id.deletetext);
			workovertimeView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) workovertimeView.getTag();
		}
		// mLastPosition is a list position, one ahead of the adapter position because of the
		// header. If list position 4 was tapped, adapter position 3 gets mLastVisibility; every
		// other row is forced to GONE so a recycled view cannot carry an open panel.
		if (mLastPosition == position + 1) {// mLastPosition为列表中的位置, 第0项为头部
			listItemView.layoutchoosen.setVisibility(mLastVisibility);
		} else {
			listItemView.layoutchoosen.setVisibility(View.GONE);
		}
		// 开始进行listitem控件设值
		WorkOverTimeModel workovertimemodel = msgList.get(position);
		listItemView.start_time.setText(workovertimemodel.getStartdate());
		listItemView.end_time.setText(workovertimemodel.getEnddate());
		listItemView.remarks.setText(workovertimemodel.getUsername());		
		// 待审核
		if(workovertimemodel.getStatus()==0){
			// Status 0 (pending): the label is set and the actions start in their enabled look,
			// before the owner check below.
			listItemView.reviewimage.setBackgroundResource(R.drawable.img_weishenhe);
			listItemView.reviewtext.setText("未审核");
			listItemView.reviewtext.setTextColor(0xffb3cde4);
			listItemView.changetext.setTextColor(0xff1a578e);
			listItemView.deletetext.setTextColor(0xff1a578e);
			listItemView.image01.setBackgroundResource(R.drawable.img_xiugai);
			listItemView.image02.setBackgroundResource(R.drawable.img_shanchu);
			// Only the logged-in user's own records get edit and delete listeners; anyone else's
			// are dimmed and setClickable(false).
			if (workovertimemodel.getUserid()==userid) {
				listItemView.changetext.setTextColor(0xff1a578e);
				listItemView.image01.setBackgroundResource(R.drawable.img_xiugai);
				listItemView.deletetext.setTextColor(0xff1a578e);
				listItemView.image02.setBackgroundResource(R.drawable.img_shanchu);
				listItemView.change.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("userid", userid);
						bundle.putString("usertoken", usertoken);
						bundle.putInt("change", 1);
						// The id is read from msgList when the click happens, using the position
						// captured by this getView call.
						bundle.putInt("id", msgList.get(position).getId());
						intent.putExtras(bundle);
						intent.setClass(context,
								UpdateWorkOverTimeActivity.class);
						context.startActivity(intent);
					}
				});
				listItemView.delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Connectivity is checked before the confirmation dialog, so with no
						// network the user only sees a toast.
						boolean networkState = NetworkDetector.detect(context);
						if (!networkState) {
							Toast.makeText(
									context.getApplicationContext(),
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
														int whichButton) {
													// 该函数是删除加班申请
													new Thread(runnable).start();

												}
											})

									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													dialog.cancel();
												}
											}).show();
						}
					}
				});
			}else {
				listItemView.changetext.setTextColor(0xffb9b9b9);
				listItemView.change.setClickable(false);
				listItemView.image01.setBackgroundResource(R.drawable.img_xiugai_un);
				listItemView.delete.setClickable(false);
				listItemView.deletetext.setTextColor(0xffb9b9b9);
				listItemView.image02.setBackgroundResource(R.drawable.img_shanchu_un);
			}
		}
		// 审批通过
		if (workovertimemodel.getStatus() == 1) {
			// Status 1 (approved): edit and delete are dimmed and unclickable whoever owns the
			// record.
			listItemView.reviewimage.setBackgroundResource(R.drawable.ima_tongguo);
			listItemView.reviewtext.setText("已通过");
			listItemView.reviewtext.setTextColor(0xff62b355);
			listItemView.changetext.setTextColor(0xffb9b9b9);
			listItemView.deletetext.setTextColor(0xffb9b9b9);
			listItemView.image01.setBackgroundResource(R.drawable.img_xiugai_un);
			listItemView.image02.setBackgroundResource(R.drawable.img_shanchu_un);
			listItemView.change.setClickable(false);
			listItemView.delete.setClickable(false);
		}
		// 审批未通过
		if (workovertimemodel.getStatus() == 2) {
			// Status 2 (sent back): handled like pending, with edit and delete offered only to the
			// record's owner, but with a different label and icon.
			listItemView.reviewimage.setBackgroundResource(R.drawable.ima_dahui);
			listItemView.reviewtext.setText("被打回");
			listItemView.reviewtext.setTextColor(0xffff3444);
			listItemView.changetext.setTextColor(0xff1a578e);
			listItemView.deletetext.setTextColor(0xff1a578e);
			listItemView.image01.setBackgroundResource(R.drawable.img_xiugai);
			listItemView.image02.setBackgroundResource(R.drawable.img_shanchu);
			if (workovertimemodel.getUserid()==userid) {
				listItemView.changetext.setTextColor(0xff1a578e);
				listItemView.image01.setBackgroundResource(R.drawable.img_xiugai);
				listItemView.deletetext.setTextColor(0xff1a578e);
				listItemView.image02.setBackgroundResource(R.drawable.img_shanchu);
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
						intent.setClass(context,
								UpdateWorkOverTimeActivity.class);
						context.startActivity(intent);
					}
				});
				listItemView.delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						boolean networkState = NetworkDetector.detect(context);
						if (!networkState) {
							Toast.makeText(
									context.getApplicationContext(),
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
														int whichButton) {
													new Thread(runnable).start();

												}
											})

									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													dialog.cancel();
												}
											}).show();
						}
					}
				});
			} else {
				listItemView.changetext.setTextColor(0xffb9b9b9);
				listItemView.change.setClickable(false);
				listItemView.image01.setBackgroundResource(R.drawable.img_xiugai_un);
				listItemView.delete.setClickable(false);
				listItemView.deletetext.setTextColor(0xffb9b9b9);
				listItemView.image02.setBackgroundResource(R.drawable.img_shanchu_un);
			}
		}
		
		// Every row gets a detail listener whatever its status. Besides the record id and
		// credentials, it also passes username and workflag.
		listItemView.detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("id", msgList.get(position).getId());
				Log.i("aaaaaaaa", String.valueOf(msgList.get(position)
						.getId()));
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				bundle.putString("u_name", username);
				bundle.putString("workflag", workflag);
				intent.putExtras(bundle);
				intent.setClass(context, WorkOverTimeDetailActivity.class);
				context.startActivity(intent);
			}
		});

		return workovertimeView;

	}

	/**
	 * mLastPosition and mLastVisibility are kept, so the open panel stays tied to the same list
	 * position after a refresh.
	 */
	public void refreshData(List<WorkOverTimeModel> list) {
		msgList = list;
		this.notifyDataSetChanged();
	}

	/**
	 * position is the ListView position, header included. A different row's open panel is
	 * collapsed first. The tapped row is then toggled: tapping position 3 twice opens and then
	 * closes its panel.
	 */
	public void changeImageVisable(View view, int position) {
		if (mLastView != null && mLastPosition != position) {
			listItemView = (ListItemView) mLastView.getTag();
			switch (listItemView.layoutchoosen.getVisibility()) {
			case View.VISIBLE:
				listItemView.layoutchoosen.setVisibility(View.GONE);
				break;
			}
		}

		// The tap is stored before toggling so getView can restore this row's panel state when it
		// is rebuilt.
		mLastPosition = position;
		mLastView = view;

		listItemView = (ListItemView) view.getTag();
		if (listItemView != null) {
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

	/**
	 * Created when the adapter is constructed, so handleMessage runs on that thread's looper,
	 * where touching the activity and showing toasts are allowed.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// A null reply is reported as no network. The "value" string in the message is only
			// logged.
			if (jsonString_workovertime != null) {
				getData(jsonString_workovertime);
				// msgbox is shown in both cases; only msg 1 triggers initdata1 to fetch the list
				// again.
				if (msgStr == 1) {
					Toast.makeText(context, msgbox, Toast.LENGTH_SHORT).show();
					context.initdata1();
				} else {
					Toast.makeText(context, msgbox, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Runs the HTTP call off the UI thread. It always sends a message, even after an exception, so
	 * handler reports an outcome.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				// If this throws, the field keeps whatever it held before.
				jsonString_workovertime = GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Builds the del_attendance request from the user's credentials and the id of the record under
	 * mLastPosition, then posts it and returns the reply as a string.
	 */
	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "del_attendance");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		// List position 0 maps to index 0 rather than -1. Any other position is shifted back past
		// the header: mLastPosition 3 sends msgList.get(2).
		if(mLastPosition==0){
			param.put("id", msgList.get(mLastPosition).getId());
		}else {
			param.put("id", msgList.get(mLastPosition - 1).getId());
		}
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx",
				param);
	}

	/**
	 * Reads msg and msgbox from the reply. On a parse error the exception is only printed, and
	 * both fields keep their previous values.
	 */
	public void getData(String json) {
		try {
			JSONObject param = new JSONObject(json);
			msgStr = param.getInt("msg");
			msgbox = param.getString("msgbox");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Caches one row's widgets so a recycled view needs no findViewById calls.
	 */
	static class ListItemView { // 自定义控件集合
		public TextView start_time;
		public TextView end_time;
		public TextView remarks;
		public View layoutchoosen;
		public RelativeLayout change;
		public ImageView reviewimage;
		public RelativeLayout delete;
		public ImageView image01;
		public ImageView image02;
		public RelativeLayout detail;
		public TextView reviewtext;
		public TextView changetext;
		public TextView deletetext;

	}

}
