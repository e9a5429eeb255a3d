/*
 * Binds a list of OutModel records to rows that show start time, end time, a user name and a
 * review status, with edit, delete and detail actions. getView fills each recycled row through the
 * ListItemView holder. changeImageVisable is called from outside; it toggles one row's
 * layoutchoosen panel and records that row's position, view and visibility, so getView can restore
 * the panel when rows are rebound. A confirmed delete starts runnable on a new thread, which uses
 * mLastPosition to choose the record and posts a del_attendance request. handler then parses the
 * reply, shows msgbox, and calls context.initdata1() when msg is 1.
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

import com.sollero.dldemo.OutDetailActivity;
import com.sollero.dldemo.OutListActivity;
import com.sollero.dldemo.UpdateOutActivity;
import com.sollero.dldemo.dal.OutModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OutAdapter extends BaseAdapter {
	/**
	 * Replaced by refreshData; rows and click listeners index into it by adapter position.
	 */
	List<OutModel> msgList;
	private LayoutInflater listContainer;
	/**
	 * Position last passed to changeImageVisable, or -1 before any call. It counts the list header
	 * as item 0, so it is one more than the msgList index: tapping the first data row stores 1,
	 * which maps to msgList index 0.
	 */
	private int mLastPosition;
	private View mLastView;
	/**
	 * Visibility last given to the toggled row's panel, reapplied when that row is rebound.
	 */
	private int mLastVisibility;
	private OutListActivity context;
	private ListView listView;
	/**
	 * Shared by getView and changeImageVisable and overwritten on every call, so it only describes
	 * the row currently being handled.
	 */
	ListItemView listItemView = null;
	String usertoken;
	int userid;
	String outflag;

	/**
	 * userid and usertoken go into every intent and delete request; outflag is passed only to the
	 * detail screen.
	 */
	public OutAdapter(OutListActivity context, List<OutModel> msgList,
			ListView msgListView, int userid, String usertoken, String outflag) {
		this.context = context;
		this.msgList = msgList;
		this.listView = msgListView;
		this.listContainer = LayoutInflater.from(context);
		this.userid = userid;
		this.usertoken = usertoken;
		this.outflag = outflag;
		this.mLastPosition = -1;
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
		// The position doubles as the id, so ids shift whenever the list is refreshed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 判断是否有缓存，加快UI加载效率
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.item_outlist, null);
			// The holder caches the view lookups, so a recycled row skips findViewById.
			listItemView = new ListItemView();
			listItemView.start_time = (TextView) convertView
					.findViewById(R.id.start_time);
			listItemView.end_time = (TextView) convertView
					.findViewById(R.id.end_time);
			listItemView.remarks = (TextView) convertView
					.findViewById(R.id.remarks1);
			listItemView.layoutchoosen = convertView
					.findViewById(R.id.layoutchoosen);
			listItemView.detail = (RelativeLayout) convertView
					.findViewById(R.id.detail);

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
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// A recycled view may still carry a panel opened on another row, so every row except the
		// remembered one is forced to GONE.
		if (this.mLastPosition == position + 1) {// mLastPosition为列表中的位置, 第0项为头部
			listItemView.layoutchoosen.setVisibility(mLastVisibility);
		} else {
			listItemView.layoutchoosen.setVisibility(View.GONE);
		}

		OutModel outmodel = msgList.get(position);
		listItemView.start_time.setText(outmodel.getStarttime());
		listItemView.end_time.setText(outmodel.getEndtime());
		listItemView.remarks.setText(outmodel.getUsername());

		// Status 0 and status 2 share one layout: edit and delete are active only when the
		// record's user id equals userid; otherwise they are greyed and set unclickable.
		if (outmodel.getStatus() == 0) {// 未审核
			listItemView.reviewimage.setBackgroundResource(R.drawable.img_weishenhe);
			listItemView.reviewtext.setText("未审核");
			listItemView.reviewtext.setTextColor(0xffb3cde4);
			listItemView.changetext.setTextColor(0xff1a578e);
			listItemView.deletetext.setTextColor(0xff1a578e);
			listItemView.image01.setBackgroundResource(R.drawable.img_xiugai);
			listItemView.image02.setBackgroundResource(R.drawable.img_shanchu);

			if (outmodel.getUserid() == userid) {
				listItemView.changetext.setTextColor(0xff1a578e);
				listItemView.image01
						.setBackgroundResource(R.drawable.img_xiugai);
				listItemView.deletetext.setTextColor(0xff1a578e);
				listItemView.image02
						.setBackgroundResource(R.drawable.img_shanchu);
				// position is captured as final, so the listener reads msgList at click time, not
				// at bind time.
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
						intent.setClass(context, UpdateOutActivity.class);
						context.startActivity(intent);
					}
				});
				listItemView.delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// With no network only a toast is shown, and the confirmation dialog never
						// opens.
						boolean networkState = NetworkDetector.detect(context);
						if (networkState == false) {
							Toast.makeText(context.getApplicationContext(),
									"当前网络不可用", Toast.LENGTH_SHORT).show();
						} else {
							new AlertDialog.Builder(context)
									.setTitle("提示")
									.setMessage("确定要删除么？")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int i) {
													// The request runs off the UI thread; the record it
													// deletes is chosen from mLastPosition, not from
													// this row's position.
													new Thread(runnable)
															.start();

												}
											})
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int i) {
													dialog.cancel(); // 关闭对话框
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

		// Status 1 greys out edit and delete and makes them unclickable, whoever owns the record.
		if (outmodel.getStatus() == 1) {// 已通过
			listItemView.reviewimage.setBackgroundResource(R.drawable.ima_tongguo);
			listItemView.reviewtext.setText("已通过");
			listItemView.reviewtext.setTextColor(0xff62b355);
			listItemView.changetext.setTextColor(0xffb9b9b9);
			listItemView.deletetext.setTextColor(0xffb9b9b9);
			listItemView.image01
					.setBackgroundResource(R.drawable.img_xiugai_un);
			listItemView.image02
					.setBackgroundResource(R.drawable.img_shanchu_un);
			listItemView.change.setClickable(false);
			listItemView.delete.setClickable(false);
		}
		// Same handling as status 0, with a different badge, label and colour.
		if (outmodel.getStatus() == 2) {// 被打回
			listItemView.reviewimage.setBackgroundResource(R.drawable.ima_dahui);
			listItemView.reviewtext.setText("被打回");
			listItemView.reviewtext.setTextColor(0xffff3444);
			listItemView.changetext.setTextColor(0xff1a578e);
			listItemView.deletetext.setTextColor(0xff1a578e);
			listItemView.image01.setBackgroundResource(R.drawable.img_xiugai);
			listItemView.image02.setBackgroundResource(R.drawable.img_shanchu);
			if (outmodel.getUserid() == userid) {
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
						intent.setClass(context, UpdateOutActivity.class);
						context.startActivity(intent);
					}
				});
				listItemView.delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						boolean networkState = NetworkDetector.detect(context);
						if (networkState == false) {
							Toast.makeText(context.getApplicationContext(),
									"当前网络不可用", Toast.LENGTH_SHORT).show();
						} else {
							new AlertDialog.Builder(context)
									.setTitle("提示")
									.setMessage("确定要删除么？")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int i) {
													new Thread(runnable)
															.start();

												}
											})
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int i) {
													dialog.cancel(); // 关闭对话框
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

		// Detail is wired for every status and passes the record id, credentials and outflag on to
		// OutDetailActivity.
		listItemView.detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("id", msgList.get(position).getId());
				Log.i("aaaaaaaa", String.valueOf(msgList.get(position).getId()));
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				bundle.putString("outflag", outflag);
				intent.putExtras(bundle);
				intent.setClass(context, OutDetailActivity.class);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Keeps the given list reference rather than copying it, then asks the ListView to rebind its
	 * visible rows.
	 */
	public void refreshData(List<OutModel> listItems) {
		this.msgList = listItems;
		notifyDataSetChanged();
	}

	/**
	 * Example: tap row A while its panel is GONE, and the panel turns VISIBLE. Tap row B, and A's
	 * panel is hidden while B's is shown. Tap B again: mLastPosition already equals the position,
	 * so the first block is skipped and B's panel toggles back to GONE.
	 */
	public void changeImageVisable(View view, int position) {

		if (mLastView != null && mLastPosition != position) {

			// mLastView may since have been recycled for another row; whatever panel that view now
			// holds is the one hidden.
			listItemView = (ListItemView) mLastView.getTag();
			switch (listItemView.layoutchoosen.getVisibility()) {
			case View.VISIBLE:
				listItemView.layoutchoosen.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

		this.mLastPosition = position;
		this.mLastView = view;

		// The tag is null for a view that was not inflated by getView, such as a header, which the
		// check below skips.
		listItemView = (ListItemView) view.getTag();

		if (listItemView != null) {

			switch (listItemView.layoutchoosen.getVisibility()) {
			case View.VISIBLE:
				listItemView.layoutchoosen.setVisibility(View.GONE);
				this.mLastVisibility = View.GONE;
				break;
			case View.GONE:
				listItemView.layoutchoosen.setVisibility(View.VISIBLE);
				this.mLastVisibility = View.VISIBLE;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Holder for one row's views, stored as the row view's tag.
	 */
	static class ListItemView { // 自定义控件集合

		public TextView start_time;
		public TextView end_time;
		public TextView remarks;
		public ImageView reviewimage;
		public TextView reviewtext;
		public RelativeLayout detail;
		public RelativeLayout change;
		public ImageView image01;
		public RelativeLayout delete;
		public ImageView image02;
		public TextView changetext;
		public TextView deletetext;
		public View layoutchoosen;

	}

	/**
	 * Body of the last delete response, written on the background thread and read by handler.
	 */
	String jsonString_out;
	/**
	 * A Handler built with no Looper argument runs on the thread that created the adapter. The
	 * "value" string in the message is only logged; the result itself is read from jsonString_out.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) { // handle message

			super.handleMessage(msg);
			Bundle b = msg.getData();
			String val = b.getString("value");
			Log.i("mylog", "请求结果为-->" + val);

			if (jsonString_out != null) {
				getData(jsonString_out);
				// msg 1 triggers a reload through initdata1; any other value only shows msgbox.
				if (msgStr == 1) {
					Toast.makeText(context, msgbox, Toast.LENGTH_SHORT).show();
					context.initdata1();
				} else {
					Toast.makeText(context, msgbox, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, msgbox, Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 后台发送删除请求
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// If the call throws, jsonString_out keeps its previous value and the message is
				// still sent.
				jsonString_out = GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			Bundle b = new Bundle();// 存放数据
			b.putString("value", "ok");
			msg.setData(b);
			// Hands control back to the handler's thread, where the Toasts and the list reload
			// happen.
			OutAdapter.this.handler.sendMessage(msg);
		}

	};

	/**
	 * Filled by getData from the reply's msg and msgbox fields.
	 */
	private int msgStr;
	String msgbox;

	/**
	 * Builds the del_attendance JSON from the credentials and one record id, posts it through
	 * HttpUtil.JsonPost, and returns the response body.
	 */
	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "del_attendance");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		// Converts the header-counted position into a msgList index: mLastPosition 3 gives index
		// 2, and 0 also gives index 0.
		if (mLastPosition == 0) {
			param.put("id", msgList.get(0).getId());
		} else {
			param.put("id", msgList.get(mLastPosition - 1).getId());
		}
		// 提交请求
		return HttpUtil.JsonPost(
				"https://api.attendance.example/tools/mobile_service.ashx", param);
	}

	/**
	 * If parsing fails, msgStr and msgbox keep whatever values an earlier reply left in them.
	 */
	public void getData(String jsonString) {
		try {
			JSONObject jso = new JSONObject(jsonString);// 解析数据
			msgStr = jso.getInt("msg");
			msgbox = jso.getString("msgbox");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
