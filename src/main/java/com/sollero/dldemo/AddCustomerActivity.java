/*
 * Shows a form for a new customer and its first contact, checks it, and posts it as JSON to the
 * mobile service on a background thread. The province and city fields open ProvinceListActivity
 * and CityListActivity. The ids those screens hold in static fields are read back here when a
 * field is clicked and when the request is built. The camera button saves a photo to external
 * storage, and that file is turned into a Base64 JPEG when the request is built. The worker thread
 * stores the reply in jsonString_add and posts a message to handler, which parses it with getData,
 * shows the server's message and closes the screen on success.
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
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCustomerActivity extends BaseActivity{
	//新增参数定义
	ImageButton back,photographtextbutton;
	Button submit;
	/**
	 * Static, so these two views belong to the class rather than one instance. Submit only checks
	 * that areaid shows some text; the id actually sent comes from
	 * CityListActivity.customerAreaId.
	 */
	static TextView areaid,province;			//地区ID
	TextView tv_title,images;
	EditText crsname,address,telphone,fax,website,remarks,types;
	EditText linkman_name,linkman_mobile,linkman_qq,linkman_email,sex,linkman_tel,linkman_department;
	ArrayList list;
	int userid;
	String usertoken;
	/**
	 * Raw server reply, written by the worker thread in runnable and read by handler on the main
	 * thread; null means no reply was received.
	 */
	String jsonString_add;
    /**
     * Result code filled in by getData; handler treats 1 as success and any other value as a
     * refusal.
     */
    private int msgStr;
    String msgbox;
    String photoFileName;  	
	/**
	 * Full path of the file the camera was asked to write, set by letCamera. It stays null until
	 * the camera button is used, and then addcustomer sends an empty image.
	 */
	String strImgPath;
	String imageBase64;
	Bitmap bitmap;
	RadioButton male,female;	  
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_customer);
        submit=(Button) this.findViewById(R.id.submit);
        submit.setVisibility(View.VISIBLE);
        tv_title=(TextView) this.findViewById(R.id.tv_title);
        tv_title.setText("添加客户信息");
        crsname=(EditText) this.findViewById(R.id.crsname);
        areaid=(TextView) this.findViewById(R.id.areaid);
        province=(TextView) this.findViewById(R.id.province);
        address=(EditText) this.findViewById(R.id.address);
        telphone=(EditText) this.findViewById(R.id.telphone);
        fax=(EditText) this.findViewById(R.id.fax);
        images=(TextView) this.findViewById(R.id.images);
        website=(EditText) this.findViewById(R.id.website);
        remarks=(EditText) this.findViewById(R.id.remarks);
        linkman_name=(EditText) this.findViewById(R.id.linkman_name);
        linkman_department=(EditText) this.findViewById(R.id.linkman_department);
        linkman_mobile=(EditText) this.findViewById(R.id.linkman_mobile);
        linkman_tel=(EditText) this.findViewById(R.id.linkman_tel);
        linkman_qq=(EditText) this.findViewById(R.id.linkman_qq);
        linkman_email=(EditText) this.findViewById(R.id.linkman_email);
        sex=(EditText) this.findViewById(R.id.sex);
        photographtextbutton=(ImageButton) this.findViewById(R.id.photographtextbutton);
        back=(ImageButton) this.findViewById(R.id.back);
        male=(RadioButton) this.findViewById(R.id.male);
        female=(RadioButton) this.findViewById(R.id.female);
        male.setChecked(true);
        Intent intent=getIntent();
        // Both extras must be present, because getExtras() is used directly; the values go into
        // every request.
        userid=intent.getExtras().getInt("userid");
        usertoken=intent.getExtras().getString("usertoken");

			/*省份ID*/
	            province.setOnClickListener(new View.OnClickListener() {                 
	                @Override
	                public void onClick(View arg0) {
	                	 Intent intent=new Intent();
	            	     Bundle bundle = new Bundle();		    	 
	            	     bundle.putInt("province", 4);		   
	            		 intent.putExtras(bundle);
	            	     intent.setClass(AddCustomerActivity.this, ProvinceListActivity.class);
	            	     startActivity(intent);		    	             
	                }
	            });  
        /*地区ID*/
	        areaid.setOnClickListener(new View.OnClickListener() {                 
	            @Override
	            public void onClick(View arg0) {
	                Intent intent=new Intent();
	        	    Bundle bundle = new Bundle();		    	 
	        	    // The chosen province id is read from ProvinceListActivity's static field and
	        	    // passed on under key a.
	        	    bundle.putInt("a", ProvinceListActivity.customerProvinceId);
	        	    bundle.putInt("city", 4);
	        	    intent.putExtras(bundle);
	        	    intent.setClass(AddCustomerActivity.this, CityListActivity.class); 
	        	    // A customerProvinceId of 0 counts as no province chosen, so the city list is
	        	    // not opened and only a hint is shown.
	        	    if(ProvinceListActivity.customerProvinceId==0){
	      	  	  		Toast.makeText(getApplicationContext(), "请先选择省份", Toast.LENGTH_SHORT).show();
	      	  	  	}else{
	      	  	  		startActivity(intent);
	      	  	  	}
	            }
	        });
        submit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) { 
				// Checks run in this order and stop at the first empty required field; for
				// example, with both name and phone empty, only the name prompt appears.
				if(crsname.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), "请输入名称", Toast.LENGTH_SHORT).show();
				}else if(areaid.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), "请选择城市", Toast.LENGTH_SHORT).show();
				}else if(telphone.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), "请输入电话", Toast.LENGTH_SHORT).show();
				}else if(linkman_name.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), "请输入联系人姓名", Toast.LENGTH_SHORT).show();
				}else if(linkman_mobile.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), "请输入联系人手机", Toast.LENGTH_SHORT).show();
				}else{
					// The worker starts only when a connection is detected. The progress dialog
					// shown next is closed by handler once the worker posts its message.
					boolean networkState=NetworkDetector.detect(AddCustomerActivity.this);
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
        back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {

				finish();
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
	 * 提交客户信息的线程
	 */
	Runnable runnable=new Runnable() {		
		@Override
		public void run() {
			try {
                		// Runs off the main thread because addcustomer makes a network call.
                		jsonString_add = addcustomer();
    				} catch (Exception e) {
    			    e.printStackTrace();
    			}				
			// The message only signals that the worker is done. The result travels through
			// jsonString_add, which is written before sendMessage so that handler sees it.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			handler.sendMessage(msg);							
		}
	};
	/**
	 * Created in a field initializer, so it is bound to the main thread's looper, and
	 * handleMessage can update views and show toasts.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String test=msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + test);
			// A reply of 1 in msg shows the server text and closes the screen. Any other value
			// shows the text and keeps the form open for another try.
			if(jsonString_add != null)
			{
				getData(jsonString_add);
				if(msgStr==1){
					   Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show();
					   AddCustomerActivity.this.finish();//结束当前正在显示的活动界面
                }else{
               	   Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show();
			}		
			}
			else 
			{
				Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
			}
			// Reached on every branch, so the dialog opened by the submit listener is always
			// dismissed.
			AddCustomerActivity.this.stopProgressDialog();				
		}
	};
	
	
	/**
	 * Builds the add_customer request: customer fields at the top level plus a linkman array
	 * holding one contact object. It then posts the request and returns the reply text, and is
	 * called only from the worker thread.
	 */
	public String addcustomer() throws JSONException{
		JSONObject param = new JSONObject();
		JSONObject param1=new JSONObject();
		JSONArray array=new JSONArray();
		param.put("action", "add_customer");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("types", 0);
		param.put("crsname", crsname.getText());
		// The area id comes from CityListActivity's static field, not from the text in the areaid
		// view.
		param.put("areaid", CityListActivity.customerAreaId);
		param.put("address",address.getText());
		param.put("telphone", telphone.getText());
		param.put("fax", fax.getText());
        // With no photo path an empty string is sent; otherwise the file is decoded and re-encoded
        // as Base64 JPEG.
        if(strImgPath==null){
        	param.put("images","");
        }else{
        	imageBase64 = imgToBase64(strImgPath, bitmap, ".jpeg");
        	param.put("images", imageBase64);
	    }
		param.put("remarks", remarks.getText());
		param.put("lat", "");
		param.put("lng", "");
		param.put("website", "");
		
		param1.put("true_name",linkman_name.getText());
		param1.put("email",linkman_email.getText());
		param1.put("usertoken",usertoken);
		param1.put("avatar","");
		// Sex comes from the radio buttons, which start with male checked; the sex EditText is not
		// read.
		if(male.isChecked()){
			param1.put("sex","男");
		}else{
			param1.put("sex","女");
		}
		param1.put("birthday","");
		param1.put("address","");
		param1.put("telphone",linkman_tel.getText());
		param1.put("qq",linkman_qq.getText());
		param1.put("mobile",linkman_mobile.getText());
		param1.put("department",linkman_department.getText());
		array.put(param1);
		param.put("linkman", array);		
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
			// getInt and getString throw when a key is missing or has the wrong type, so such a
			// reply leaves msgStr and msgbox at their earlier values.
			msgStr=jo.getInt("msg");
			msgbox=jo.getString("msgbox");
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds a file path in the dlion folder on external storage, creating the folder if it is
	 * missing, and asks the camera app to write the picture there. strImgPath is set before the
	 * camera returns, whether or not a picture is saved.
	 */
	@SuppressLint("SimpleDateFormat") protected void letCamera(){
    	    Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
    	    //	下面的方法是：设置相片保存的目录和名称，并且创建新的相片名称   
    	    strImgPath = Environment.getExternalStorageDirectory().toString() + "/dlion/" ;   //相片存放的目录
    	    // The name is a 14-digit timestamp plus .jpg, so two shots taken within the same
    	    // second get the same name.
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
    		    // Only the file name is shown here; the image itself is read from strImgPath when
    		    // the form is submitted.
    		    images.setText(photoFileName);				
			}              
    	      break;
    	    }
    }
    
	/**
	* 图片转为base64
	*/
	@SuppressLint("InlinedApi")
	public static String imgToBase64(String imgPath, Bitmap bitmap, String imgFormat) {
		// The bitmap argument is used only when imgPath is null or empty. Otherwise it is replaced
		// by the decoded file.
		if (imgPath != null && imgPath.length() > 0) {
			bitmap = readBitmap(imgPath);
		}
	    	ByteArrayOutputStream out = null;
    		try {
	    		out = new ByteArrayOutputStream();
	    		// Always writes JPEG at quality 20, whatever the source file was. Base64.DEFAULT
	    		// wraps the encoded text into lines.
	    		bitmap.compress(Bitmap.CompressFormat.JPEG, 20, out);
	    		out.flush();
	    		out.close();
	    		byte[] imgBytes = out.toByteArray();
	    		return Base64.encodeToString(imgBytes,Base64.DEFAULT);
	    	} catch (Exception e) {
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
			// decodeFile returns null for a file that is missing or cannot be decoded, so the
			// result can be null even without an exception.
			return BitmapFactory.decodeFile(imgPath);
		} catch (Exception e) {
			return null;
		}
	}
}
