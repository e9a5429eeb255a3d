/*
 * Backs the expense-application list: each row shows one ExpenseModel with a status badge, and the
 * signed-in user's own pending or rejected entries get working edit and delete actions. Tapping a
 * row's detail area opens ExpenseApplicationDetail, and edit opens
 * UpdateExpenseApplicationActivity. The owning activity calls changeImageVisable with a list
 * position that counts a header at 0. getView uses that remembered position to keep one row's
 * action panel expanded, and GetJsongDate uses it to pick the entry to delete. Delete runs
 * runnable on a new thread, which posts to handler; handler parses the reply and asks the activity
 * to reload through initdata1.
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

import com.sollero.dldemo.ExpenseApplicationDetail;
import com.sollero.dldemo.ExpenseApplicationListActivity;
import com.sollero.dldemo.UpdateExpenseApplicationActivity;
import com.sollero.dldemo.dal.ExpenseModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//费用申请Adapter
public class ExpenseAdapter extends BaseAdapter {
	/** 上下文 */
	private ExpenseApplicationListActivity context;
	private ListView listView = null;
	private LayoutInflater listContainer;
	/**
	 * mLastVisibility is the visibility applied to the remembered row's layoutchoosen, and
	 * mLastPosition is that row's list position including the header offset. mLastView is the row
	 * view last passed to changeImageVisable, kept so its panel can be collapsed when another row
	 * is chosen.
	 */
	private int mLastVisibility;// 显隐
	private int mLastPosition;
	private View mLastView;
	/** 费用集合 */
	List<ExpenseModel> msgList;
	/**
	 * userid and usertoken are compared with each entry's owner in getView and sent with every
	 * intent and the delete request.
	 */
	int userid;
	String usertoken;
	String username;
	int roleid;
	int count;
	/** ListItemView对象 */
	ListItemView listItemView = null;
	// 网络数据
	String jsonString_expense;
	/**
	 * msgbox and msgStr are filled by getData from the delete reply's msgbox and msg fields;
	 * handler treats msgStr 1 as a successful delete.
	 */
	String msgbox;
	private int msgStr;

	public ExpenseAdapter(ExpenseApplicationListActivity c,
			List<ExpenseModel> msgList, ListView listView, int userid,
			String usertoken) {
		super();
		this.context = c;
		this.msgList = msgList;
		this.listView = listView;
		this.listContainer = LayoutInflater.from(c);
		this.userid = userid;
		this.usertoken = usertoken;
		// getView tests position + 1, which is at least 1, so -1 matches no row and every action
		// panel starts collapsed.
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
		// The id is just the position, so it does not follow an entry after refreshData reorders
		// or replaces the list.
		return position;
	}

	/**
	 * 功能说明：设置填充ListView的布局
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A freshly inflated row caches its child views in a ListItemView stored as the tag, and a
		// recycled row reads them back from the tag, so findViewById runs once per row view.
		if (convertView == null) {
			/** 获取item_expense布局文件的View */
			convertView = listContainer.inflate(R.layout.item_expense, null);
			listItemView = new ListItemView();
			/** 获取控件对象 */
			listItemView.add_time = (TextView) convertView
					.findViewById(R.id.addtime);
			listItemView.title = (TextView) convertView.findViewById(R.id.title);
			listItemView.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			listItemView.layoutchoosen = convertView
					.findViewById(R.id.layoutchoosen);
			listItemView.reviewimage = (ImageView) convertView
					.findViewById(R.id.reviewimage);
			listItemView.reviewtext = (TextView) convertView
					.findViewById(R.id.reviewtext);
			listItemView.detail = (RelativeLayout) convertView
					.findViewById(R.id.detail);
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
			/** 设置控件集到convertView */
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Example: with the header at list position 0, tapping the third data row passes pos 3 to
		// changeImageVisable. Here adapter position 2 gives 2 + 1 == 3, so that row keeps its
		// toggled visibility, and recycled views showing any other row are forced to GONE.
		if (mLastPosition == position + 1) {// mLastPosition为列表中的位置, 第0项为头部
			listItemView.layoutchoosen.setVisibility(mLastVisibility);
		} else {
			listItemView.layoutchoosen.setVisibility(View.GONE);
		}

		// 设置各个控件的样式
		final ExpenseModel expensemodel = msgList.get(position);
		listItemView.add_time.setText(expensemodel.getAdd_time());
		listItemView.user_name.setText(expensemodel.getUser_name());
		listItemView.title.setText(expensemodel.getTitle());
		// Status 0 (pending) first draws the row as editable, then the owner check below decides
		// whether the actions really work.
		if (expensemodel.getStatus() == 0) {
			listItemView.reviewimage
					.setBackgroundResource(R.drawable.img_weishenhe);
			listItemView.reviewtext.setText("未审核");
			listItemView.reviewtext.setTextColor(0xffb3cde4);
			listItemView.changetext.setTextColor(0xff1a578e);
			listItemView.deletetext.setTextColor(0xff1a578e);
			listItemView.image01.setBackgroundResource(R.drawable.img_xiugai);
			listItemView.image02.setBackgroundResource(R.drawable.img_shanchu);
			// Only entries whose owner is the signed-in user get click listeners; everyone else
			// sees dimmed _un icons and non-clickable actions.
			if (expensemodel.getUserid() == userid) {
				listItemView.changetext.setTextColor(0xff1a578e);
				listItemView.image01.setBackgroundResource(R.drawable.img_xiugai);
				listItemView.deletetext.setTextColor(0xff1a578e);
				listItemView.image02
						.setBackgroundResource(R.drawable.img_shanchu);
				listItemView.change.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("userid", userid);
						bundle.putString("usertoken", usertoken);
						bundle.putInt("roleid", roleid);
						bundle.putInt("change", 1);
						// The list is read at click time, so after refreshData the captured
						// position indexes the new list.
						bundle.putInt("id", msgList.get(position).getId());
						intent.putExtras(bundle);
						intent.setClass(context,
								UpdateExpenseApplicationActivity.class);
						context.startActivity(intent);
					}
				});
				listItemView.delete.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						// Network is checked before the confirmation dialog, so an offline user
						// gets a toast instead of a request that would fail.
						boolean netWorkstate = NetworkDetector.detect(context);
						if (netWorkstate == false) {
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
											// The HTTP call runs off the main thread. The runnable
											// deletes the entry chosen by mLastPosition, the row
											// last toggled through changeImageVisable, not this
											// listener's position.
											new Thread(runnable).start();
										}
									})
							.setNegativeButton(
									"取消",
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
		// Status 1 (approved) disables edit and delete for every user, whoever owns the entry.
		if (expensemodel.getStatus() == 1) {
			listItemView.reviewimage
					.setBackgroundResource(R.drawable.ima_tongguo);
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
		// Status 3 (completed) is drawn with its own badge but the same disabled actions as
		// approved.
		if (expensemodel.getStatus() == 3) {
			listItemView.reviewimage
					.setBackgroundResource(R.drawable.ima_wancheng);
			listItemView.reviewtext.setText("已完成");
			listItemView.reviewtext.setTextColor(0xff3f938e);
			listItemView.changetext.setTextColor(0xffb9b9b9);
			listItemView.deletetext.setTextColor(0xffb9b9b9);
			listItemView.image01
					.setBackgroundResource(R.drawable.img_xiugai_un);
			listItemView.image02
					.setBackgroundResource(R.drawable.img_shanchu_un);
			listItemView.change.setClickable(false);
			listItemView.delete.setClickable(false);
		}
		// Status 2 (rejected) is handled like pending: the owner can still edit or delete the
		// entry.
		if (expensemodel.getStatus() == 2) {
			listItemView.reviewimage
					.setBackgroundResource(R.drawable.ima_dahui);
			listItemView.reviewtext.setText("被打回");
			listItemView.reviewtext.setTextColor(0xffff3444);
			listItemView.changetext.setTextColor(0xff1a578e);
			listItemView.deletetext.setTextColor(0xff1a578e);
			listItemView.image01.setBackgroundResource(R.drawable.img_xiugai);
			listItemView.image02.setBackgroundResource(R.drawable.img_shanchu);
			if (expensemodel.getUserid() == userid) {
				listItemView.changetext.setTextColor(0xff1a578e);
				listItemView.image01.setBackgroundResource(R.drawable.img_xiugai);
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
						bundle.putInt("roleid", roleid);
						bundle.putInt("change", 1);
						bundle.putInt("id", msgList.get(position).getId());
						intent.putExtras(bundle);
						intent.setClass(context,
								UpdateExpenseApplicationActivity.class);
						context.startActivity(intent);
					}

				});
				listItemView.delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						boolean netWorkstate = NetworkDetector.detect(context);
						if (netWorkstate == false) {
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
							.setNegativeButton(
									"取消",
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
		// Sends the same extras as ExpenseApproveAdapter's detail click except approve, which is 0
		// here and 1 there.
		listItemView.detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("id", msgList.get(position).getId());
				bundle.putString("u_name", username);
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				bundle.putInt("roleid", roleid);
				bundle.putInt("approve", 0);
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
		public RelativeLayout change;
		public TextView title;
		public View layoutchoosen;
		public ImageView reviewimage;
		public TextView reviewtext;
		public ImageView image01;
		public RelativeLayout delete;
		public ImageView image02;
		public TextView changetext;
		public TextView deletetext;
	}

	/**
	 * Replaces the list reference rather than copying it, so later changes the caller makes to
	 * result show up on the next redraw.
	 */
	public void refreshData(List<ExpenseModel> result) {
		this.msgList = result;
		this.notifyDataSetChanged();
	}

	/**
	 * Collapses the previously remembered row if a different position is chosen, then toggles the
	 * chosen row. Example: tapping pos 3 shows its panel; tapping pos 3 again hides it; tapping
	 * pos 5 then hides row 3's panel and shows row 5's.
	 */
	public void changeImageVisable(View view, int pos) {
		if (mLastView != null && mLastPosition != pos) {
			listItemView = (ListItemView) mLastView.getTag();
			switch (listItemView.layoutchoosen.getVisibility()) {
			case View.VISIBLE:
				listItemView.layoutchoosen.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		mLastPosition = pos;
		mLastView = view;
		listItemView = (ListItemView) view.getTag();
		// Views without a ListItemView tag, such as the header, are still remembered but nothing
		// is toggled on them.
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

	/**
	 * A no-argument Handler binds to the looper of the thread that created the adapter, so the
	 * toasts and the initdata1 reload run there and not on the worker thread. The "value" extra is
	 * always "ok" and is only logged; success or failure is read from jsonString_expense.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String result = data.getString("value");
			Log.i("mylog", "请求结果为-->" + result);
			// A null reply means GetJsongDate threw, so it is reported as the network being
			// unavailable.
			if (jsonString_expense != null) {
				getData(jsonString_expense);
				if (msgStr == 1) {
					Toast.makeText(context, msgbox, Toast.LENGTH_SHORT).show();
					context.initdata1();// 删除成功后再刷新列表
				} else {
					Toast.makeText(context, msgbox, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
			}

		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// jsonString_expense is written before the message is sent, so handler reads the
				// finished reply.
				jsonString_expense = GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
				jsonString_expense = null;
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Builds the del_expenses request. The index is shifted down by one for the header:
	 * mLastPosition 3 sends msgList.get(2), while 0 (the header itself) falls back to
	 * msgList.get(0). A JSONException propagates to runnable, which catches it.
	 */
	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "del_expenses");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		if (mLastPosition == 0) {
			param.put("id", msgList.get(mLastPosition).getId());
		} else {
			param.put("id", msgList.get(mLastPosition - 1).getId());
		}
		String path = "https://api.example/tools/mobile_service.ashx";
		return HttpUtil.JsonPost(path, param);
	}

	/**
	 * If the reply is not valid JSON or lacks a field, msgStr and msgbox keep whatever values they
	 * held before.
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

}
