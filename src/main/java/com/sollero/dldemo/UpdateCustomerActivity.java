/*
 * Loads one customer's details and main contact, lets the user edit them (including a new camera
 * photo and a province/city pick), and posts the edited record back. onCreate reads userid,
 * usertoken and id from the launching intent, then starts a worker thread that calls GetJsongDate
 * and hands the reply to handler, which fills the form through getListData on the main thread.
 * Submit validates the form and runs runnablePost, which builds the request in PostJsonDate;
 * handlerPost then reads msg/msgbox through getData. The worker threads and the handlers share
 * state only through the jsonString_customer and jsonString_updatecustomer fields.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.dal.CustomerModel;
import com.sollero.dldemo.dal.LinkmanModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.CustomerService;
import com.example.diling_sollero.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCustomerActivity extends BaseActivity {
	EditText crsname;
	EditText address;
	EditText telphone;
	EditText types;
	EditText fax;
	EditText website;
	EditText remarks;
	ImageButton back,photographtextbutton;
	TextView images,tv_title;
	Button submit;
	ImageView imview;
	private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	EditText linkman_name;
	EditText linkman_department;
	EditText linkman_mobile;
	EditText linkman_tel;
	EditText linkman_qq;
	EditText linkman_email;
	EditText sex;
	static TextView province;
	static TextView areaid;
	String jsonString_customer,jsonString_updatecustomer;
	RelativeLayout mainlayout;
	/**
	 * Result code parsed from the update reply by getData; handlerPost treats 1 as success and
	 * closes the screen.
	 */
	private int msgStr;
	String msgbox;
	RadioButton male, female;
	String photoPath,strImgPath,photoFileName;
	/**
	 * Set to 1 by letCamera once the camera has been launched; onCreate only starts the detail
	 * request while it is still 0.
	 */
	int cameraLaunched;
	Bitmap bitmap;
	int id;
	PopupWindow pw = null;
	/**
	 * Null until getListData parses the detail reply; only the first element of this list and of
	 * linkmanlist is ever read.
	 */
	List<CustomerModel> customerlist; 
	List<LinkmanModel> linkmanlist; 
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// Stays null when the request threw before assigning, so the form is left empty and
			// only the progress dialog is closed.
			if (jsonString_customer != null) {
				// 给模型层传递数据
				try {
					getListData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			stopProgressDialog();
		}
	};
	/**
	 * Runs on a background thread because HttpUtil.JsonPost blocks; it always posts to handler,
	 * even on failure, so the progress dialog started in onCreate is always dismissed.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 在这里进行 http request.网络请求相关操作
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
	@SuppressLint("HandlerLeak")
	Handler handlerPost = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// A null reply comes from runnablePost's catch block and shows the generic failure
			// toast; otherwise the server's msgbox is shown either way, and the screen only
			// finishes when msg is 1.
			if (jsonString_updatecustomer != null) {
				getData(jsonString_updatecustomer);
				if (msgStr == 1) {
					Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show(); 
					finish();
				}else{
					Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show(); 
			}
			stopProgressDialog();
		}
	};
	Runnable runnablePost = new Runnable() {
		@Override
		public void run() {
			// 在这里进行 http request.网络请求相关操作
			try {
				jsonString_updatecustomer = PostJsonDate();
			} catch (Exception e) {
				e.printStackTrace();
				// Cleared explicitly so a reply from an earlier submit is not mistaken for the
				// result of this one.
				jsonString_updatecustomer = null;
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handlerPost.sendMessage(msg);
		}
	};
	/**
	 * Wires up the views, reads the launch extras, resets the shared area picks and, if the
	 * network is up, starts the detail request while a progress dialog is shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置主屏幕
		setContentView(R.layout.update_customer);
		//获取控件ID
		back = (ImageButton) findViewById(R.id.back);
		submit = (Button) findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改客户信息");
		//弹出进度条对话框
		startProgressDialog("正在加载中...");
		
		//客户详情
		crsname = (EditText) findViewById(R.id.crsname);
		address = (EditText) findViewById(R.id.address);
		telphone = (EditText) findViewById(R.id.telphone);
		fax = (EditText) findViewById(R.id.fax);
		images = (TextView) findViewById(R.id.images);

		website = (EditText) findViewById(R.id.website);
		remarks = (EditText) findViewById(R.id.remarks);
		photographtextbutton = (ImageButton) findViewById(R.id.photographtextbutton);
		
		//联系人
		linkman_name = (EditText) findViewById(R.id.linkman_name);
		linkman_department = (EditText) findViewById(R.id.linkman_department);
		linkman_mobile = (EditText) findViewById(R.id.linkman_mobile);
		linkman_tel = (EditText) findViewById(R.id.linkman_tel);
		linkman_qq = (EditText) findViewById(R.id.linkman_qq);
		linkman_email = (EditText) findViewById(R.id.linkman_email);
		mainlayout = (RelativeLayout) findViewById(R.id.mainlayout);
		male = (RadioButton) findViewById(R.id.male);
		female = (RadioButton) findViewById(R.id.female);
		areaid = (TextView) findViewById(R.id.areaid);
		province = (TextView) findViewById(R.id.province);
		 
		//获取传过来的参数
		Intent intent = getIntent();
		// The launching intent must carry extras, and userid, usertoken and id are reused by both
		// requests.
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		id = intent.getExtras().getInt("id");
		// These static fields are written by the province and city pickers; zeroing them means "no
		// new pick yet", which PostJsonDate and the city click handler both rely on.
		ProvinceListActivity.updateCustomerProvinceId = CityListActivity.updateCustomerAreaId = 0;
		
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
			}
		}
		//判断网络状态
		boolean networkState = NetworkDetector.detect(this);
		// 如果网络不可用
		if (!networkState) {
			Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT)
					.show();
			stopProgressDialog();
		} else {
			if (cameraLaunched == 0) {
				// 如果能够网络，创建一个线程开启网络请求
				new Thread(runnable).start();
			}
		}
		//返回
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//提交
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are checked in order (name, phone, contact name, contact mobile); only
				// the first empty one is reported and nothing is sent.
				if (crsname.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写姓名",
							Toast.LENGTH_SHORT).show();
				} else if(telphone.getText().toString().equals("")){
						Toast.makeText(getApplicationContext(), "请填写手机",
								Toast.LENGTH_SHORT).show();
				}else if(linkman_name.getText().toString().equals("")){
							Toast.makeText(getApplicationContext(), "请填写主要联系人",
									Toast.LENGTH_SHORT).show();
				}else if(linkman_mobile.getText().toString().equals("")){
								Toast.makeText(getApplicationContext(), "请填写联系人手机",
										Toast.LENGTH_SHORT).show();
				}else{
					// 判断网络状态
					boolean networkState = NetworkDetector.detect(UpdateCustomerActivity.this);
					// 如果网络不可用
					if (!networkState) {
						// The dialog is closed again by handlerPost once the background post has
						// finished.
						Toast.makeText(getApplicationContext(), "当前网络不可用",
								Toast.LENGTH_SHORT).show();
					} else {
						// 如果能够网络，创建一个线程开启网络请求
						new Thread(runnablePost).start();
						startProgressDialog("正在加载中...");
					}
				}
			}
		});

		// 拍照
		photographtextbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				letCamera();
			}
		});

		// 查看图片信息
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		images.setClickable(true);
		images.setFocusable(true);
		images.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Details have not loaded yet, so there is no image URL to show.
				if (customerlist == null) {
					return;
				}
				// inflate custom layout and setup views
				// 弹出一个自定义布局的popupWindow窗口
				View textEntryView = LayoutInflater.from(
						UpdateCustomerActivity.this).inflate(
						R.layout.imageview, null);
				imview = (ImageView) textEntryView
						.findViewById(R.id.imview);
		        // A new window is built when none exists or the previous one was dismissed; the
		        // empty BitmapDrawable background is what lets the popup be dismissed by touch on
		        // older Android versions.
		        if (pw == null) {
		        	pw = new PopupWindow(textEntryView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		            pw.setFocusable(true);
		            pw.setBackgroundDrawable(new BitmapDrawable());
		            pw.setOutsideTouchable(false);
		            pw.showAsDropDown(mainlayout);
		        }else if(!pw.isShowing()){//如果是隐藏状态，就重新显示
		        	pw = new PopupWindow(textEntryView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		            pw.setFocusable(true);
		            pw.setBackgroundDrawable(new BitmapDrawable());
		            pw.setOutsideTouchable(false);
		            pw.showAsDropDown(mainlayout);
		        }
		      //加载网络图片
				String url = "http://images.example"+customerlist.get(0).getImg_url();
		        ImageLoader.getInstance().displayImage(url, imview);
			}
		});
		
		//修改省份区域弹出的窗口
		province.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("province", 7);
				intent.putExtras(bundle);
				intent.setClass(UpdateCustomerActivity.this, ProvinceListActivity.class);
				startActivity(intent);
			}
		});
		//修改城市区域
		areaid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("a", ProvinceListActivity.updateCustomerProvinceId);
				bundle.putInt("city", 7);
				intent.putExtras(bundle);
				intent.setClass(UpdateCustomerActivity.this, CityListActivity.class);
				// A city can only be picked after a province, because the city list is keyed by
				// the province id stored in ProvinceListActivity.updateCustomerProvinceId.
				if(ProvinceListActivity.updateCustomerProvinceId==0){
					Toast.makeText(getApplicationContext(), "请先选择省份",
							Toast.LENGTH_SHORT).show();
				}else{
					startActivity(intent);
				}
			}
		});
	}
	// 请求客户详情
	public String GetJsongDate() throws JSONException {
		// Builds the get_customer_details request from the session values and the customer id
		// taken from the intent, and returns the raw reply text.
		JSONObject param = new JSONObject();
		param.put("action", "get_customer_details");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		return HttpUtil.JsonPost("https://api.example/tools/mobile_service.ashx",param);
	}
	//设置界面数据方法
	public void getListData() throws JSONException {
		// Parse failures are only logged, leaving either list null; the form is filled only when
		// customerlist is non-null, and linkmanlist is then assumed to hold at least one entry.
		try {
			customerlist = CustomerService.getJSONlistshops2(jsonString_customer);
			linkmanlist = CustomerService.getJSONlistshops3(jsonString_customer);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (customerlist != null) {
			crsname.setText(customerlist.get(0).getTitle());
			telphone.setText(customerlist.get(0).getTelphone());
			fax.setText(customerlist.get(0).getFax());
			address.setText(customerlist.get(0).getAddress());
			String photo = customerlist.get(0).getImg_url();
			province.setText(customerlist.get(0).getArea_parent());
			areaid.setText(customerlist.get(0).getArea_name());
			// Only the file name after the last slash is displayed, e.g. "/upload/pic/a.jpg" shows
			// "a.jpg"; an empty URL leaves the label blank.
			if(photo.equals("")){
				images.setText("");
			}else{
				String newphoto = photo.substring(photo.lastIndexOf("/") + 1);
				images.setText(newphoto);
			}
			remarks.setText(customerlist.get(0).getRemarks());
			
			linkman_name.setText(linkmanlist.get(0).getTrue_name());
			linkman_department.setText(linkmanlist.get(0).getDepartment());
			linkman_mobile.setText(linkmanlist.get(0).getMobile());
			// The server can send the literal text "null" for a missing phone, which is shown as
			// an empty field instead.
			if(linkmanlist.get(0).getTelphone().equals("null")){
				linkman_tel.setText("");
			}else{
				linkman_tel.setText(linkmanlist.get(0).getTelphone());
			}
			linkman_qq.setText(linkmanlist.get(0).getQq());
			
			// Compared with the same male label that PostJsonDate sends; any other value,
			// including an empty one, selects female.
			if(linkmanlist.get(0).getSex().equals("男")){
				male.setChecked(true);
			}else{
				female.setChecked(true);
			}
			linkman_email.setText(linkmanlist.get(0).getEmail());
		}else{
			Toast.makeText(getApplicationContext(), "没有数据...",Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	/** 传值Json方法 **/
	public String PostJsonDate() throws JSONException {
		// Builds the edit_customer request from the current form, with one linkman object wrapped
		// in a JSON array, and returns the raw reply text; it reads customerlist, so the details
		// must have loaded first.
		JSONObject param = new JSONObject();
		JSONObject param1 = new JSONObject();
		JSONArray array = new JSONArray();
		param.put("action", "edit_customer");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("crsname", crsname.getText().toString());
		param.put("types", 0);
		// Zero means no city was picked on this screen, so the customer's existing area id is sent
		// back unchanged.
		if(CityListActivity.updateCustomerAreaId==0){
			param.put("areaid", customerlist.get(0).getAreaid());
		}else{
			param.put("areaid", CityListActivity.updateCustomerAreaId);
		}
		param.put("address", address.getText());
		param.put("telphone", telphone.getText());
		param.put("fax", fax.getText());
		// photoPath is set by letCamera and cleared when the capture is cancelled, so without a
		// new photo the stored image URL is sent back as is.
		if(photoPath==null){
			param.put("images", customerlist.get(0).getImg_url());
		}else{
			// The photo is read back from the file the camera wrote, recompressed as JPEG at
			// quality 20 and sent as Base64 text in the same field.
			String Base64Img = imgToBase64(photoPath, bitmap, ".jpeg");
			param.put("images", Base64Img);
		}
		param.put("remarks", remarks.getText());
		param.put("lat", "");
		param.put("lng", "");
		param.put("website", "");
		param.put("id", id);
		
		param1.put("true_name", linkman_name.getText());
		param1.put("email", linkman_email.getText());
		param1.put("usertoken", usertoken);
		param1.put("avatar", "");
		if (male.isChecked()) {
			param1.put("sex", "男");
		} else {
			param1.put("sex", "女");
		}
		param1.put("birthday", "");
		param1.put("address", "");
		param1.put("telphone", linkman_tel.getText());
		param1.put("qq", linkman_qq.getText());
		param1.put("mobile", linkman_mobile.getText());
		param1.put("department", linkman_department.getText());
		param1.put("is_lock", 0);
		param1.put("is_main", 0);
		param1.put("add_time", "");
		param1.put("id", id);

		// The server expects linkman as an array even though only one contact is edited here.
		array.put(param1);

		param.put("linkman", array);

		return HttpUtil.JsonPost("https://api.example/tools/mobile_service.ashx",param);
	}
	//返回字符串的消息
	public void getData(String json) {
		try {
			// Parse errors are only logged and leave msgStr and msgbox at their previous values.
			JSONObject param = new JSONObject(json);
			msgStr = param.getInt("msg");
			msgbox = param.getString("msgbox");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 调用摄像头,捕获图片
	@SuppressLint("SimpleDateFormat")
	protected void letCamera() {
		// The capture is written to a file under the external storage directory, named by the time
		// to the second, so the format "yyyyMMddHHmmss" gives a 14-digit name plus ".jpg".
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		strImgPath = Environment.getExternalStorageDirectory().toString()
				+ "/dlion/";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");// 日期精确到秒进行命名
		String fileName = dateFormat.format(new Date());
		fileName = fileName + ".jpg";
		File out = new File(strImgPath);
		if (!out.exists()) {
			out.mkdirs();
		}
		out = new File(strImgPath, fileName);
		photoFileName = fileName;
		// Recorded before the camera runs because EXTRA_OUTPUT makes the camera save straight to
		// this file instead of returning the image in the result intent.
		photoPath = strImgPath + fileName;
		Uri uri = Uri.fromFile(out);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		imageCaptureIntent.putExtra(
				MediaStore.EXTRA_VIDEO_QUALITY, 1);
				// Request code 1 is the case handled in onActivityResult.
				startActivityForResult(imageCaptureIntent, 1);
				cameraLaunched = 1;
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	      super.onActivityResult(requestCode, resultCode, data);  
	      switch (requestCode) {  
	      case 1:  
	         if(resultCode==RESULT_OK){
	        	 Toast.makeText(this, "拍摄成功", Toast.LENGTH_SHORT).show();
	        	 images.setText(photoFileName);
	         }else{
	        	 // Dropping the path makes PostJsonDate fall back to the existing image URL
	        	 // instead of reading a file that may not have been written.
	        	 photoPath = null;
	         }
	         break; 
	      }    
	} 
	
	@SuppressLint("InlinedApi")
	public static String imgToBase64(String imgPath, Bitmap bitmap,
			String imgFormat) {
		// When a path is given, the decoded file replaces the bitmap argument, so the passed
		// bitmap is only used when the path is null or empty.
		if (imgPath != null && imgPath.length() > 0) {
			bitmap = readBitmap(imgPath);
		}

		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			// Quality 20 trades image detail for a much smaller Base64 payload in the post.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 20, out);

			out.flush();
			out.close();

			byte[] imgBytes = out.toByteArray();
			// Base64.DEFAULT inserts line breaks into the output, which travel inside the JSON
			// string.
			return Base64.encodeToString(imgBytes, Base64.DEFAULT);
		} catch (Exception e) {
			return null;
		} finally {
			// Closing a ByteArrayOutputStream has no effect, so the second flush and close in
			// finally are harmless.
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static Bitmap readBitmap(String imgPath) {
		try {
			// decodeFile returns null rather than throwing when the file is missing or cannot be
			// decoded.
			return BitmapFactory.decodeFile(imgPath);
		} catch (Exception e) {
			return null;
		}
	}
	//加载网络图片方法
	public Bitmap returnBitMap(String url) {  
        // Opens a blocking HTTP connection, so it must be called off the main thread; it returns
        // null when the connection or decoding fails.
        URL myFileUrl = null;  
        Bitmap bitmap = null;  
 
        try {  
            myFileUrl = new URL(url);  
        } catch (MalformedURLException e) {  
            e.printStackTrace();  
        }  
 
        try {  
            HttpURLConnection conn = (HttpURLConnection) myFileUrl  
                    .openConnection();  
            conn.setDoInput(true);  
            conn.connect();  
            InputStream is = conn.getInputStream();  
            bitmap = BitmapFactory.decodeStream(is);  
            is.close();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        // decodeStream yields null for data that is not an image, so callers must check the
        // result.
        return bitmap;  
    }
}
