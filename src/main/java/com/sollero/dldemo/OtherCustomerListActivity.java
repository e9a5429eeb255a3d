/*
 * Shows a list of departments and, beside it, a paged list of the people in the chosen department.
 * The departments come from a "get_groups" request and the people from "get_users" requests. Each
 * request runs on its own thread (runnable, runnable1), stores the raw JSON in a field and
 * messages handler or handler1, which parse it on the main thread and rebuild the adapter.
 * newpersonlist is null while only one page is shown and otherwise collects every loaded page, x
 * marks an index in it used to pick the next startid, and flag holds back overlapping load-more
 * requests. onResume, a department click and pull-to-refresh all reset newpersonlist and x before
 * fetching.
 */
package com.sollero.dldemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.OtherDepartmentListAdapther;
import com.sollero.dldemo.adapter.OtherPersonAdapter;
import com.sollero.dldemo.dal.DepartmentModel;
import com.sollero.dldemo.dal.PersonModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.DepartmentService;
import com.sollero.dldemo.service.PersonService;
import com.sollero.dldemo.view.XListView;
import com.example.diling_sollero.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherCustomerListActivity extends Activity implements XListView.IXListViewListener
{
	ListView departmentlistview;
	XListView personlistview;
	String jsonString_department;
	String jsonString_person;
	int userid;
	String usertoken;
	List<DepartmentModel> departmentlist;
	/**
	 * Stays 0 until a department is clicked; GetJsongDate1 then sends group 1 instead.
	 */
	int currentGroupId;
	/**
	 * Id of the person at index x of newpersonlist, sent as startid for the next page.
	 */
	int startId;
	List<PersonModel> personlist;
	OtherDepartmentListAdapther departmentadapter;
	OtherPersonAdapter personadapter;
	ImageButton back;
	public DisplayImageOptions options;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	static int unusedCount;
	int unusedIndex;
	/**
	 * Static, so the last clicked department position is shared by every instance of this
	 * activity.
	 */
	public static int cur_pos;
	int x = 0;
	List<PersonModel> newpersonlist;

	/**
	 * Set true by onLoadMore while a page request is pending and cleared by handler1, so repeated
	 * load-more gestures are ignored meanwhile.
	 */
	boolean flag = false;

	private Handler mhandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.othercustomerlist);
		departmentlistview = (ListView) findViewById(R.id.departmentlistview);
		personlistview = (XListView) findViewById(R.id.personlistview);
		back = (ImageButton) findViewById(R.id.back);
		// Used only to delay the refresh and load-more work by 2000 ms on the main thread.
		mhandler = new Handler();
		personlistview.setXListViewListener(this);
		Intent intent = getIntent();
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		imageLoader.init(config);
		// The same placeholder image is shown while loading, for an empty URI and on failure;
		// images are drawn with corner radius 100 and cached in memory and on disc.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.img_touxiang).showImageForEmptyUri(R.drawable.img_touxiang).showImageOnFail(R.drawable.img_touxiang)
				.cacheInMemory().displayer(new RoundedBitmapDisplayer(100)).cacheOnDisc().build();
		// 单选
		departmentlistview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		departmentlistview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> v, View view, int position, long rowId)
			{
				// Choosing a department clears the paging state, so runnable1 requests that
				// group's first page (startid 0).
				currentGroupId = departmentlist.get(position).getId();
				cur_pos = position;
				departmentadapter.refreshData(departmentlist);
				newpersonlist = null;
				x = 0;
				new Thread(runnable1).start();
			}
		});
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				finish();
			}
		});
		personlistview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The adapter is backed by newpersonlist once a second page has been requested,
				// otherwise by personlist; the position is shifted by one, so position 1 opens
				// index 0.
				if (newpersonlist == null)
				{
					if (position <= personlist.size())
					{
						int personid = personlist.get(position - 1).getId();
						// 传递参数
						bundle.putInt("userid", userid);
						bundle.putString("usertoken", usertoken);
						bundle.putInt("id", personid);
						intent.putExtras(bundle);
						intent.setClass(OtherCustomerListActivity.this, StuffDetailActivity.class);
						startActivity(intent);
					}
				} else
				{
					if (position <= newpersonlist.size())
					{
						int personid = newpersonlist.get(position - 1).getId();
						bundle.putInt("userid", userid);
						bundle.putString("usertoken", usertoken);
						bundle.putInt("id", personid);
						intent.putExtras(bundle);
						intent.setClass(OtherCustomerListActivity.this, StuffDetailActivity.class);
						startActivity(intent);
					}
				}

			}

		});
	}

	/**
	 * json获取函数
	 * 
	 * @throws JSONException
	 */
	public String GetJsongDate() throws JSONException
	{
		JSONObject param = new JSONObject();
		param.put("action", "get_groups");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		// Always asks for the groups under parent 0.
		param.put("parentid", 0);
		String jsonString = HttpUtil.JsonPost("https://mobile.example/tools/mobile_service.ashx", param);
		return jsonString;

	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// 任何你需要对ui的操作都要放在这里
			if (jsonString_department != null)
			{
				getListData();
			}
		}
	};

	Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				// 获取json数据
				jsonString_department = GetJsongDate();
			} catch (Exception e)
			{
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
	 * 获取加载数据 一定要放在 访问网络那个线程后面 否则无法获取json数据
	 */
	public void getListData()
	{
		try
		{
			departmentlist = DepartmentService.getJSONlistshops(jsonString_department);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		if (departmentlist != null)
		{// 如果数据加载完成
			// 加载数据方法
			departmentadapter = new OtherDepartmentListAdapther(this, departmentlist, departmentlistview);
			departmentadapter.refreshData(departmentlist);
			departmentlistview.setAdapter(departmentadapter);

		} else
		{
			Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * json获取函数
	 * 
	 * @throws JSONException
	 */
	public String GetJsongDate1() throws JSONException
	{

		JSONObject param = new JSONObject();
		param.put("action", "get_users");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		// Group 0 means no department has been chosen yet, so group 1 is requested instead.
		if (currentGroupId == 0)
		{
			param.put("groupid", 1);
		} else
		{
			param.put("groupid", currentGroupId);
		}
		param.put("getcount", 10);
		// startid is the id of the last person already held. After the first page, newpersonlist
		// has 10 entries: x becomes 9, 9 < 10, so index 9 is used. For the next page, x becomes
		// 19, which is the last index once 20 entries are held.
		if (newpersonlist != null)
		{
			// 加载使用
			if (x == 0)
			{
				x = x + 9;
				if (x < newpersonlist.size())
				{
					x = newpersonlist.size() - 1;
					startId = newpersonlist.get(x).getId();
				}
			} else
			{
				x = x + 10;
				startId = newpersonlist.get(x).getId();
			}
			param.put("startid", startId);

		} else
		{
			// 刷新使用
			param.put("startid", 0);
		}

		String jsonString = HttpUtil.JsonPost("https://mobile.example/tools/mobile_service.ashx", param);
		return jsonString;

	}

	/**
	 * Clears flag after every reply, whether or not it could be parsed.
	 */
	Handler handler1 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// 任何你需要对ui的操作都要放在这里
			if (jsonString_person != null)
			{
				getListData1();
			}
			flag = false;
		}
	};

	/**
	 * 新开的线程访问网络 注意！！！
	 */
	Runnable runnable1 = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				// 获取json数据
				jsonString_person = GetJsongDate1();
			} catch (Exception e)
			{
				e.printStackTrace();
				// A null reply makes handler1 skip getListData1, so the list keeps what it already
				// shows.
				jsonString_person = null;
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler1.sendMessage(msg);
		}
	};

	/**
	 * 获取加载数据 一定要放在 访问网络那个线程后面 否则无法获取json数据
	 */
	public void getListData1()
	{

		// With paging active the new page is appended to the collected list; otherwise the parsed
		// page replaces the whole list.
		if (newpersonlist != null)
		{
			try
			{
				personlist = PersonService.getJSONlistshops(jsonString_person);
				// personlist always holds only the latest page, which moreinfos checks for size.
				newpersonlist.addAll(personlist);
				flag = false;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			if (newpersonlist != null)
			{// 如果数据加载完成
				// 加载数据方法
				personadapter = new OtherPersonAdapter(this, newpersonlist, personlistview);
				// 涉及到 加载更多
				personadapter.refreshData(newpersonlist);
				personlistview.setAdapter(personadapter);
			} else
			{
				Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
			}
		} else
		{
			try
			{
				personlist = PersonService.getJSONlistshops(jsonString_person);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			if (personlist != null)
			{// 如果数据加载完成
				// 加载数据方法
				personadapter = new OtherPersonAdapter(this, personlist, personlistview);
				personadapter.refreshData(personlist);
				personlistview.setAdapter(personadapter);
			} else
			{
				Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 检测网络状态
	 */
	@Override
	protected void onResume()
	{
		// 检测网络状态
		boolean networkState = NetworkDetector.detect(this);
		if (networkState == false)
		{
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else
		{
			// The two requests run in parallel; each writes its own field and replies to its own
			// handler, so either may finish first.
			new Thread(runnable).start();
			newpersonlist = null;
			x = 0;
			new Thread(runnable1).start();
		}

		super.onResume();
	}

	// 需要重新刷新

	public void initdata()
	{
		boolean networkState = NetworkDetector.detect(this);
		if (networkState == false)
		{

			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else
		{
			new Thread(runnable1).start();

		}
	}

	/**
	 * Another page is requested only when the latest page was full (10, the getcount sent). The
	 * first load-more copies that page into newpersonlist. Later ones also need x + 10 < size:
	 * with x = 9 and 20 held, 19 < 20, so the next page is requested.
	 */
	private void moreinfos()
	{
		// 注意阀值的边界条件

		if (personlist != null && personlist.size() >= 10)
		{
			if (newpersonlist == null)
			{
				newpersonlist = new ArrayList<PersonModel>();
				newpersonlist.addAll(personlist);
				initdata();
			} else
			{
				if (x + 10 < newpersonlist.size())
				{
					// 请求下一个十条记录的数据
					initdata();
				}
			}

		}
	}

	/**
	 * Stops both list indicators and sets the refresh-time label.
	 */
	private void onLoad()
	{
		personlistview.stopRefresh();
		personlistview.stopLoadMore();
		personlistview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh()
	{
		// After the delay the paging state is cleared and the first page of the current group is
		// fetched again.
		mhandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// 重新加载首页
				newpersonlist = null;
				onLoad();
				x = 0;
				initdata();

			}
		}, 2000);

	}

	@Override
	public void onLoadMore()
	{
		mhandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// flag为false的情况下处理 初始情况为false
				if (flag == false)
				{
					onLoad();
					moreinfos();
					if (newpersonlist != null)
					{
						// If moreinfos made no request (x + 10 > size), flag stays false.
						// Otherwise it is set true until handler1 answers. For example, x = 9 with
						// 20 entries gives 19, which is not greater than 20, so flag becomes true.
						if (x + 10 > newpersonlist.size())
						{
							flag = false;
						} else
						{
							flag = true;
						}
					}

					if (personadapter != null)
					{
						// Redraws the current adapter; newly fetched rows arrive later through
						// handler1.
						personadapter.notifyDataSetChanged();
					}

				}

			}
		}, 2000);

	}

}
