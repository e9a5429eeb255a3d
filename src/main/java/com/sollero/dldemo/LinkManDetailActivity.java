/*
 * Shows one contact of a customer. The same customer-details request as the customer screen is
 * sent, and the contact whose id matches linkmanid is parsed out. That contact's fields fill the
 * text views, and its avatar loads through Universal Image Loader with rounded corners and a
 * one-time fade-in. Work runs in order: onCreate binds views and reads the extras; onResume checks
 * the network and starts runnable; runnable stores the JSON and messages handler; handler calls
 * getListData on the UI thread. The change button opens UpdateLinkManActivity with the same ids,
 * and returning triggers onResume and a fresh fetch.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.dal.LinkmanModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.CustomerService;
import com.example.diling_sollero.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人的详情页面的查看页面
 */
public class LinkManDetailActivity extends BaseActivity {

	TextView sex, true_name, email, linkmantelphone, mobile, linkmanqq, address;
	ImageView imagebutton;
	List<LinkmanModel> linkmanlist;
	String jsonString_linkman;
	RelativeLayout mainlayout;
	TextView nick_name, qq;
	TextView department;

	/**
	 * Universal Image Loader's process-wide singleton, shared with any other screen that uses it.
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;
	/**
	 * Its record of shown URIs is static, so a fade-in already played for an avatar is not
	 * repeated on a new instance of this screen.
	 */
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * The avatar path from the response is joined to this value directly, with no separator added.
	 */
	public String baseUrl = "http://media.example";

	ImageButton back;
	TextView tv_title;
	Button okbutton, canclebutton;
	TextView dialogtext;
	PopupWindow pw = null;

	Button change;
	/**
	 * The customer id sent in the request; the response covers that customer, not a single
	 * contact.
	 */
	int id;// 客户id
	/**
	 * Picks which of the customer's contacts getListData shows.
	 */
	int linkmanid;// 联系人id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkmandetail);
		startProgressDialog("正在加载中...");
		sex = (TextView) findViewById(R.id.sex);
		true_name = (TextView) findViewById(R.id.true_name);
		email = (TextView) findViewById(R.id.email);
		linkmantelphone = (TextView) findViewById(R.id.linkmantelphone);
		mobile = (TextView) findViewById(R.id.mobile);
		linkmanqq = (TextView) findViewById(R.id.linkmanqq);
		address = (TextView) findViewById(R.id.address);
		department = (TextView) findViewById(R.id.department);
		imagebutton = (ImageView) findViewById(R.id.imagebutton);
		mainlayout = (RelativeLayout) findViewById(R.id.mainlayout);

		Intent intent = getIntent();
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		id = intent.getExtras().getInt("id");
		linkmanid=intent.getExtras().getInt("linkmanid");
		change = (Button) findViewById(R.id.change);
		// Visible in the layout only after this call; the edit button is shown on this screen.
		change.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("联系人详情");

		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinkManDetailActivity.this.finish();

			}
		});
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				// Passes the same customer id, contact id and credentials on, so the edit screen
				// can load the same contact.
				bundle.putInt("id", id);// customerid
				bundle.putInt("userid", userid);
				bundle.putInt("linkmanid", linkmanid);// 联系人id
				bundle.putString("usertoken", usertoken);

				intent.putExtras(bundle);
				intent.setClass(LinkManDetailActivity.this,
						UpdateLinkManActivity.class);
				startActivity(intent);

			}
		});

		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// The stub, empty-URI and failure cases all show img_touxiang; bitmaps are cached in
		// memory and on disk; RoundedBitmapDisplayer gets a corner radius of 100 px.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_touxiang)
				.showImageForEmptyUri(R.drawable.img_touxiang)
				.showImageOnFail(R.drawable.img_touxiang).cacheInMemory()
				.displayer(new RoundedBitmapDisplayer(100)).cacheOnDisc()
				.build();// 设置图片成圆角

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// Null means the request threw, and only the dialog is dismissed.
			if (jsonString_linkman != null) {
				getListData();
			}
			// 请求结束,隐藏progressbar

			stopProgressDialog();
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 在这里进行 http request.网络请求相关操作
			try {
				// Runs off the UI thread; errors are only printed and leave the field unchanged.
				jsonString_linkman = GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			// Always sent, so the handler always stops the dialog, even when the request fails.
			handler.sendMessage(msg);
		}
	};

	// 定义http请求的方法
		public String GetJsongDate() throws JSONException {
		
			//联系人详情的json使用与客户详情一样
			String serverUrl = "https://service.example/tools/mobile_service.ashx";
			
			JSONObject param = new JSONObject();
			// The customer-details action also returns the customer's contacts; getJSONlistshops4
			// picks the one matching linkmanid.
			param.put("action", "get_customer_details");
			param.put("userid", userid);
			param.put("usertoken", usertoken);
			param.put("id", id);// 客户id

			return HttpUtil.JsonPost(serverUrl, param);

			
		}

		/*
		 * 处理json.数据文件
		 */
		public void getListData() {
			try {
				// Filtering by linkmanid takes place in the parser, so the result is expected to
				// hold the chosen contact.
				linkmanlist = CustomerService.getJSONlistshops4(
						jsonString_linkman, linkmanid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (linkmanlist != null) {

				// Only the first element of the parsed list is shown.
				sex.setText(linkmanlist.get(0).getSex());
				true_name.setText(linkmanlist.get(0).getTrue_name());
				email.setText(linkmanlist.get(0).getEmail());
				linkmantelphone.setText(linkmanlist.get(0).getMobile());
				mobile.setText(linkmanlist.get(0).getTelphone());
				linkmanqq.setText(linkmanlist.get(0).getQq());

				department.setText(linkmanlist.get(0).getDepartment());

				// 用于加载图片使用
				imageLoader.displayImage(
						baseUrl + linkmanlist.get(0).getAvatar(), imagebutton,
						options, animateFirstListener);
			} else {
				Toast.makeText(getApplicationContext(), "没有数据...",
						Toast.LENGTH_SHORT).show();
			}
		}

	@Override
	protected void onResume() {// 开线程执行http请求
		// Checked before any thread starts; with no network the dialog is dismissed and the fields
		// stay empty.
		boolean networkState = NetworkDetector
				.detect(LinkManDetailActivity.this);

		if (networkState == false) {

			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
			stopProgressDialog();

		} else {

			new Thread(runnable).start();
		}
		// Called after the fetch starts, so the request also runs on every return from the edit
		// screen.
		super.onResume();
	}

	/*
	 * 图片首次显示时淡入
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Keyed by full image URI and guarded by a synchronized wrapper, since every listener
		 * instance shares it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap means nothing was shown, so the URI is not recorded and a later
			// success can still fade in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				// For example, the first success for a URI animates over 500 ms and records it; a
				// later load of that URI appears without animation.
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
