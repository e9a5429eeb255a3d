/*
 * Shows one customer contact's details and lets the user call its phone or mobile number. onResume
 * starts a worker thread running runnable, which posts a get_customer_links_details request for
 * the id taken from the launching intent and signals handler on the UI thread. handler then calls
 * getListData, which copies the first parsed record into the text views and loads its avatar
 * through the shared ImageLoader. Tapping the phone or mobile field opens a full-screen
 * confirmation PopupWindow kept in pw, and its OK button starts an ACTION_CALL intent.
 * AnimateFirstDisplayListener fades an image in only the first time each URI is shown.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.dal.CustomerPhoneInformationDetailModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.CustomerPhoneInformationDetailService;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerPhoneInformationDetailActivity extends BaseActivity {
	RelativeLayout mainlayout;
	Button canclebutton;
	Button okbutton;
	/**
	 * Contact id from the launching intent, sent as id in the request.
	 */
	int id;
	TextView true_name, linkmantelphone, linkmanfax, email, crs_title,
			department, sex, mobile, dialogtext;
	ImageButton back;
	ImageView imagebutton;
	List<CustomerPhoneInformationDetailModel> customerphoneinformationdetaillist;
	String jsonString_customer;

	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Prefix joined directly to the avatar path from the record to form the image URI.
	 */
	public String baseUrl = "http://media.example";
	PopupWindow pw = null;
	/**
	 * Created on the UI thread, so handleMessage runs there. It fills views only if the worker
	 * thread stored a response, and it always dismisses the progress dialog started in onCreate.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			if (jsonString_customer != null) {
				try {
					getListData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			stopProgressDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerphoneinformationdetail);
		startProgressDialog("正在加载中...");
		true_name = (TextView) findViewById(R.id.true_name);
		linkmantelphone = (TextView) findViewById(R.id.linkmantelphone);
		sex = (TextView) findViewById(R.id.sex);
		linkmanfax = (TextView) findViewById(R.id.linkmanfax);
		email = (TextView) findViewById(R.id.email);
		department = (TextView) findViewById(R.id.department);
		mobile = (TextView) findViewById(R.id.mobile);
		crs_title = (TextView) findViewById(R.id.crs_title);
		back = (ImageButton) findViewById(R.id.back);
		imagebutton = (ImageView) findViewById(R.id.imagebutton);
		mainlayout = (RelativeLayout) findViewById(R.id.mainlayout);
		// 接收数据
		Intent intent = this.getIntent();
		// getExtras must be non-null; the launching intent supplies userid, usertoken and id.
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		id = intent.getExtras().getInt("id");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		linkmantelphone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// matches() needs the whole text to be one or more digits, so the reluctant
				// quantifier makes no difference. For example, "12345" passes, while "010-1234"
				// (hyphen) and an empty field fail and show a toast.
				Pattern p = Pattern.compile("\\d+?");
				Matcher match = p.matcher(linkmantelphone.getText());
				if (match.matches()) {
					LayoutInflater inflater = LayoutInflater
							.from(CustomerPhoneInformationDetailActivity.this);
					final View textEntryView = inflater.inflate(
							R.layout.logoutdialog, null);
					canclebutton = (Button) textEntryView
							.findViewById(R.id.cancelbutton);
					okbutton = (Button) textEntryView
							.findViewById(R.id.okbutton);
					dialogtext = (TextView) textEntryView
							.findViewById(R.id.dialogtext);
					dialogtext.setText("确定要拨打该客户的电话吗？");
					okbutton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// ACTION_CALL places the call directly; it needs the CALL_PHONE
							// permission, and without it startActivity throws a SecurityException.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
											+ linkmantelphone.getText()));
							startActivity(intent);
							// Dismisses whatever popup pw refers to when the button is pressed,
							// which is the most recently created one.
							pw.dismiss();
						}
					});
					canclebutton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							pw.dismiss();
						}
					});
					// Both branches build a fresh popup from the newly inflated view and replace
					// pw. Focusable lets it take key events, and touches outside it are not
					// delivered as outside touches.
					if (pw == null) {

						pw = new PopupWindow(textEntryView,
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						pw.setFocusable(true);
						pw.setBackgroundDrawable(new BitmapDrawable());
						pw.setOutsideTouchable(false);

						pw.showAsDropDown(mainlayout);

					} else {
						pw = new PopupWindow(textEntryView,
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						pw.setFocusable(true);
						pw.setBackgroundDrawable(new BitmapDrawable());
						pw.setOutsideTouchable(false);
						pw.showAsDropDown(mainlayout);
					}
				} else {
					Toast.makeText(CustomerPhoneInformationDetailActivity.this,
							"号码不对", Toast.LENGTH_LONG).show();
				}
			}
		});
		mobile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same all-digits rule as for the phone field, applied to the mobile text.
				Pattern p = Pattern.compile("\\d+?");
				Matcher match = p.matcher(mobile.getText());
				if (match.matches()) {
					LayoutInflater inflater = LayoutInflater
							.from(CustomerPhoneInformationDetailActivity.this);
					final View textEntryView = inflater.inflate(
							R.layout.logoutdialog, null);
					canclebutton = (Button) textEntryView
							.findViewById(R.id.cancelbutton);
					okbutton = (Button) textEntryView
							.findViewById(R.id.okbutton);
					dialogtext = (TextView) textEntryView
							.findViewById(R.id.dialogtext);
					dialogtext.setText("确定要拨打该客户的电话吗？");
					okbutton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Dials the mobile text exactly as displayed, after confirmation.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + mobile.getText()));
							startActivity(intent);
							pw.dismiss();
						}
					});
					canclebutton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							pw.dismiss();
						}
					});
					// Same popup construction as for the phone field; pw always ends up holding
					// the popup just shown.
					if (pw == null) {

						pw = new PopupWindow(textEntryView,
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						pw.setFocusable(true);
						pw.setBackgroundDrawable(new BitmapDrawable());
						pw.setOutsideTouchable(false);

						pw.showAsDropDown(mainlayout);

					} else {
						pw = new PopupWindow(textEntryView,
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						pw.setFocusable(true);
						pw.setBackgroundDrawable(new BitmapDrawable());
						pw.setOutsideTouchable(false);
						pw.showAsDropDown(mainlayout);
					}
				} else {
					Toast.makeText(CustomerPhoneInformationDetailActivity.this,
							"号码不对", Toast.LENGTH_LONG).show();
				}
			}
		});
		// 初始化ImageLoader
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_touxiang)
				.showImageForEmptyUri(R.drawable.img_touxiang)
				.showImageOnFail(R.drawable.img_touxiang).cacheInMemory()
				.displayer(new RoundedBitmapDisplayer(100)).cacheOnDisc()
				.build();
	}

	/**
	 * Blocking HTTP post, called only from the worker thread in runnable.
	 */
	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "get_customer_links_details");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);

		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
	}

	/**
	 * Uses only element 0 of the parsed list. A null list shows a toast, but a non-null empty list
	 * throws IndexOutOfBoundsException at the first get(0). A parse exception is caught here,
	 * which leaves the list at its previous value.
	 */
	public void getListData() throws JSONException {

		try {
			customerphoneinformationdetaillist = CustomerPhoneInformationDetailService
					.getJSONlistshops(jsonString_customer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (customerphoneinformationdetaillist != null) {
			true_name.setText(customerphoneinformationdetaillist.get(0)
					.getTrue_name());
			linkmantelphone.setText(customerphoneinformationdetaillist.get(0)
					.getTelphone());
			sex.setText(customerphoneinformationdetaillist.get(0).getSex());
			linkmanfax.setText(customerphoneinformationdetaillist.get(0)
					.getFax());
			email.setText(customerphoneinformationdetaillist.get(0).getEmail());
			department.setText(customerphoneinformationdetaillist.get(0)
					.getDepartment());
			mobile.setText(customerphoneinformationdetaillist.get(0)
					.getMobile());
			crs_title.setText(customerphoneinformationdetaillist.get(0)
					.getCrs_title());
			// The avatar URI is baseUrl followed by the record's avatar path. animateFirstListener
			// decides whether the image fades in.
			imageLoader.displayImage(
					baseUrl
							+ customerphoneinformationdetaillist.get(0)
									.getAvatar(), imagebutton, options,
					animateFirstListener);
		} else {
			Toast.makeText(getApplicationContext(), "没有数据...",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs off the UI thread. On failure jsonString_customer keeps its previous value (null on the
	 * first run), so handler skips getListData. A message is always sent so that the dialog is
	 * closed.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 获取网络数据
			try {
				jsonString_customer = GetJsongDate();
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
	 * Each resume fetches the details again, so edits made elsewhere show up on return. When the
	 * network is unavailable, only a toast is shown and the dialog is closed.
	 */
	@Override
	protected void onResume() {
		// 判断网络连接是否可用
		boolean networkState = NetworkDetector.detect(CustomerPhoneInformationDetailActivity.this);
		if (networkState == false) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
			stopProgressDialog();
		} else {
			new Thread(runnable).start();

		}
		super.onResume();
	}

	/**
	 * Loading listener that fades an image in for 500 ms the first time its URI completes and
	 * shows it without animation afterwards.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every instance and outlives this activity. It only grows, and
		 * contains() scans it linearly. The synchronized wrapper serializes concurrent adds and
		 * lookups.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is ignored and not recorded, so a failed load can still fade in on a
			// later successful attempt.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
