/*
 * Shows one person's details, fetched from the mobile service, and lets the user call that
 * person's phone or mobile number. onCreate binds the views and reads the caller's extras, then
 * onResume starts `runnable` on a background thread. That thread posts the get_user_details
 * request and stores the raw response in `jsonString_stuff`, then messages `handler` on the main
 * thread. The handler closes the progress dialog and calls getListData, which fills the views and
 * avatar from the first parsed person. The `userid` and `usertoken` values it sends are fields
 * inherited from BaseActivity.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.OtherPersonAdapter;
import com.sollero.dldemo.dal.PersonModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.PersonService;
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

public class StuffDetailActivity extends BaseActivity {
	ImageButton back;
	TextView true_name;
	TextView telphone;
	TextView sex;
	TextView email;
	TextView group;
	TextView QQ;
	TextView mobile;
	TextView birthday;
	OtherPersonAdapter otherpersonadapter;
	/**
	 * Raw response, written by the background thread and read by the handler on the main thread;
	 * it stays null if the request threw.
	 */
	String jsonString_stuff;
	List<PersonModel> personlist;
	ImageView iv_Avatar;
	TextView address;
	public DisplayImageOptions options;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Prefix to which each person's avatar path is appended to form the image URL.
	 */
	public String baseUrl = "http://assets.example";
	RelativeLayout mainlayout;
	/**
	 * The most recently built call-confirmation popup; both dialog buttons dismiss whatever this
	 * field points to when they are clicked.
	 */
	PopupWindow pw = null;
	Button canclebutton;
	Button okbutton;
	TextView dialogtext;
	/**
	 * Which person's details to request, taken from the intent extra "id".
	 */
	int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 
		setContentView(R.layout.stufflist);
		// The dialog opened here is closed only by the handler or by onResume when there is no
		// network.
		startProgressDialog("正在加载中...");
		back = (ImageButton) findViewById(R.id.back);
		true_name = (TextView) findViewById(R.id.true_name);
		telphone = (TextView) findViewById(R.id.telphone);
		sex = (TextView) findViewById(R.id.sex);
		email = (TextView) findViewById(R.id.email);
		group = (TextView) findViewById(R.id.group);
		QQ = (TextView) findViewById(R.id.QQ);
		mobile = (TextView) findViewById(R.id.mobile);
		birthday = (TextView) findViewById(R.id.birthday);
		mainlayout = (RelativeLayout) findViewById(R.id.mainlayout);
		iv_Avatar = (ImageView) findViewById(R.id.iv_Avatar);
		Intent intent = getIntent();
		// The caller must supply the extras "userid", "usertoken" and "id"; all three are sent
		// with the details request.
		userid  = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		id = intent.getExtras().getInt("id");
		// The loader is a process-wide singleton and must be initialised before getListData calls
		// displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// One placeholder serves while loading, for an empty URI and on failure; loaded bitmaps
		// are drawn with rounded corners of radius 100 and cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.img_touxiang).showImageForEmptyUri(R.drawable.img_touxiang)
		.showImageOnFail(R.drawable.img_touxiang).cacheInMemory().displayer(new RoundedBitmapDisplayer(100)).cacheOnDisc().build();
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		telphone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// matches() requires the whole text to be digits, so "13800001111" opens the
				// dialog while "010-1234" or empty text shows the toast; the reluctant quantifier
				// does not change that result.
				Pattern p = Pattern.compile("\\d+?");  
		       Matcher match=p.matcher(telphone.getText());  
		       if (match.matches()==true)  
		       {   
		    	   LayoutInflater factory = LayoutInflater
						.from(StuffDetailActivity.this);
				final View textEntryView = factory.inflate(
						R.layout.logoutdialog, null);
				canclebutton = (Button) textEntryView.findViewById(R.id.cancelbutton);
				okbutton = (Button) textEntryView.findViewById(R.id.okbutton);
				dialogtext = (TextView) textEntryView.findViewById(R.id.dialogtext);
				dialogtext.setText("确定要拨打该客户的电话吗？");
				okbutton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// The number is read from the view at the moment of the click, not when
						// the dialog was built.
						Intent callIntent = new Intent(Intent.ACTION_CALL,  
							                   Uri.parse("tel:"+telphone.getText())); 
							               startActivity(callIntent);
											pw.dismiss();

					}

					
				});
				canclebutton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						pw.dismiss();

					}
				});
				// Both branches build a fresh full-screen, focusable popup from the newly inflated
				// view, so every valid tap replaces `pw`.
				if (pw == null) {
					pw = new PopupWindow(textEntryView, LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					pw.setFocusable(true);

					pw.setBackgroundDrawable(new BitmapDrawable());
					pw.setOutsideTouchable(false);
					// The popup is anchored to the root layout, and because it is MATCH_PARENT it
					// covers the screen.
					pw.showAsDropDown(mainlayout);
				} else {
					pw = new PopupWindow(textEntryView, LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					pw.setFocusable(true);

					pw.setBackgroundDrawable(new BitmapDrawable());
					pw.setOutsideTouchable(false);
					pw.showAsDropDown(mainlayout);
				}
		       }  
		       else   
		       {   
		    	   Toast.makeText(StuffDetailActivity.this, "号码不对", Toast.LENGTH_LONG).show();
		       }


				
				
			}
		});

		// Same digits check and confirmation flow as the phone field, dialling the mobile number
		// instead.
		mobile.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Pattern p = Pattern.compile("\\d+?");  
		       Matcher match=p.matcher(mobile.getText());  
		       if (match.matches()==true)  
		       {   
		    	   LayoutInflater factory = LayoutInflater
						.from(StuffDetailActivity.this);
				final View textEntryView = factory.inflate(
						R.layout.logoutdialog, null);
				canclebutton = (Button) textEntryView.findViewById(R.id.cancelbutton);
				okbutton = (Button) textEntryView.findViewById(R.id.okbutton);
				
				dialogtext = (TextView) textEntryView.findViewById(R.id.dialogtext);
				dialogtext.setText("确定要拨打该客户的电话吗？");
				
				okbutton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent callIntent = new Intent(Intent.ACTION_CALL, 
			                   Uri.parse("tel:"+mobile.getText())); 
			               startActivity(callIntent); 
						pw.dismiss();

					}

					
				});
				canclebutton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						pw.dismiss();

					}
				});
				if (pw == null) {
					pw = new PopupWindow(textEntryView, LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					pw.setFocusable(true);

					pw.setBackgroundDrawable(new BitmapDrawable());
					pw.setOutsideTouchable(false);
					pw.showAsDropDown(mainlayout);
				} else {
					pw = new PopupWindow(textEntryView, LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					pw.setFocusable(true);

					pw.setBackgroundDrawable(new BitmapDrawable());
					pw.setOutsideTouchable(false);
					pw.showAsDropDown(mainlayout);
				}
		       }  
		       else   
		       {   
		    	   Toast.makeText(StuffDetailActivity.this, "号码不对", Toast.LENGTH_LONG).show();
		       }


			}
		});
	}

	/**
	 * Blocking network call, made only from `runnable` so it stays off the main thread; returns
	 * the raw JSON text.
	 */
	public String GetJsongDate() throws JSONException { 
		JSONObject param = new JSONObject();
		param.put("action", "get_user_details");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		String jsongDate = HttpUtil.JsonPost(
				"https://api.example/tools/mobile_service.ashx", param);
		return jsongDate;
	}
	/**
	 * Created during field initialisation on the main thread, so its messages run on the UI thread
	 * where views may be changed.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			// The "ok" value is only logged; whether data arrived is decided by
			// `jsonString_stuff`, not by the message.
			String value = b.getString("value");
			Log.i("mylog", "请求结果为-->" + value);
			// 更新界面
			stopProgressDialog();
			if (jsonString_stuff != null) {
				getListData();
			}

		}

	};
	/**
	 * Exceptions are caught and logged and the message is still sent, so the progress dialog
	 * closes even when the request fails.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// 在这里进行 http request.网络请求相关操作
			try {
				jsonString_stuff = GetJsongDate();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Message msg = new Message();
			Bundle b = new Bundle();// 存放数据
			b.putString("value", "ok");
			msg.setData(b);
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * Parses the response with getJSONlistshops2 and shows only the first person in the list; if
	 * parsing throws, `personlist` keeps its old value, which is null on the first load, and the
	 * "no data" toast appears.
	 */
	public void getListData() {

		try {
			personlist = PersonService
					.getJSONlistshops2(jsonString_stuff);
			
		} catch (Exception ex2) {
			ex2.printStackTrace();
		}
		if (personlist != null) {
				true_name.setText(personlist.get(0).getNick_name());	
				telphone.setText(personlist.get(0).getTelephone());	
				sex.setText(personlist.get(0).getSex());	
				email.setText(personlist.get(0).getEmail());	
				group.setText(personlist.get(0).getGroup());	
				mobile.setText(personlist.get(0).getMobile());
				birthday.setText(personlist.get(0).getBirthday());
			
			imageLoader.displayImage(baseUrl+ personlist.get(0).getAvatar(),
						iv_Avatar, options, animateFirstListener);
		}
			
			
		
		else {
			Toast.makeText(getApplicationContext(), "没有数据...",
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Fades an image in only the first time its URI is displayed in this process.
	 */
	private static class AnimateFirstDisplayListener extends
	SimpleImageLoadingListener {

/**
 * Static, so it is shared by every instance and outlives the activity; the synchronized wrapper
 * serialises each contains and add call, and the list grows by one entry per distinct URI.
 */
static final List<String> displayedImages = Collections
		.synchronizedList(new LinkedList<String>());

@Override
public void onLoadingComplete(String imageUri, View view,
		Bitmap loadedImage) {
	if (loadedImage != null) {
		ImageView imageView = (ImageView) view;
		boolean firstDisplay = !displayedImages.contains(imageUri);
		if (firstDisplay) {
			// A 500 ms fade on the first load; later loads of the same URI appear without
			// animation.
			FadeInBitmapDisplayer.animate(imageView, 500);
			displayedImages.add(imageUri);
		}
	}
}
}
	/**
	 * Runs on every resume, so the details are fetched again each time the screen returns; when
	 * offline it skips the request and closes the dialog opened in onCreate.
	 */
	@Override
	protected void onResume() {
		// 此处进行网络连接状态判断
		boolean isNetConnect = NetworkDetector.detect(this);
		// 如果网络不可用
		if (!isNetConnect) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
			stopProgressDialog();
		} else {
			new Thread(runnable).start();
		}

		super.onResume();
	}
}
