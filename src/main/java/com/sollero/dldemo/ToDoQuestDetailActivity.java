/*
 * Shows the details of one to-do inspection task and lets the user send back a result, a photo and
 * a summary. onResume starts a worker thread running runnable, which posts the detail request and
 * stores the raw reply in jsonString_quest. The main-thread handler then parses that reply with
 * getListData and fills the text views. The camera button saves a capture to a timestamped file,
 * and onActivityResult shows its name. Submit checks the inputs, then submitRunnable posts the
 * update and submitHandler reads msg and msgbox from the reply, reusing the same jsonString_quest
 * field.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.ToDoQuestAdapter;
import com.sollero.dldemo.dal.QuestModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.QuestService;
import com.example.diling_sollero.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡检活动的待办任务详细界面
 */
public class ToDoQuestDetailActivity extends BaseActivity {
	TextView username;
	TextView questenddate;
	TextView priority;
	TextView remarks;
	/**
	 * Raw JSON reply from the last request; both the load flow and the submit flow write this same
	 * field from their worker threads.
	 */
	String jsonString_quest;
	List<QuestModel> questlist;
	ToDoQuestAdapter questadapter;
	ImageButton back;
	String msgbox;
	String imagesBase64;
	Bitmap bitmap;
	RelativeLayout stylebutton;
	ImageButton camera;
	Button submit;
	int id;
	int viewMode;
	String photoFileName;
	TextView phototext;
	/**
	 * Value of "msg" from the submit reply; 1 closes the screen after the toast, any other value
	 * keeps it open.
	 */
	private int msgStr;
	EditText content;
	/**
	 * Directory plus file name of the last started capture; a non-null value makes the submit
	 * request include a Base64 image.
	 */
	String strImgPath;
	/**
	 * Static, so the one field is shared by all instances of this activity; submit treats empty
	 * text here as no result chosen.
	 */
	public static TextView styletext;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// Skips parsing when the request threw before returning a reply, so the views keep
			// their current text.
			if (jsonString_quest != null){
				getListData();
			}
			stopProgressDialog();
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler submitHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// submitRunnable resets this to null on any exception, so a failed post shows the
			// network toast instead of a stale reply.
			if (jsonString_quest != null){
				getData(jsonString_quest);
				if (msgStr == 1){
					Toast.makeText(getApplicationContext(),msgbox, Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(getApplicationContext(),msgbox, Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), "当前网络不可用",Toast.LENGTH_SHORT).show();
			}
			stopProgressDialog();
		}
	};
	
	Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				jsonString_quest = GetJsongDate();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// The worker cannot touch views, so it posts a message and the handler does the
			// parsing and view updates on the main thread.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	
	Runnable submitRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				jsonString_quest = GetJsongSubmitDate();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				jsonString_quest = null;
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			submitHandler.sendMessage(msg);
		}
	};
	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.todoquestdetail);
		// This dialog is closed by handler after loading, or directly in onResume when there is no
		// network.
		startProgressDialog("正在加载中...");
		
		questenddate = (TextView) findViewById(R.id.questenddate);
		priority = (TextView) findViewById(R.id.priority);
		remarks = (TextView) findViewById(R.id.remarks);
		stylebutton = (RelativeLayout) findViewById(R.id.stylebutton);
		styletext = (TextView) findViewById(R.id.styletext);
		camera = (ImageButton) findViewById(R.id.camera);
		phototext = (TextView) findViewById(R.id.phototext);
		submit = (Button) findViewById(R.id.submit);
		content = (EditText) findViewById(R.id.content);
		back = (ImageButton) findViewById(R.id.back);
		username = (TextView) findViewById(R.id.username);
		Intent intent = getIntent();
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		id = intent.getExtras().getInt("id");
		// Bundle.getInt yields 0 for a missing key, so without the "aa" extra the screen stays
		// editable; only 1 makes it read-only.
		viewMode = intent.getExtras().getInt("aa");
		
		// 只读模式：隐藏提交和拍照，禁止编辑
		if (viewMode == 1){
			submit.setVisibility(View.GONE);
			stylebutton.setEnabled(false);
			camera.setVisibility(View.GONE);
			content.setEnabled(false);
		}
		
		//点击选择处理结果
			stylebutton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("userid", userid);
					bundle.putString("usertoken", usertoken);
					intent.putExtras(bundle);
					intent.setClass(ToDoQuestDetailActivity.this,ResultListActivity.class);
					ToDoQuestDetailActivity.this.startActivity(intent);
				}
			});
		
		// 返回
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		// 点击相机按键
		camera.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				letCamera();
			}
		});

		//点击上传任务事件
		submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Inputs are checked in order result, photo, summary, and only the first missing
				// one is reported.
				if (styletext.getText().equals("")){
					Toast.makeText(getApplicationContext(),"请选择处理结果", Toast.LENGTH_SHORT).show();
				}else if(phototext.getText().equals("")){
					Toast.makeText(getApplicationContext(),"请拍照", Toast.LENGTH_SHORT).show();
				}else if(content.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(),"请填写总结", Toast.LENGTH_SHORT).show();
				}else
				{
					boolean networkState = NetworkDetector.detect(ToDoQuestDetailActivity.this);
					if (networkState == false)
					{
						Toast.makeText(getApplicationContext(), "当前网络不可用",Toast.LENGTH_SHORT).show();
					}else{
						// The dialog is shown after the thread starts; submitHandler closes it
						// when the reply is handled.
						new Thread(submitRunnable).start();//调用json
						startProgressDialog("正在加载中...");
					}
				}
			}
		});
		
	}
	// 获取任务详细的json实体
	public String GetJsongDate() throws JSONException
	{
		JSONObject param = new JSONObject();
		param.put("action", "get_tasks_details");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx",param);
	}
	
	// 上传巡检任务详细界面的json实体
	public String GetJsongSubmitDate() throws JSONException
	{
		JSONObject param = new JSONObject();
		param.put("action", "update_tasks");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		// The status comes from a static field of ResultListActivity rather than from styletext.
		param.put("status", ResultListActivity.selectedStatus);
		if (strImgPath == null){
			param.put("images", "");
		}else{
			// Reads the saved file back from strImgPath, so the bitmap field passed here is
			// replaced whenever the path is non-empty.
			imagesBase64= imgToBase64(strImgPath, bitmap, ".jpeg");
			param.put("images", imagesBase64);
		}
		// content.getText() is an Editable, so JSONObject stores the object itself and serialises
		// it through its toString.
		param.put("summary", content.getText());
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx",param);
	}
	
	//任务详细的json解析数据
	public void getListData()
	{
		try
		{
			 questlist = QuestService.getJSONlistshops2(jsonString_quest);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// 适配列表数据
		if (questlist!=null){// 非空判断
			// Only the first entry of the parsed list is shown on this screen.
			username.setText(questlist.get(0).getTransactor_name());
			questenddate.setText(questlist.get(0).getEnd_date());
			// Priority 0, 1 and 2 become low, middle and high; any other value leaves the text as
			// it was.
			if (questlist.get(0).getPriority()==0){
				priority.setText("低");
			}
			if (questlist.get(0).getPriority()==1){
				priority.setText("中");
			}
			if (questlist.get(0).getPriority()==2){
				priority.setText("高");
			}
			remarks.setText(questlist.get(0).getRemarks());
		}else{
			Toast.makeText(getApplicationContext(), "没有数据...",Toast.LENGTH_SHORT).show();
		}
	}

	public void getData(String json)
	{
		JSONObject param;
		try
		{
			param = new JSONObject(json);
			// If the reply lacks "msg" or "msgbox", the JSONException leaves both fields at their
			// previous values.
			msgStr = param.getInt("msg");
			msgbox = param.getString("msgbox");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@SuppressLint("SimpleDateFormat")
	protected void letCamera()
	{

		Intent imageCaptureIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

		// The path is built in two steps: the directory is created first, then the file name is
		// appended, giving for example <external storage>/dlion/ followed by a 14-digit timestamp
		// and ".jpeg".
		strImgPath = Environment.getExternalStorageDirectory().toString()
				 + "/dlion/";
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		String fileName = dateFormat.format(new Date()) + ".jpeg";
		//拍摄的相片保存
		File out = new File(strImgPath);
		if (!out.exists())
		{
			out.mkdirs();
		}
		out = new File(strImgPath, fileName);
		//提示拍摄成功的名字
		photoFileName = fileName;
		strImgPath += fileName;
		Uri uri = Uri.fromFile(out);
		// EXTRA_OUTPUT makes the camera write the full picture to this file instead of returning a
		// thumbnail in the result intent.
		imageCaptureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
		imageCaptureIntent.putExtra(
				android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);
		// Request code 1 matches the only case handled in onActivityResult.
		startActivityForResult(imageCaptureIntent, 1);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case 1:
			if (resultCode == RESULT_OK)
			{
				Toast.makeText(this, "拍摄成功", Toast.LENGTH_SHORT).show();
				phototext.setText(photoFileName);
			}
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("InlinedApi")
	public static String imgToBase64(String imgPath, Bitmap bitmap,String imgFormat)
	{

		if(imgPath != null && imgPath.length() > 0)
		{
			// The bitmap argument is used only when no path is given; otherwise the file is
			// decoded again from disk.
			bitmap = readBitmap(imgPath);
		}

		ByteArrayOutputStream out = null;
		try
		{
			out = new ByteArrayOutputStream();
			// JPEG at quality 20 out of 100 keeps the Base64 payload small; the imgFormat argument
			// does not affect the format.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 20, out);

			out.flush();
			out.close();

			byte[] imgBytes = out.toByteArray();
			return Base64.encodeToString(imgBytes, Base64.DEFAULT);
		}
		catch(Exception e)
		{
			// Any failure, including a null bitmap when decoding returned nothing, makes this
			// method return null.
			return null;

		}
		finally
		{
			try
			{
				out.flush();
				out.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private static Bitmap readBitmap(String imgPath)
	{
		Bitmap bitmap = null;
		try
		{
			// BitmapFactory.decodeFile returns null when the file cannot be decoded, and that null
			// is passed on to the caller.
			bitmap = BitmapFactory.decodeFile(imgPath);
		}
		catch(Exception e)
		{

		}
		return bitmap;
	}
	
	
	@Override
	protected void onResume()
	{
		// 每次实现该界面都要调用json方法
		//判断是否有网
		boolean networkState = NetworkDetector.detect(this);
		if (networkState == false)
		{
			Toast.makeText(getApplicationContext(), "当前网络不可用",Toast.LENGTH_SHORT).show();
			stopProgressDialog();
		}else{
			new Thread(runnable).start();//调用json
		}
		super.onResume();
	}

}
