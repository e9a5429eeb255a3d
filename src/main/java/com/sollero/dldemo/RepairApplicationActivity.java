/*
 * Shows one service order and lets the user fill in the single workflow stage that the order's
 * status and the user's permission flags unlock, then posts that stage to the server. onCreate
 * reads the launch extras, disables every input, then re-enables one group: status 0 is examine, 1
 * is purchase, 2 is repair and 3 is finish. Submit checks that stage's fields and starts one of
 * four runnables on a worker thread; each posts JSON through HttpUtil into jsonString_add, and the
 * main-thread handler parses the reply and closes the screen when it succeeds. onResume either
 * shows the materials picked in CaidanActivity.checkLists (examine stage) or fetches the order
 * details through runnable4 and handler4 and fills every stage's fields in getListData. Signature
 * images are read from the static path fields and sent as Base64 JPEG text.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sollero.dldemo.adapter.QingdanAdapter;
import com.sollero.dldemo.adapter.RepairEditPartsAdpaterJS;
import com.sollero.dldemo.adapter.UpdateCaidanApadter;
import com.sollero.dldemo.dal.MaterialDetailModel;
import com.sollero.dldemo.dal.RepairDetailModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.service.RepairDetailService;
import com.sollero.dldemo.view.Utility;
import com.example.diling_sollero.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * userid, usertoken, startProgressDialog and stopProgressDialog are used here without being
 * declared, so they come from BaseActivity.
 */
public class RepairApplicationActivity extends BaseActivity {
	RepairEditPartsAdpaterJS materialadapter;
	private ListView ListView_qingdan;
	/**
	 * Parts list parsed from the details reply in getListData and shown through
	 * UpdateCaidanApadter.
	 */
	List<MaterialDetailModel> materialdetaillist;
	Button submit;
	ImageButton back;
	ListView materialinformation; 
    Button addmaterial;
    EditText ExamineRemarks;
    private TextView begindateview;
    private TextView enddateview;
    EditText RepairRemarks;
    TextView purchase_add_time;
    EditText PurchaseRemarks;
    RadioButton rb1;
    RadioButton rb2;
    RadioButton rb3;
    EditText FinishRemarks;
    /**
     * These sign buttons and text views are static, so every instance shares them. The submit
     * checks require the matching *_signtext view to be non-empty before a stage can be posted.
     */
    static Button examine_sign;
    static Button serviceman_sign;
    static Button buyer_sign;
    static Button customer_sign;
    static TextView examine_signtext;
    static TextView serviceman_signtext;
    static TextView buyer_signtext;
    static TextView customer_signtext;
    ImageView examine_signimage;
    ImageView serviceman_signimage;
    ImageView buyer_signimage;
    ImageView customer_signimage;
    
    /**
     * Order id from the launch extras; it is sent in every request this screen makes.
     */
    int id;
    String jsonString_add;
    String msgbox;
    /**
     * The four permission flags only count when they equal "True" exactly. The comparison is
     * case-sensitive, so "true" unlocks nothing.
     */
    String examineflag;
    String mrepairflag;
    String purchaseflag;
    String finishflag;
    /**
     * Workflow stage of the order: 0 examine, 1 purchase, 2 repair, 3 finish. Submit refuses to
     * post at 4.
     */
    int status;
    
    /**
     * Raw details reply, written on the worker thread by runnable4 and read on the main thread by
     * handler4 and getListData.
     */
    String jsonString_repair;
    List<RepairDetailModel> repairdetailmodellist;
    /**
     * Passed to imgToBase64 as the image to encode when the matching signature path is null or
     * empty.
     */
    Bitmap bitmap;
    /**
     * File paths of the captured signatures, one per stage. This class only reads them, when it
     * encodes each stage's sign image.
     */
    static String examine_signpath;
    static String buyer_signpath;
    static String serviceman_signpath;
    static String customer_signpath;
    /**
     * Holds the most recently encoded signature; it is cleared once the server reports success.
     */
    String base64Img;
    
    UpdateCaidanApadter updatecaidanapadter;
    /**
     * Static, so it survives across instances. onResume skips reloading the details while it is 1,
     * and every submit here sets it back to 0.
     */
    static int submitFlag=0;
    QingdanAdapter qingdanAdapter;
    /**
     * Shared loader used to show the signature images that are already stored on the server.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repairapplication);
		// The loader must be initialised before any displayImage call in getListData; the default
		// configuration is built from this activity.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		submit=(Button) findViewById(R.id.submit);
		back=(ImageButton) findViewById(R.id.back);
		addmaterial=(Button) findViewById(R.id.addmaterial);
		ListView_qingdan=(ListView) findViewById(R.id.ListView_qingdan);
		ExamineRemarks=(EditText) findViewById(R.id.ExamineRemarks);
		begindateview=(TextView) findViewById(R.id.begindateview);
		enddateview=(TextView) findViewById(R.id.enddateview);
		RepairRemarks=(EditText) findViewById(R.id.RepairRemarks);
		purchase_add_time=(TextView) findViewById(R.id.purchase_add_time);
		PurchaseRemarks=(EditText) findViewById(R.id.PurchaseRemarks);
		materialinformation=(ListView) findViewById(R.id.materialinformation);
		rb1=(RadioButton) findViewById(R.id.rb1);
		rb2=(RadioButton) findViewById(R.id.rb2);
		rb3=(RadioButton) findViewById(R.id.rb3);
		FinishRemarks=(EditText) findViewById(R.id.FinishRemarks);
		examine_sign=(Button) findViewById(R.id.examine_sign);
		examine_signtext=(TextView) findViewById(R.id.examine_signtext);
		serviceman_sign=(Button) findViewById(R.id.serviceman_sign);
		serviceman_signtext=(TextView) findViewById(R.id.serviceman_signtext);
		buyer_sign=(Button) findViewById(R.id.buyer_sign);
		buyer_signtext=(TextView) findViewById(R.id.buyer_signtext);
		customer_sign=(Button) findViewById(R.id.customer_sign);
		customer_signtext=(TextView) findViewById(R.id.customer_signtext);
		examine_signimage=(ImageView) findViewById(R.id.examine_signimage);
		serviceman_signimage=(ImageView) findViewById(R.id.serviceman_signimage);
		buyer_signimage=(ImageView) findViewById(R.id.buyer_signimage);
		customer_signimage=(ImageView) findViewById(R.id.customer_signimage);
		// Default finish result; rb1 maps to FinishResult 3 in addfinish.
		rb1.setChecked(true);
		Intent intent = getIntent();
		// getExtras() is dereferenced directly, so the launching intent must carry userid,
		// usertoken, id, the four flags and status.
		userid = intent.getExtras().getInt("userid");
	    usertoken = intent.getExtras().getString("usertoken");
	    id=intent.getExtras().getInt("id");
	    examineflag=intent.getExtras().getString("examineflag");
	    mrepairflag=intent.getExtras().getString("mrepairflag");
	    purchaseflag=intent.getExtras().getString("purchaseflag");
	    finishflag=intent.getExtras().getString("finishflag");
	    status=intent.getExtras().getInt("status");
	    // The material selection is shared through CaidanActivity, so it is emptied here to keep
	    // an earlier order's picks out of this order's examine submit.
	    CaidanActivity.checkLists.clear();
	    // Every input starts disabled. The blocks below re-enable exactly one stage, because each
	    // block needs a different status value.
	    ExamineRemarks.setEnabled(false);
	    addmaterial.setEnabled(false);
	    examine_sign.setEnabled(false);
	    begindateview.setEnabled(false);
	    enddateview.setEnabled(false);
	    RepairRemarks.setEnabled(false);
	    serviceman_sign.setEnabled(false);
	    purchase_add_time.setEnabled(false);
	    PurchaseRemarks.setEnabled(false);
	    buyer_sign.setEnabled(false);
	    rb1.setEnabled(false);
	    rb2.setEnabled(false);
	    rb3.setEnabled(false);
	    FinishRemarks.setEnabled(false);
	    customer_sign.setEnabled(false);
		// Example: examineflag "True" with status 0 enables the examine remarks, the material
		// picker, the examine sign button and submit. The same flag with status 1 enables nothing
		// from this block.
		if(examineflag!=null&&examineflag.equals("True")&&status==0){
	    	ExamineRemarks.setEnabled(true);
		    addmaterial.setEnabled(true);
		    examine_sign.setEnabled(true);
		    examine_sign.setVisibility(View.VISIBLE);
		    submit.setEnabled(true);
	    }
	    if(purchaseflag!=null&&purchaseflag.equals("True")&&status==1){
		    purchase_add_time.setEnabled(true);
		    PurchaseRemarks.setEnabled(true);
		    buyer_sign.setEnabled(true);
		    buyer_sign.setVisibility(View.VISIBLE);
		    submit.setEnabled(true);
	    }
	    if(mrepairflag!=null&&mrepairflag.equals("True")&&status==2){
	    	begindateview.setEnabled(true);
	    	enddateview.setEnabled(true);
		    RepairRemarks.setEnabled(true);
		    serviceman_sign.setEnabled(true);
		    serviceman_sign.setVisibility(View.VISIBLE);
		    submit.setEnabled(true);
	    }
	    if(finishflag!=null&&finishflag.equals("True")&&status==3){
		    rb1.setEnabled(true);
		    rb2.setEnabled(true);
		    rb3.setEnabled(true);
		    FinishRemarks.setEnabled(true);
		    submit.setEnabled(true);
		    customer_sign.setEnabled(true);
		    customer_sign.setVisibility(View.VISIBLE);
	    }
	    
		// Leaves without saving anything.
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					finish();
			}
		});
		
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Each branch matches one stage by the same flag and status pair used in onCreate.
				// It checks that stage's fields in order and toasts only the first missing one,
				// and it starts the network thread only when all checks pass.
				if(status!=4){
					if(examineflag.equals("True")&&status==0){
						if(ExamineRemarks.getText().toString().equals("")){
							Toast.makeText(getApplicationContext(), "请填写标题", Toast.LENGTH_SHORT).show();
						}else if(CaidanActivity.checkLists.size()==0){
							Toast.makeText(getApplicationContext(), "请选择材料", Toast.LENGTH_SHORT).show();
						}else if(examine_signtext.getText().equals("")){
							Toast.makeText(getApplicationContext(), "请签字", Toast.LENGTH_SHORT).show();
						}else{
							// The worker thread posts its result back to handler, which always
							// stops the progress dialog started here. submitFlag is reset so a
							// later onResume reloads the order details.
							new Thread(runnable).start();
							submitFlag=0;
							startProgressDialog("正在加载中...");
						}
						}else if(mrepairflag.equals("True")&&status==2){
							if(begindateview.getText().equals("")){
								Toast.makeText(getApplicationContext(), "请选择开工时间", Toast.LENGTH_SHORT).show();
							}else if(enddateview.getText().equals("")){
								Toast.makeText(getApplicationContext(), "请选择完成时间", Toast.LENGTH_SHORT).show();
							}else if(RepairRemarks.getText().toString().equals("")){
								Toast.makeText(getApplicationContext(), "请填写备注", Toast.LENGTH_SHORT).show();
							}else if(serviceman_signtext.getText().toString().equals("")){
								Toast.makeText(getApplicationContext(), "请签字", Toast.LENGTH_SHORT).show();
							}else{
								// Repair stage: requires start date, end date, remarks and the
								// serviceman signature, then posts through addrepair.
								new Thread(runnable1).start();
								submitFlag=0;
								startProgressDialog("正在加载中...");
							}
						}else if(purchaseflag.equals("True")&&status==1){
							if(purchase_add_time.getText().equals("")){
								Toast.makeText(getApplicationContext(), "请选择预计完成时间", Toast.LENGTH_SHORT).show();
							}else if(PurchaseRemarks.getText().toString().equals("")){
								Toast.makeText(getApplicationContext(), "请填写备注", Toast.LENGTH_SHORT).show();
							}else if(buyer_signtext.getText().equals("")){
								Toast.makeText(getApplicationContext(), "请签字", Toast.LENGTH_SHORT).show();
							}else{
								// Purchase stage: requires the expected completion date, remarks
								// and the buyer signature, then posts through addpurchase.
								new Thread(runnable2).start();
								submitFlag=0;
								startProgressDialog("正在加载中...");
							}
						}else if(finishflag.equals("True")&&status==3){
							if(FinishRemarks.getText().toString().equals("")){
								Toast.makeText(getApplicationContext(), "请填写备注", Toast.LENGTH_SHORT).show();
							}else if(customer_signtext.getText().equals("")){
								Toast.makeText(getApplicationContext(), "请签字", Toast.LENGTH_SHORT).show();
							}else{
								// Finish stage: requires remarks and the customer signature; the
								// result radio buttons always have one choice, so they are not
								// checked.
								new Thread(runnable3).start();
								submitFlag=0;
								startProgressDialog("正在加载中...");
							}
						}
			}else{
				// Status 4 means the order is finished, so nothing is posted.
				Toast.makeText(getApplicationContext(), "次单已完成，无需编辑", Toast.LENGTH_SHORT).show();
			}
			}
		});
		
		
		
		
		// Each sign button opens SignPhotoActivity with its own "tyle" value: 6 for examine, 3 for
		// serviceman, 2 for buyer and 4 for customer.
		examine_sign.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
			        Bundle bundle = new Bundle();
			        bundle.putInt("tyle",6);
			        intent.putExtras(bundle);
				intent.setClass(RepairApplicationActivity.this,
						SignPhotoActivity.class);
				startActivity(intent);
			}
		});
		
		serviceman_sign.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
			        Bundle bundle = new Bundle();
			        bundle.putInt("tyle",3);
			        intent.putExtras(bundle);
				intent.setClass(RepairApplicationActivity.this,
						SignPhotoActivity.class);
				startActivity(intent);
			}
		});
		
		buyer_sign.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
			        Bundle bundle = new Bundle();
			        bundle.putInt("tyle",2);
			        intent.putExtras(bundle);
				intent.setClass(RepairApplicationActivity.this,
						SignPhotoActivity.class);
				startActivity(intent);
			}
		});
		
		customer_sign.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("tyle",4);
					intent.putExtras(bundle);
				intent.setClass(RepairApplicationActivity.this,
						SignPhotoActivity.class);
				startActivity(intent);
			}
		});
		
		// A press on the start date opens a date dialog. The listener returns true for every
		// event, so the view gets no other touch handling.
		begindateview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							RepairApplicationActivity.this);

					View view = View.inflate(RepairApplicationActivity.this,
							R.layout.date_dialog, null);
					final DatePicker datePicker = (DatePicker) view
							.findViewById(R.id.myDatePicker);
					builder.setView(view);
					
					// An empty field opens the picker on today. Otherwise the text must follow the
					// %d-%02d-%02d form written below: characters 0 to 4 are the year, 5 to 7 the
					// month and 8 to 10 the day. The month drops by 1 because DatePicker months
					// are zero-based.
					Calendar cal = Calendar.getInstance();
					if (begindateview.getText().equals("")) {
						datePicker.init(cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH), null);
					} else {
						datePicker.init(
								Integer.parseInt(begindateview.getText()
										.toString().subSequence(0, 4)
										.toString()),
								(Integer.parseInt(begindateview.getText()
										.toString().subSequence(5, 7)
										.toString()) - 1),
								Integer.parseInt(begindateview.getText()
										.toString().subSequence(8, 10)
										.toString()), null);
					}
					// Closing the dialog by cancelling also stores the picker's current date, so
					// any way of leaving the dialog writes a value.
					builder.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {

							StringBuffer sb = new StringBuffer();
							// The month goes back to 1-based with zero padding; for example month
							// index 8 and day 3 become "-09-03".
							sb.append(String.format("%d-%02d-%02d",
									datePicker.getYear(),
									datePicker.getMonth() + 1,
									datePicker.getDayOfMonth()));

							begindateview.setText(sb);
							dialog.cancel();

						}
					});
					final int inType = begindateview.getInputType(); // 保存EditText的输入类型
					begindateview.setInputType(InputType.TYPE_NULL); // 关闭输入法弹出
					begindateview.onTouchEvent(event); // 2次调用方法达到显示和设置保留的目的
					begindateview.setInputType(inType); // 恢复EditText输入类型

					builder.setTitle("选取起始时间");
					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									StringBuffer sb = new StringBuffer();
									sb.append(String.format(
											"%d-%02d-%02d",
											datePicker.getYear(),
											datePicker.getMonth() + 1,
											datePicker.getDayOfMonth()));

									begindateview.setText(sb);
									dialog.cancel();

								}
							});

					Dialog dialog = builder.create();
					dialog.show();
				}
				return true;
			}
		});
		
		// Same dialog as the start date, but this listener returns true only for ACTION_DOWN and
		// false for other events, so those events reach the view's own handling.
		enddateview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					

					AlertDialog.Builder builder = new AlertDialog.Builder(
							RepairApplicationActivity.this);

					View view = View.inflate(RepairApplicationActivity.this,
							R.layout.date_dialog, null);
					final DatePicker datePicker = (DatePicker) view
							.findViewById(R.id.myDatePicker);
					builder.setView(view);
					
					Calendar cal = Calendar.getInstance();
					Log.i("mylog", enddateview.getText().toString());
					if (enddateview.getText().equals("")) {
						datePicker.init(cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH), null);
					} else {
						datePicker.init(
								Integer.parseInt(enddateview.getText()
										.toString().subSequence(0, 4)
										.toString()),
								(Integer.parseInt(enddateview.getText()
										.toString().subSequence(5, 7)
										.toString()) - 1),
								Integer.parseInt(enddateview.getText()
										.toString().subSequence(8, 10)
										.toString()), null);
					}
					builder.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {

							StringBuffer sb = new StringBuffer();
							sb.append(String.format("%d-%02d-%02d",
									datePicker.getYear(),
									datePicker.getMonth() + 1,
									datePicker.getDayOfMonth()));

							enddateview.setText(sb);
							dialog.cancel();

						}
					});
					final int inType = enddateview.getInputType(); // 保存EditText的输入类型
					enddateview.setInputType(InputType.TYPE_NULL); // 关闭输入法弹出
					enddateview.onTouchEvent(event); // 2次调用方法达到显示和设置保留的目的
					enddateview.setInputType(inType); // 恢复EditText输入类型

					builder.setTitle("选取结束时间");
					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									StringBuffer sb = new StringBuffer();
									sb.append(String.format(
											"%d-%02d-%02d",
											datePicker.getYear(),
											datePicker.getMonth() + 1,
											datePicker.getDayOfMonth()));

									enddateview.setText(sb);
									dialog.cancel();

								}
							});

					Dialog dialog = builder.create();
					dialog.show();
					return true;
				}
				return false;
			}
		});
		
		// Opens the material picker with the user's credentials. The picks come back through
		// CaidanActivity.checkLists, which onResume shows and editrepair sends.
		addmaterial.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("userid", userid);
					bundle.putString("usertoken", usertoken);
					intent.putExtras(bundle);
					intent.setClass(RepairApplicationActivity.this,
							CaidanActivity.class);
					startActivity(intent);
				
			}
		});
		
		// Date dialog for the purchase stage's expected completion date. It uses the same parse
		// and format rules as the start date and fills purchase_add_time.
		purchase_add_time.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							RepairApplicationActivity.this);

					View view = View.inflate(RepairApplicationActivity.this,
							R.layout.date_dialog, null);
					final DatePicker datePicker = (DatePicker) view
							.findViewById(R.id.myDatePicker);
					builder.setView(view);
					
					Calendar cal = Calendar.getInstance();
					if (purchase_add_time.getText().equals("")) {
						datePicker.init(cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH), null);
					} else {
						datePicker.init(
								Integer.parseInt(purchase_add_time.getText()
										.toString().subSequence(0, 4)
										.toString()),
								(Integer.parseInt(purchase_add_time.getText()
										.toString().subSequence(5, 7)
										.toString()) - 1),
								Integer.parseInt(purchase_add_time.getText()
										.toString().subSequence(8, 10)
										.toString()), null);
					}
					builder.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {

							StringBuffer sb = new StringBuffer();
							sb.append(String.format("%d-%02d-%02d",
									datePicker.getYear(),
									datePicker.getMonth() + 1,
									datePicker.getDayOfMonth()));

							purchase_add_time.setText(sb);
							dialog.cancel();

						}
					});
					final int inType = purchase_add_time.getInputType(); // 保存EditText的输入类型
					purchase_add_time.setInputType(InputType.TYPE_NULL); // 关闭输入法弹出
					purchase_add_time.onTouchEvent(event); // 2次调用方法达到显示和设置保留的目的
					purchase_add_time.setInputType(inType); // 恢复EditText输入类型

					builder.setTitle("选取起始时间");
					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									StringBuffer sb = new StringBuffer();
									sb.append(String.format(
											"%d-%02d-%02d",
											datePicker.getYear(),
											datePicker.getMonth() + 1,
											datePicker.getDayOfMonth()));

									purchase_add_time.setText(sb);
									dialog.cancel();

								}
							});

					Dialog dialog = builder.create();
					dialog.show();
				}
				return true;
			}
		});
	}
	
	// 处理提交请求的结果
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The value is always "ok"; the real result is whatever the worker stored in
			// jsonString_add before sending.
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			
			// A null reply skips parsing and toasts msgbox as it stands from any earlier parse.
			if(jsonString_add!=null){
				getData(jsonString_add);
				// msg 1 is success: the encoded signature is dropped and the screen closes. Any
				// other value keeps the screen open with the server's message so the user can try
				// again.
				if(msgStr==1){
					base64Img=null;
				Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show();
			}
			
			}else{
				Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show();
			}
			// Reached on every path, so the dialog from the submit click is always closed.
			stopProgressDialog();
		}
	};
	/**
	 * Examine stage worker. The message is sent even when the request throws, so the handler
	 * always runs and stops the progress dialog.
	 */
	Runnable runnable =new Runnable() {
		
		@Override
		public void run() {
			try {
				jsonString_add=editrepair();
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
	 * Repair stage worker, posting through addrepair with the same always-notify pattern.
	 */
	Runnable runnable1 =new Runnable() {
		
		@Override
		public void run() {
			try {
				jsonString_add=addrepair();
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
	 * Purchase stage worker, posting through addpurchase.
	 */
	Runnable runnable2 =new Runnable() {
		
		@Override
		public void run() {
			try {
				jsonString_add=addpurchase();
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
	 * Finish stage worker, posting through addfinish.
	 */
	Runnable runnable3 =new Runnable() {
		
		@Override
		public void run() {
			try {
				jsonString_add=addfinish();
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
	
	@Override
	protected void onResume() {
		// Outside the editable examine stage, the order details are fetched again unless
		// submitFlag is 1. In the examine stage the local material selection is shown instead, so
		// returning from CaidanActivity shows the new picks.
		if(!(examineflag.equals("True")&&status==0)){
			if(submitFlag!=1){
				new Thread(runnable4).start();
					
			}
			
		}else{
			if(CaidanActivity.checkLists!=null){
				// A new adapter is built on every resume from the shared selection list.
				qingdanAdapter = new QingdanAdapter(RepairApplicationActivity.this, CaidanActivity.checkLists,ListView_qingdan);
				qingdanAdapter.refreshData(CaidanActivity.checkLists);
				ListView_qingdan.setAdapter(qingdanAdapter);
				Utility.setListViewHeightBasedOnChildren(ListView_qingdan);
			}
			
		}
		
		super.onResume();
	}
	
	/**
	 * Builds the examine request. Each selected material becomes one TrackingParts row with id 0
	 * and this order's id as service_id. A quantity of 0 is sent as 1 and 3 stays 3. The unit is
	 * fixed, and price and part_id are parsed from strings, so a non-numeric value throws; the
	 * calling runnable catches it and no post happens.
	 */
	public String editrepair() throws JSONException{
		 JSONObject param = new JSONObject();
		 JSONArray array=new JSONArray();
		 param.put("action", "edit_service_examine");
		 param.put("userid", userid);
		 param.put("usertoken", usertoken);
		 param.put("id", id);
		 param.put("ExamineRemarks", ExamineRemarks.getText());
		 // Encodes the examine signature from its static path; a failed encode puts null into
		 // ExamineSign.
		 base64Img=imgToBase64(examine_signpath,bitmap ,".jpeg");
		 param.put("ExamineSign", base64Img);
		 if(CaidanActivity.checkLists!=null){
		 for(int i=0;i<CaidanActivity.checkLists.size();i++){
	  			JSONObject param1 = new JSONObject();
	  			param1.put("id", 0);
	  			param1.put("service_id", id);
	  			param1.put("title", CaidanActivity.checkLists.get(i).getTitle());
	  			param1.put("spec", CaidanActivity.checkLists.get(i).getSpec());
	  			if(CaidanActivity.checkLists.get(i).getQuantity()==0){
	  				param1.put("quantity", 1);
	  			}else{
	  				param1.put("quantity", CaidanActivity.checkLists.get(i).getQuantity());
	  			}
	  			
	  			param1.put("unit", "个");
	  			param1.put("price", Float.parseFloat(CaidanActivity.checkLists.get(i).getMarket_price()));
	  			param1.put("part_id", Integer.parseInt(CaidanActivity.checkLists.get(i).getDishId()));
	  			array.put(param1);
	  		}
		 }
		 // The array is added even when no materials are selected, so TrackingParts is then an
		 // empty array.
		 param.put("TrackingParts", array);
		 return HttpUtil.JsonPost(Constants.APIURL,
				 param);
		 
	}
	
	/**
	 * Server status code from the last parsed reply; handler treats 1 as success.
	 */
	private int msgStr;
	
	/**
	 * Reads msg and msgbox from a reply. Malformed JSON or a missing key is only logged, so the
	 * fields keep whatever values they held before.
	 */
	public void getData(String json){
		try {
			JSONObject param = new JSONObject(json);
			msgStr=param.getInt("msg");
			msgbox=param.getString("msgbox");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the repair stage request with the start and end dates exactly as they appear in the
	 * date views.
	 */
	public String addrepair() throws JSONException{
		 JSONObject param = new JSONObject();
		 param.put("action", "edit_service_repair");
		 param.put("userid", userid);
		 param.put("usertoken", usertoken);
		 param.put("id", id);
		 param.put("RepairStartTime", begindateview.getText());
		 param.put("RepairEndTime", enddateview.getText());
		 param.put("RepairRemarks", RepairRemarks.getText().toString());
		 base64Img=imgToBase64(serviceman_signpath,bitmap ,".jpeg");
		 param.put("RepairSign", base64Img);
		 return HttpUtil.JsonPost(Constants.APIURL,
				 param);
	 }

	
	/**
	 * Builds the purchase stage request with the expected completion date and the buyer signature.
	 */
	public String addpurchase() throws JSONException{
		 JSONObject param = new JSONObject();
		 param.put("action", "edit_service_purchase");
		 param.put("userid", userid);
		 param.put("usertoken", usertoken);
		 param.put("id", id);
		 param.put("PurchaseTime", purchase_add_time.getText());
		 param.put("PurchaseRemarks", PurchaseRemarks.getText().toString());
		 base64Img=imgToBase64(buyer_signpath,bitmap ,".jpeg");
		 param.put("BuyerSign", base64Img);
		 return HttpUtil.JsonPost(Constants.APIURL,
				 param);
	 }
	
	/**
	 * Builds the finish stage request. Radio choices map to codes rb1 to 3, rb2 to 2 and anything
	 * else to 1; getListData applies the reverse mapping when it reloads.
	 */
	public String addfinish() throws JSONException{
		 JSONObject param = new JSONObject();
		 param.put("action", "edit_service_finish");
		 param.put("userid", userid);
		 param.put("usertoken", usertoken);
		 param.put("id", id);
		 if(rb1.isChecked()){
			 param.put("FinishResult", 3);
		 }else if(rb2.isChecked()){
			 param.put("FinishResult",2); 
		 }else{
			 param.put("FinishResult", 1);
		 }
		 
		 param.put("FinishRemarks", FinishRemarks.getText().toString());
		 base64Img=imgToBase64(customer_signpath,bitmap ,".jpeg");
		 param.put("CustomerSign", base64Img); 
		 return HttpUtil.JsonPost(Constants.APIURL,
				 param);
	 }
	
	/**
	 * A non-empty path replaces the passed bitmap with the decoded file. The image is always
	 * compressed as JPEG at quality 100 and encoded with Base64.DEFAULT. Any exception, including
	 * a null bitmap, makes the method return null.
	 */
	@SuppressLint("InlinedApi")
	public static String imgToBase64(String imgPath, Bitmap bitmap,
			String imgFormat) {
		if (imgPath != null && imgPath.length() > 0) {
			bitmap = readBitmap(imgPath);
		}
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

			out.flush();
			out.close();

			byte[] imgBytes = out.toByteArray();
			return Base64.encodeToString(imgBytes, Base64.DEFAULT);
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
	
	/**
	 * Returns null when the file cannot be decoded, because exceptions are swallowed.
	 */
	private static Bitmap readBitmap(String imgPath) {
		Bitmap bm = null;
		try {

			bm = BitmapFactory.decodeFile(imgPath);
		} catch (Exception e) {
		}
		return bm;
	}
	
	/**
	 * Fetches the order details off the main thread and always notifies handler4, even when the
	 * request throws.
	 */
	Runnable runnable4 =new Runnable() {
		
		@Override
		public void run() {
			try {
				jsonString_repair = GetJsongDate();
			} catch (Exception e) {
				e.printStackTrace();
			}
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("value", "ok");
				msg.setData(data);
				handler4.sendMessage(msg);
		}
	};
	@SuppressLint("HandlerLeak")
	Handler handler4 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			
			// The views are filled only when a reply arrived; otherwise nothing changes and no
			// message is shown.
			if(jsonString_repair!=null){
			getListData();
			}
				
		}
	};
	
	
	
	/**
	 * Builds the get_service_details request for this order, using the same credentials as the
	 * submit calls.
	 */
	public String GetJsongDate() throws JSONException{
		 JSONObject param = new JSONObject();
		 param.put("action", "get_service_details");
		 param.put("userid", userid);
		 param.put("usertoken", usertoken);
		 param.put("id", id);

		 return HttpUtil.JsonPost(Constants.APIURL,
				 param);
	 }

	 
	 /**
	  * Parses the reply into the order model list and the parts list, then fills every stage's
	  * fields from the first model, whichever stage is editable. A parse failure leaves the
	  * earlier lists, or null, in place.
	  */
	 public void getListData() {
			try {
				repairdetailmodellist = RepairDetailService.getJSONlistshops(jsonString_repair);
				materialdetaillist= RepairDetailService.getJSONlistshops3(jsonString_repair);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String url;

			if (repairdetailmodellist !=null && !repairdetailmodellist.isEmpty()) {
				
					// The literal text "null" from the model is shown as an empty field.
					ExamineRemarks.setText(repairdetailmodellist.get(0).getRemarks().toString());
					if(repairdetailmodellist.get(0).getRemarks().equals("null")){
						ExamineRemarks.setText("");
					}
					
					// When a signature is already stored, its image is shown from the fixed image
					// host prefix plus the stored path, and the sign button is hidden so it cannot
					// be signed again.
					if(!repairdetailmodellist.get(0).getExamine_sign().equals("")){
						examine_signimage.setVisibility(View.VISIBLE);
						examine_sign.setVisibility(View.GONE);
						url = "http://images.example"+repairdetailmodellist.get(0).getExamine_sign();
						imageLoader.displayImage(url, examine_signimage);
					}

					begindateview.setText(repairdetailmodellist.get(0).getRepair_start_time());
					enddateview.setText(repairdetailmodellist.get(0).getRepair_end_time());
					RepairRemarks.setText(repairdetailmodellist.get(0).getRepair_remarks());
					
					if(!repairdetailmodellist.get(0).getServiceman_sign().equals("")){
						serviceman_signimage.setVisibility(View.VISIBLE);
						serviceman_sign.setVisibility(View.GONE);
						url = "http://images.example"+repairdetailmodellist.get(0).getServiceman_sign();
						imageLoader.displayImage(url, serviceman_signimage);
					}


					purchase_add_time.setText(repairdetailmodellist.get(0).getPurchase_add_time());
					PurchaseRemarks.setText(repairdetailmodellist.get(0).getPurchase_remarks());
					
					if(!repairdetailmodellist.get(0).getBuyer_sign().equals("")){
						buyer_signimage.setVisibility(View.VISIBLE);
						buyer_sign.setVisibility(View.GONE);
						url = "http://images.example"+repairdetailmodellist.get(0).getBuyer_sign();
						imageLoader.displayImage(url, buyer_signimage);
					}

					// The parts reloaded from the server replace whatever adapter the list had
					// before.
					updatecaidanapadter = new UpdateCaidanApadter(this,materialdetaillist,ListView_qingdan);
					ListView_qingdan.setAdapter(updatecaidanapadter);
					Utility.setListViewHeightBasedOnChildren(ListView_qingdan);

					// Reverse of addfinish: 1 checks rb3, 2 checks rb2, and any other value, 3
					// included, checks rb1.
					int finishResult=repairdetailmodellist.get(0).getFinish_result();
					if(finishResult==1){
						rb3.setChecked(true);
					}else if(finishResult==2){
						rb2.setChecked(true);
					}else{
						rb1.setChecked(true);
					}
					
					if(!repairdetailmodellist.get(0).getCustomer_sign().equals("")){
						customer_signimage.setVisibility(View.VISIBLE);
						customer_sign.setVisibility(View.GONE);
						url = "http://images.example"+repairdetailmodellist.get(0).getCustomer_sign();
						imageLoader.displayImage(url, customer_signimage);
					}
					
					FinishRemarks.setText(repairdetailmodellist.get(0).getFinish_remarks());
				}else{
					Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT).show();
				}
			}
	 
	 /**
	  * Downloads and decodes an image synchronously, so it must run off the main thread. Any I/O
	  * failure is logged and the method returns null.
	  */
	 public Bitmap returnBitMap(String url){  
	        URL myFileUrl = null;  
	        Bitmap bitmap = null;  
	        try {  
	            myFileUrl = new URL(url);  
	        } catch (MalformedURLException e) {  
	            e.printStackTrace();  
	        }  
	        try {  
	            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();  
	            conn.setDoInput(true);  
	            conn.connect();  
	            InputStream is = conn.getInputStream();  
	            bitmap = BitmapFactory.decodeStream(is);  
	            is.close();  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }  
	        return bitmap;  
	    } 
	
}
