/*
 * Shows a form for adding a contact to an existing customer, whose id comes in the launching
 * intent, and posts it as JSON to the mobile service off the main thread. Submit checks the
 * required fields and the network, then starts runnable. Runnable calls addLinkman and passes the
 * reply to handler through jsonString_add. An optional photo taken through letCamera is sent
 * Base64-encoded as the avatar. handler parses the reply with getData, shows the server's message
 * and finishes the activity when msg is 1.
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
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.example.diling_sollero.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AddLinkManActivity extends BaseActivity{
	//新增参数定义
	ImageButton back,photographtextbutton;
	Button submit;
	TextView  avatar;
	EditText true_name,email,sex,address,fax,department,mobile,qq,telphone;
	/**
	 * Customer id from the launching intent; addLinkman sends it as customerid to attach the new
	 * contact to that customer.
	 */
	int id;
	String jsonString_add;
    private int msgStr;
    String msgbox;
    String photoFileName;  	
	String strImgPath;
	String imageBase64;
	Bitmap bitmap;
	RadioButton male,female;	  
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addlinkman);
        true_name=(EditText) this.findViewById(R.id.true_name);
        email=(EditText) this.findViewById(R.id.email);
        sex=(EditText) this.findViewById(R.id.sex);
        address=(EditText) this.findViewById(R.id.address);
        fax=(EditText) this.findViewById(R.id.fax);
        avatar=(TextView) this.findViewById(R.id.avatar);
        qq=(EditText) this.findViewById(R.id.qq);
        department=(EditText) this.findViewById(R.id.department);
        submit=(Button) this.findViewById(R.id.submit);
        mobile=(EditText) this.findViewById(R.id.mobile);
        telphone=(EditText) this.findViewById(R.id.telphone);
        photographtextbutton=(ImageButton) this.findViewById(R.id.photographtextbutton);
        back=(ImageButton) this.findViewById(R.id.back);
        male=(RadioButton) this.findViewById(R.id.male);
        female=(RadioButton) this.findViewById(R.id.female);
        male.setChecked(true);
        Intent intent=getIntent();
        userid=intent.getExtras().getInt("userid");
        usertoken=intent.getExtras().getString("usertoken");
        // Read together with userid and usertoken; all three extras must be present, because
        // getExtras() is used directly.
        id=intent.getExtras().getInt("id");
        back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        submit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) { 
				// The name is checked before telphone. Mobile is sent but not required.
				if(true_name.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), "请填写联系人姓名", Toast.LENGTH_SHORT).show();
				}else if(telphone.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), "请填写手机号", Toast.LENGTH_SHORT).show();
				}else{
					boolean networkState=NetworkDetector.detect(AddLinkManActivity.this);
					if(networkState==false){
						Toast.makeText(getApplicationContext(),"当前网络不可用", Toast.LENGTH_SHORT).show();
					}
					else{
						new Thread(runnable).start();
						startProgressDialog("正在加载中...");//调用显示进度对话框
					}

				}
			}
		});
        photographtextbutton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				letCamera();
				
			}
		});
  
    }  
	/**
	 * 提交联系人信息的线程
	 */
	Runnable runnable=new Runnable() {		
		@Override
		public void run() {
			try {
				jsonString_add = addLinkman();
    				} catch (Exception e) {
    			    e.printStackTrace();
    			    // Clearing the reply on failure makes handler show the failure toast instead
    			    // of reusing an earlier reply.
    			    jsonString_add = null;
    			}				
			// Signals completion only. The reply is already stored in jsonString_add before the
			// message is sent.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);							
		}
	};
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String test=msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + test);
			// A reply of 1 in msg shows the server text and closes the screen. Any other value
			// shows the text and keeps the form open; a null reply shows a generic failure.
			if(jsonString_add != null)
			{
				getData(jsonString_add);
				if(msgStr==1){
					   Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show();
					   AddLinkManActivity.this.finish();//结束当前正在显示的活动界面
                }else{
               	   Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show();
			}		
			}
			else 
			{
				Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
			}
			AddLinkManActivity.this.stopProgressDialog();				
		}
	};
	
	
	/**
	 * Builds a flat add_linkman request with every text field converted to String, posts it, and
	 * returns the reply; runs only on the worker thread.
	 */
	public String addLinkman() throws JSONException{
		JSONObject param = new JSONObject();
		param.put("action", "add_linkman");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("customerid", id);		
		param.put("truename", true_name.getText().toString());
		param.put("email", email.getText().toString());
		if(male.isChecked()){
			param.put("sex", "男");
		}else{
			param.put("sex", "女");
		}
		param.put("telphone",telphone.getText().toString());
		param.put("qq", qq.getText().toString());
		// Always called, even with no photo. Then strImgPath and bitmap are null, imgToBase64
		// returns null, and org.json's put with a null value removes the key, so avatar is left
		// out.
		imageBase64 = imgToBase64(strImgPath, bitmap, ".jpeg");
		param.put("avatar", imageBase64);
		param.put("birthday", "");
		param.put("address",address.getText().toString());
		param.put("department",department.getText().toString());
		param.put("mobile",mobile.getText().toString());		
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);	
	}
	/*
	 * 解析服务器返回的结果
	 */
	public void getData(String json)
	{
		JSONObject jo = null;
		try 
		{
			jo = new JSONObject(json);
			// A missing or mistyped msg or msgbox key throws, leaving the earlier msgStr and
			// msgbox values in place.
			msgStr=jo.getInt("msg");
			msgbox=jo.getString("msgbox");
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Creates the dlion folder on external storage if needed and asks the camera to save a
	 * timestamp-named JPEG there. strImgPath points to that file from this moment on, even if the
	 * shot is cancelled.
	 */
	@SuppressLint("SimpleDateFormat") protected void letCamera(){
    	    Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
    	    //	下面的方法是：设置相片保存的目录和名称，并且创建新的相片名称   
    	    strImgPath = Environment.getExternalStorageDirectory().toString() + "/dlion/" ;   //相片存放的目录
    	    String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) +".jpg"; //相片名称    	
    	    File out = new File(strImgPath);    
    	    if (!out.exists()) 
    	    {      
    	    	out.mkdirs(); 
    	    }
    	    out = new File(strImgPath, fileName);    	
    	    photoFileName=fileName;  
    	    strImgPath = strImgPath + fileName;		//相片的完整路径
    	    Uri uri = Uri.fromFile(out);             //相片位置路径    	
    	    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);   
    	    imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);    	
    	    // Request code 1 is matched in onActivityResult.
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
    		    // Shows only the file name; the photo is read from strImgPath when the form is
    		    // submitted.
    		    avatar.setText(photoFileName);			
			}              
    	      break;
    	    }
    }
    
	/**
	* 图片转为base64
	*/
	@SuppressLint("InlinedApi")
	public String imgToBase64(String imgPath, Bitmap bitmap, String imgFormat) {
		// The bitmap argument is used only when imgPath is null or empty; otherwise it is replaced
		// by the decoded file.
		if (imgPath != null && imgPath.length() > 0) {
			bitmap = readBitmap(imgPath);
		}
	    	ByteArrayOutputStream out = null;
    		try {
	    		out = new ByteArrayOutputStream();
	    		// Re-encodes at JPEG quality 20 into memory, and Base64.DEFAULT wraps the encoded
	    		// text into lines.
	    		bitmap.compress(Bitmap.CompressFormat.JPEG, 20, out);
	    		out.flush();
	    		out.close();
	    		byte[] imgBytes = out.toByteArray();
	    		return Base64.encodeToString(imgBytes,Base64.DEFAULT);
	    	} catch (Exception e) {
	    		// A null bitmap or any other failure produces null rather than an exception.
	    		return null;
	    	} finally {
	    		try {
	    			out.flush();
	    			out.close();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
	    	}
	}

	//读取图片，失败时返回null
	private static Bitmap readBitmap(String imgPath) {
		try {
			// decodeFile returns null for a file that is missing or cannot be decoded, so callers
			// get null in that case too.
			return BitmapFactory.decodeFile(imgPath);
		} catch (Exception e) {
			return null;
		}
	}

}
