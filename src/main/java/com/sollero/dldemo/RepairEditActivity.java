/*
 * Edits one repair record at one workflow stage, chosen by the service_status extra. That value
 * decides which of five sections is shown: examine, material control (Wk), production repair,
 * customer follow-up or purchase. It also decides which validation and request builder are
 * attached to the shared submit button. On submit, the checks run on the main thread. A Runnable
 * on a new thread then builds a JSON request (user id, token, record id, remarks and a Base64 JPEG
 * of a signature image), posts it through HttpUtil and stores the reply in jsonString_add. The
 * Handler parses msg and msgbox from that reply, shows a toast, closes the screen on msg 1 and
 * stops the progress dialog. Material selections live in static lists and signature paths in
 * static fields, which this class clears or reads but never fills.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.adapter.QingdanAdapter;
import com.sollero.dldemo.adapter.RepairEditPartsAdpaterWK;
import com.sollero.dldemo.dal.MaterialDetailModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.service.RepairDetailService;
import com.sollero.dldemo.view.Utility;
import com.example.diling_sollero.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each submit path keeps the same order: validate views, start a worker thread, reset submitFlag,
 * then show the progress dialog. The worker's message can only be handled after the click handler
 * returns, so stopProgressDialog always runs after startProgressDialog.
 */
public class RepairEditActivity extends BaseActivity{
	TextView tv_title;
	Button submit;
	/**
	 * Read from the intent extras in init. service_status picks the section (0, 1, 2, 3 or 5), and
	 * id is sent as the record id in every request.
	 */
	int id,userid,service_status;
	/**
	 * usertoken is sent in every request. jsonString_repair is the record JSON from the intent and
	 * is parsed only by the Wk section to list its parts.
	 */
	String usertoken,jsonString_repair;
	ImageButton back;
	//经手服务
	LinearLayout layoutJs;
	RelativeLayout layoutJs_entrusted_stockman;
	TextView layoutJs_entrusted_stockman_name;
	/**
	 * Set by onActivityResult from return_user_id and stays 0 until a stockman is picked. Submit
	 * checks only the matching name text, not this id.
	 */
	int layoutJs_entrusted_stockman_id;
	RelativeLayout layoutJs_entrusted_buyer;
	TextView layoutJs_entrusted_buyer_name;
	/**
	 * Set the same way as the stockman id, by the return_get_type 1 case.
	 */
	int layoutJs_entrusted_buyer_id;
	RelativeLayout layoutJs_entrusted_service;
	TextView layoutJs_entrusted_service_name;
	/**
	 * Set the same way, by the return_get_type 2 case.
	 */
	int layoutJs_entrusted_service_id;
	EditText layoutJs_ExamineRemarks;
	Button layoutJs_addmaterial;
	/**
	 * Static sign widgets bound in findView. The examine submit requires the sign text to be
	 * non-empty before it sends anything.
	 */
	static Button layoutJs_examine_sign;
	static TextView layoutJs_examine_signtext;
	/**
	 * Static path of the signature image, which this class only reads. It is passed to
	 * imgToBase64, where a null or empty path falls back to the bitmap field.
	 */
	static String layoutJs_examine_signpath;
	ListView layoutJs_ListView_qingdan;
	QingdanAdapter layoutJs_qingdanAdapter;
	/**
	 * Passed as the fallback image by every request builder when its sign path is null or empty.
	 * This class never assigns it.
	 */
	Bitmap bitmap;
	//维修备料
	LinearLayout layoutWk;
	ListView wk_materialinformation;
	/**
	 * Parts parsed from jsonString_repair in initlayoutWk. It stays null if that parse throws.
	 */
	public List<MaterialDetailModel> wk_materialdetaillist;
	RepairEditPartsAdpaterWK wk_materialadapter;
	/**
	 * Static, so the list outlives this activity instance and is shared with any code that fills
	 * it. This class empties it when it opens and otherwise only reads it, and the Wk submit
	 * requires it to be non-empty.
	 */
	public static List<MaterialDetailModel> WkCheckLists = new ArrayList<MaterialDetailModel>();
	EditText layoutWk_Remarks;
	static Button layoutWk_stockman_sign;
	static TextView layoutWk_stockman_signtext;
	/**
	 * Same role as layoutJs_examine_signpath, feeding the Wk request's stockmansign value.
	 */
	static String layoutWk_stockman_signpath;
	ImageView layoutWk_stockman_signimage;
	//采购
	LinearLayout layoutCg;
	TextView layoutCg_purchase_add_time;
	EditText layoutCg_PurchaseRemarks;
	static Button layoutCg_buyer_sign;
	static TextView layoutCg_buyer_signtext;
	/**
	 * Same role, feeding BuyerSign in the purchase request.
	 */
	static String layoutCg_buyer_signpath;
	ImageView layoutCg_buyer_signimage;
	//生产维修
	LinearLayout layoutSc;
	TextView layoutSc_begindateview;
	TextView layoutSc_enddateview;
	EditText layoutSc_RepairRemarks;
	static Button layoutSc_serviceman_sign;
	static TextView layoutSc_serviceman_signtext;
	/**
	 * Same role, feeding RepairSign in the production repair request.
	 */
	static String layoutSc_serviceman_signpath;
	ImageView layoutSc_serviceman_signimage;
	//客服回访
	LinearLayout layoutKf;
	RadioButton layoutKf_rb1;
	RadioButton layoutKf_rb2;
	RadioButton layoutKf_rb3;
	EditText layoutKf_FinishRemarks;
	static Button layoutKf_customer_sign;
	static TextView layoutKf_customer_signtext;
	/**
	 * Same role, feeding CustomerSign in the follow-up request.
	 */
	static String layoutKf_customer_signpath;
	ImageView layoutKf_customer_signimage;

	/**
	 * Reply text of the last request, written on a worker thread and read by handler. A builder
	 * that throws leaves the earlier value in place, and on a first attempt that value is null.
	 */
	String jsonString_add;
	/**
	 * Server message text filled by getData and shown in the toast for both success and error.
	 */
	String msgbox;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper.
	 * handleMessage therefore runs on the UI thread, where toasts, finish and the dialog can be
	 * used.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The bundle value is always "ok" and is only logged. The outcome comes from
			// jsonString_add.
			String showData = msg.getData().getString("value");
			Log.i("mylog handler", "请求结果为-->" + showData);
			// A null reply means the builder threw or the post gave null. For example, a
			// non-numeric material price makes Float.parseFloat throw, jsonString_add stays null,
			// and the network-failure toast is shown.
			if(jsonString_add!=null){
				// If the reply is not valid JSON, getData keeps the previous msgStr and msgbox.
				// Those start at 0 and null, so the error toast shows.
				getData(jsonString_add);
				// Only msg 1 counts as success and closes the screen.
				if(msgStr==1){
					Toast.makeText(getApplicationContext(), msgbox, Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(getApplicationContext(), "错误提示："+msgbox, Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), "网络访问失败，请重新提交", Toast.LENGTH_SHORT).show();
			}
			// Reached on every path, closing the dialog that the submit click opened.
			stopProgressDialog();
		}
	};
	/**
	 * Runs the examine builder. Catching every exception guarantees the message is still sent, so
	 * the progress dialog is always closed.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_add = editrepair();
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
	 * Same shape as runnable, for the Wk request.
	 */
	Runnable runnableWk = new Runnable() {
		@Override
		public void run() {
			try {
				jsonString_add = EditRepairWk();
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
	 * Static flag set to 0 on each submit. This class never reads it.
	 */
	static int submitFlag = 0;
	/**
	 * Same shape as runnable, for the purchase request.
	 */
	Runnable runnable2 = new Runnable() {
		@Override
	      public void run() {
				try {
					jsonString_add = addpurchase();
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
	 * Result code parsed by getData. Handler treats 1 as success and any other value, including
	 * the initial 0, as an error.
	 */
	private int msgStr;
	/**
	 * Same shape as runnable, for the production repair request.
	 */
	Runnable runnable1 = new Runnable() {
		@Override
	      public void run() {
				try {
					jsonString_add = addrepair();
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
	 * Same shape as runnable, for the customer follow-up request.
	 */
	Runnable runnable3 = new Runnable() {
		@Override
	      public void run() {
				try {
					jsonString_add = addfinish();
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repairedit);
		findView();
		init();
	}
	
	/**
	 * Binds the views of all five sections up front, whatever section is later shown. Only the
	 * init method for the chosen section makes its layout visible.
	 */
	private void findView() {
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(R.string.tv_title_repairedit);
		submit = (Button) findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		back = (ImageButton) findViewById(R.id.back);
		// 经手服务
		layoutJs = (LinearLayout) findViewById(R.id.layoutJs);
		layoutJs_ExamineRemarks = (EditText) findViewById(R.id.ExamineRemarks); 
		layoutJs_addmaterial = (Button) findViewById(R.id.addmaterial); 
		layoutJs_examine_sign = (Button) findViewById(R.id.examine_sign); 
		layoutJs_examine_signtext = (TextView) findViewById(R.id.examine_signtext); 
		layoutJs_ListView_qingdan = (ListView) findViewById(R.id.ListView_qingdan);
		layoutJs_entrusted_stockman = (RelativeLayout) findViewById(R.id.layoutJs_entrusted_stockman);
		layoutJs_entrusted_stockman_name = (TextView) findViewById(R.id.layoutJs_entrusted_stockman_name);
		layoutJs_entrusted_buyer = (RelativeLayout) findViewById(R.id.layoutJs_entrusted_buyer);
		layoutJs_entrusted_buyer_name = (TextView) findViewById(R.id.layoutJs_entrusted_buyer_name);
		layoutJs_entrusted_service = (RelativeLayout) findViewById(R.id.layoutJs_entrusted_service);
		layoutJs_entrusted_service_name = (TextView) findViewById(R.id.layoutJs_entrusted_service_name);
		// 生产维修
		layoutSc = (LinearLayout) findViewById(R.id.layoutSc);
		layoutSc_begindateview = (TextView) findViewById(R.id.layoutSc_begindateview);
		layoutSc_enddateview = (TextView) findViewById(R.id.layoutSc_enddateview);
		layoutSc_RepairRemarks = (EditText) findViewById(R.id.layoutSc_RepairRemarks);
		layoutSc_serviceman_sign = (Button) findViewById(R.id.layoutSc_serviceman_sign);
		layoutSc_serviceman_signtext = (TextView) findViewById(R.id.layoutSc_serviceman_signtext);
		layoutSc_serviceman_signimage = (ImageView) findViewById(R.id.layoutSc_serviceman_signimage);
		// 采购
		layoutCg = (LinearLayout) findViewById(R.id.layoutCg);
		layoutCg_purchase_add_time = (TextView) findViewById(R.id.layoutCg_purchase_add_time);
		layoutCg_PurchaseRemarks = (EditText) findViewById(R.id.layoutCg_PurchaseRemarks);
		layoutCg_buyer_sign = (Button) findViewById(R.id.layoutCg_buyer_sign);
		layoutCg_buyer_signtext = (TextView) findViewById(R.id.layoutCg_buyer_signtext);
		layoutCg_buyer_signimage = (ImageView) findViewById(R.id.layoutCg_buyer_signimage);
		// 客服回访
		layoutKf = (LinearLayout) findViewById(R.id.layoutKf);
		layoutKf_rb1 = (RadioButton) findViewById(R.id.layoutKf_rb1);
		layoutKf_rb2 = (RadioButton) findViewById(R.id.layoutKf_rb2);
		layoutKf_rb3 = (RadioButton) findViewById(R.id.layoutKf_rb3);
		layoutKf_FinishRemarks = (EditText) findViewById(R.id.layoutKf_FinishRemarks);
		layoutKf_customer_sign = (Button) findViewById(R.id.layoutKf_customer_sign);
		layoutKf_customer_signtext = (TextView) findViewById(R.id.layoutKf_customer_signtext);
		layoutKf_customer_signimage = (ImageView) findViewById(R.id.layoutKf_customer_signimage);
		// 维修备料
		layoutWk = (LinearLayout) findViewById(R.id.layoutWk);
		layoutWk_Remarks = (EditText) findViewById(R.id.layoutWk_Remarks);
		layoutWk_stockman_sign = (Button) findViewById(R.id.layoutWk_stockman_sign);
		layoutWk_stockman_signtext = (TextView) findViewById(R.id.layoutWk_stockman_signtext);
		layoutWk_stockman_signimage = (ImageView) findViewById(R.id.layoutWk_stockman_signimage);
	}

	/**
	 * Precondition: the launching intent must carry extras, since getExtras is dereferenced
	 * directly.
	 */
	private void init() {
		Intent intent = getIntent();
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");
		id = intent.getExtras().getInt("id");
		service_status = intent.getExtras().getInt("service_status");
		jsonString_repair = intent.getExtras().getString("jsonString_repair");
		// Both material lists are static, so they are emptied here. Otherwise selections left from
		// an earlier visit would be sent with this record.
		CaidanActivity.checkLists.clear();
		WkCheckLists.clear();
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 0 maps to examine, 1 to Wk, 2 to production repair, 3 to customer follow-up and 5 to
		// purchase. Any other value, such as 4, shows no section and leaves submit with no click
		// listener.
		switch (service_status) {
		case 0:
			initlayoutJs();
			break;
		case 1:
			initlayoutWk();
			break;
		case 2:
			initlayoutSc();
			break;
		case 3:
			initlayoutKf();
			break;
		case 5:
			initlayoutCg();
			break;
		}
	}
	/**
	 * Parses the server reply, which should have an int msg and a string msgbox. On any parse
	 * failure both fields keep their old values.
	 */
	public void getData(String json) {
		// 解析json
		JSONObject param;
		try {
			param = new JSONObject(json);
			msgStr = param.getInt("msg");
			msgbox = param.getString("msgbox");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows the examine section and wires its submit, material picker, signature screen and three
	 * user pickers.
	 */
	private void initlayoutJs() {
		layoutJs.setVisibility(View.VISIBLE);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and only the first failure is reported: remarks, stockman,
				// buyer, service person, at least one material, then the signature text.
				if (layoutJs_ExamineRemarks.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写维修详情", Toast.LENGTH_SHORT).show();
				} else if (layoutJs_entrusted_stockman_name.getText().equals("")) {
					Toast.makeText(getApplicationContext(), "请选择物控部负责人", Toast.LENGTH_SHORT).show();
				} else if (layoutJs_entrusted_buyer_name.getText().equals("")) {
					Toast.makeText(getApplicationContext(), "请选择采购部负责人", Toast.LENGTH_SHORT).show();
				} else if (layoutJs_entrusted_service_name.getText().equals("")) {
					Toast.makeText(getApplicationContext(), "请选择生产部负责人", Toast.LENGTH_SHORT).show();
				}else if (CaidanActivity.checkLists.size()==0) {
					Toast.makeText(getApplicationContext(), "请选择材料", Toast.LENGTH_SHORT).show();
				}else if (layoutJs_examine_signtext.getText().equals("")) {
					Toast.makeText(getApplicationContext(), "请签字确认", Toast.LENGTH_SHORT).show();
				} else {
					new Thread(runnable).start();
					submitFlag = 0;
					startProgressDialog("数据提交中...");
				}
			}
		});
		// Opens CaidanActivity. When this screen returns, onResume rebuilds the material list from
		// CaidanActivity.checkLists, so whatever that list then holds is shown and later sent.
		layoutJs_addmaterial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				intent.putExtras(bundle);
				intent.setClass(RepairEditActivity.this, CaidanActivity.class);
				startActivity(intent);
			}
		});
		layoutJs_examine_sign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Each section sends its own tyle value to SignPhotoActivity: 1 here, 5 for Wk, 2
				// for purchase, 3 for repair and 4 for customer.
				bundle.putInt("tyle", 1);
				intent.putExtras(bundle);
				intent.setClass(RepairEditActivity.this, SignPhotoActivity.class);
				startActivity(intent);
			}
		});
		layoutJs_entrusted_stockman.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				// All three pickers use request code 1000 and differ only in gettype (3 stockman,
				// 1 buyer, 2 service). These values match the return_get_type cases in
				// onActivityResult.
				bundle.putInt("gettype", 3);
				intent.putExtras(bundle);
				intent.setClass(RepairEditActivity.this, SelectUserActivity.class);
				startActivityForResult(intent, 1000);
			}
		});
		layoutJs_entrusted_buyer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				bundle.putInt("gettype", 1);
				intent.putExtras(bundle);
				intent.setClass(RepairEditActivity.this, SelectUserActivity.class);
				startActivityForResult(intent, 1000);
			}
		});
		layoutJs_entrusted_service.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("userid", userid);
				bundle.putString("usertoken", usertoken);
				bundle.putInt("gettype", 2);
				intent.putExtras(bundle);
				intent.setClass(RepairEditActivity.this, SelectUserActivity.class);
				startActivityForResult(intent, 1000);
			}
		});
	}

	/**
	 * Builds the edit_service_examine request with the three picked user ids and a TrackingParts
	 * array. The array has one row per entry of CaidanActivity.checkLists, each sent with id 0 and
	 * this record's id as service_id.
	 */
	public String editrepair() throws JSONException {
		JSONObject param = new JSONObject();
		JSONArray array = new JSONArray();
		param.put("action", "edit_service_examine");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		param.put("ExamineRemarks", layoutJs_ExamineRemarks.getText());
		String base64Img = imgToBase64(layoutJs_examine_signpath, bitmap, ".jpeg");
		param.put("ExamineSign", base64Img);//验签直接传图片
		param.put("buyerid", layoutJs_entrusted_buyer_id);
		param.put("servicemanid", layoutJs_entrusted_service_id);
		param.put("stockmanid", layoutJs_entrusted_stockman_id);
		// 跟踪备件列表
		if (CaidanActivity.checkLists != null) {
			for (int i = 0; i < CaidanActivity.checkLists.size(); i++) {
				JSONObject param1 = new JSONObject();
				param1.put("id", 0);
				param1.put("service_id", id);
				param1.put("title", CaidanActivity.checkLists.get(i).getTitle());
				param1.put("spec", CaidanActivity.checkLists.get(i).getSpec());
				// A zero quantity is sent as 1: quantity 0 becomes 1, while 3 stays 3.
				if (CaidanActivity.checkLists.get(i).getQuantity()==0) {
					param1.put("quantity", 1);
				}else{
					param1.put("quantity", CaidanActivity.checkLists.get(i).getQuantity());
				}
				param1.put("unit", "个");
				// Float.parseFloat and Integer.parseInt throw NumberFormatException on non-numeric
				// text. The runnable catches it, so no request is sent for that tap.
				param1.put("price", Float.parseFloat(CaidanActivity.checkLists.get(i).getMarket_price()));
				param1.put("part_id", Integer.parseInt(CaidanActivity.checkLists.get(i).getDishId()));
				array.put(param1);
			}
		}
		param.put("TrackingParts", array);
		return HttpUtil.JsonPost(Constants.APIURL, param);
	}

	/**
	 * Shows the Wk section and lists the record's parts, parsed from jsonString_repair, in a
	 * ListView. It also wires the Wk submit and signature buttons.
	 */
	private void initlayoutWk() {
		layoutWk.setVisibility(View.VISIBLE);
		wk_materialinformation = (ListView) findViewById(R.id.wk_materialinformation);
		try {
			// If parsing the repair JSON throws, wk_materialdetaillist stays null and the adapter
			// is built with null.
			wk_materialdetaillist = RepairDetailService.getJSONlistshops3(jsonString_repair);
		} catch (Exception e) {
			e.printStackTrace();
		}
		wk_materialadapter = new RepairEditPartsAdpaterWK(RepairEditActivity.this,
				wk_materialdetaillist, wk_materialinformation,userid,usertoken);
		wk_materialadapter.refreshData(wk_materialdetaillist);
		wk_materialinformation.setAdapter(wk_materialadapter);
		Utility.setListViewHeightBasedOnChildren(wk_materialinformation);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requires at least one entry in WkCheckLists, which this class only clears and
				// reads. Then it checks the remarks and the signature text.
				if (WkCheckLists.size()==0){
					Toast.makeText(getApplicationContext(), "请选择需要采购的材料", Toast.LENGTH_SHORT).show();
				}else if (layoutWk_Remarks.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写备注", Toast.LENGTH_SHORT).show();
				} else if (layoutWk_stockman_signtext.getText().equals("")) {
					Toast.makeText(getApplicationContext(), "请签字确认", Toast.LENGTH_SHORT).show();
				} else {
					new Thread(runnableWk).start();
					submitFlag = 0;
					startProgressDialog("数据提交中...");
				}
			}
		});
		layoutWk_stockman_sign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("tyle", 5);
				intent.putExtras(bundle);
				intent.setClass(RepairEditActivity.this, SignPhotoActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Sends edit_service_wk with every row of WkCheckLists. Unlike the examine request, each row
	 * keeps its own id, quantity and unit, and stock_quantity carries the checked state as 1 or 0.
	 */
	public String EditRepairWk() throws JSONException {
		JSONObject param = new JSONObject();
		JSONArray array = new JSONArray();
		param.put("action", "edit_service_wk");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		param.put("stockmanremarks", layoutWk_Remarks.getText());
		String base64Img = imgToBase64(layoutWk_stockman_signpath, bitmap, ".jpeg");
		param.put("stockmansign", base64Img);//验签直接传图片
		if (WkCheckLists != null) {
			for (int i = 0; i < WkCheckLists.size(); i++) {
				JSONObject paramWk = new JSONObject();
				paramWk.put("id", WkCheckLists.get(i).getId());
				paramWk.put("service_id", id);
				paramWk.put("title", WkCheckLists.get(i).getTitle());
				paramWk.put("spec", WkCheckLists.get(i).getSpec());//规格
				paramWk.put("quantity", WkCheckLists.get(i).getQuantity());//数量
				paramWk.put("unit", WkCheckLists.get(i).getUnit());//计量单位
				// getPrice text must be numeric; otherwise parseFloat throws and the runnable
				// swallows it.
				paramWk.put("price",  Float.parseFloat(WkCheckLists.get(i).getPrice()));//金额
				paramWk.put("part_id", WkCheckLists.get(i).getPartId());
				if (WkCheckLists.get(i).isChecked()) {
					paramWk.put("stock_quantity", 1);//是否需要备料
				}else{
					paramWk.put("stock_quantity", 0);//是否需要备料
				}
				array.put(paramWk);
			}
		}
		param.put("TrackingParts", array);
		return HttpUtil.JsonPost(Constants.APIURL, param);
	}

	/**
	 * Shows the purchase section: a date field that opens a picker dialog on touch, the buyer
	 * signature button and the submit checks.
	 */
	private void initlayoutCg() {
		layoutCg.setVisibility(View.VISIBLE);
		layoutCg_purchase_add_time.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The dialog opens only on ACTION_DOWN. Returning true for every event consumes
				// the whole gesture, so the view sees it only through the direct onTouchEvent call
				// below.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							RepairEditActivity.this);
					View view = View.inflate(RepairEditActivity.this,
							R.layout.date_dialog, null);
					final DatePicker datePicker = (DatePicker) view
							.findViewById(R.id.myDatePicker);
					builder.setView(view);
					Calendar cal = Calendar.getInstance();
					// An empty field starts the picker at today. Otherwise the text is read by
					// position as yyyy-MM-dd, the layout the format below writes, assuming a
					// four-digit year.
					if (layoutCg_purchase_add_time.getText().equals("")) {
						datePicker.init(cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH), null);
					} else {
						String layoutCg_purchase_add_time_str=layoutCg_purchase_add_time.getText().toString();
						int startyear=Integer.parseInt(layoutCg_purchase_add_time_str.subSequence(0, 4).toString());
						int startmonth=Integer.parseInt(layoutCg_purchase_add_time_str.subSequence(5, 7).toString());
						int startday=Integer.parseInt(layoutCg_purchase_add_time_str.subSequence(8, 10).toString());
						// DatePicker months are zero-based, so a month field of 03 becomes index
						// 2. Formatting adds the 1 back.
						datePicker.init(startyear,startmonth-1,startday, null);
					}
					// Cancelling (back key or a tap outside) still writes the picked date, so both
					// ways of leaving the dialog set the field.
					builder.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							StringBuffer sb = new StringBuffer();
							sb.append(String.format("%d-%02d-%02d",
									datePicker.getYear(),
									datePicker.getMonth() + 1,
									datePicker.getDayOfMonth()));
							layoutCg_purchase_add_time.setText(sb);
							dialog.cancel();
						}
					});
					// onTouchEvent--onTouch--onClick
					int inType = layoutCg_purchase_add_time.getInputType(); // backup
																			// the
																			// input
																			// type
					layoutCg_purchase_add_time.setInputType(InputType.TYPE_NULL); // disable
																					// soft
																					// input
					layoutCg_purchase_add_time.onTouchEvent(event); // call
																	// native
																	// handler
					layoutCg_purchase_add_time.setInputType(inType); // restore
																		// input
																		// type
					builder.setTitle("选取起始时间");
					// Confirm writes the same %d-%02d-%02d text. For example, month index 2 and
					// day 7 give the suffix -03-07, which the parse above reads back as month 03.
					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									StringBuffer sb = new StringBuffer();
									sb.append(String.format("%d-%02d-%02d",
											datePicker.getYear(),
											datePicker.getMonth() + 1,
											datePicker.getDayOfMonth()));
									layoutCg_purchase_add_time.setText(sb);
									dialog.cancel();
								}
							});
					Dialog dialog = builder.create();
					dialog.show();
				}
				return true;
			}
		});
		layoutCg_buyer_sign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("tyle", 2);
				intent.putExtras(bundle);
				intent.setClass(RepairEditActivity.this, SignPhotoActivity.class);
				startActivity(intent);
			}
		});
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked in order: date, remarks, then signature text. Only the first failure is
				// shown.
				if (layoutCg_purchase_add_time.getText().equals("")) {
					Toast.makeText(getApplicationContext(), "请选择预计完成时间", Toast.LENGTH_SHORT).show();
				} else if (layoutCg_PurchaseRemarks.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写备注", Toast.LENGTH_SHORT).show();
				} else if (layoutCg_buyer_signtext.getText().equals("")) {
					Toast.makeText(getApplicationContext(), "请签字", Toast.LENGTH_SHORT).show();
				} else {
					new Thread(runnable2).start();
					submitFlag = 0;
					startProgressDialog("数据提交中...");
				}

			}
		});

	}

	/**
	 * Builds edit_service_purchase from the date text, the remarks and the buyer signature image.
	 */
	public String addpurchase() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "edit_service_purchase");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		param.put("PurchaseTime", layoutCg_purchase_add_time.getText());
		param.put("PurchaseRemarks", layoutCg_PurchaseRemarks.getText().toString());
		// 签字处理
		String BuyerSignBase64Img = imgToBase64(layoutCg_buyer_signpath, bitmap, ".jpeg");
		param.put("BuyerSign",BuyerSignBase64Img);//验签直接传图片
		return HttpUtil.JsonPost(Constants.APIURL, param);
	}

	/**
	 * Shows the production repair section: start and end date fields, each with its own picker
	 * dialog, the serviceman signature button and the submit checks.
	 */
	private void initlayoutSc() {
		layoutSc.setVisibility(View.VISIBLE);
		layoutSc_begindateview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							RepairEditActivity.this);
					View view = View.inflate(RepairEditActivity.this,
							R.layout.date_dialog, null);
					final DatePicker datePicker = (DatePicker) view
							.findViewById(R.id.myDatePicker);
					builder.setView(view);
					Calendar cal = Calendar.getInstance();
					// Same empty-or-parse rule as the purchase date: today when empty, otherwise
					// yyyy-MM-dd read by character position.
					if (layoutSc_begindateview.getText().equals("")) {
						datePicker.init(cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH), null);
					} else {
						String layoutSc_begindateview_str=layoutSc_begindateview.getText().toString();
						int startyear=Integer.parseInt(layoutSc_begindateview_str.subSequence(0, 4).toString());
						int startmonth=Integer.parseInt(layoutSc_begindateview_str.subSequence(5, 7).toString());
						int startday=Integer.parseInt(layoutSc_begindateview_str.subSequence(8, 10).toString());
						datePicker.init(startyear,startmonth-1,startday, null);
					}
					builder.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							StringBuffer sb = new StringBuffer();
							sb.append(String.format("%d-%02d-%02d",
									datePicker.getYear(),
									datePicker.getMonth() + 1,
									datePicker.getDayOfMonth()));
							layoutSc_begindateview.setText(sb);
							dialog.cancel();
						}
					});
					// onTouchEvent--onTouch--onClick
					int inType = layoutSc_begindateview.getInputType(); // backup
																			// the
																			// input
																			// type
					layoutSc_begindateview.setInputType(InputType.TYPE_NULL); // disable
																					// soft
																					// input
					layoutSc_begindateview.onTouchEvent(event); // call
																	// native
																	// handler
					layoutSc_begindateview.setInputType(inType); // restore
																		// input
																		// type
					builder.setTitle("选取起始时间");
					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									StringBuffer sb = new StringBuffer();
									sb.append(String.format("%d-%02d-%02d",
											datePicker.getYear(),
											datePicker.getMonth() + 1,
											datePicker.getDayOfMonth()));
									layoutSc_begindateview.setText(sb);
									dialog.cancel();
								}
							});
					Dialog dialog = builder.create();
					dialog.show();
				}
				return true;
			}
		});
		layoutSc_enddateview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Unlike the start-date listener, this one consumes only ACTION_DOWN and returns
				// false for the other events of the gesture.
				boolean flag=false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							RepairEditActivity.this);
					View view = View.inflate(RepairEditActivity.this,
							R.layout.date_dialog, null);
					final DatePicker datePicker = (DatePicker) view
							.findViewById(R.id.myDatePicker);
					builder.setView(view);
					Calendar cal = Calendar.getInstance();
					Log.i("mylog", layoutSc_enddateview.getText().toString());
					if (layoutSc_enddateview.getText().equals("")) {
						datePicker.init(cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH), null);
					} else {
						String layoutSc_enddateview_str=layoutSc_enddateview.getText().toString();
						int startyear=Integer.parseInt(layoutSc_enddateview_str.subSequence(0, 4).toString());
						int startmonth=Integer.parseInt(layoutSc_enddateview_str.subSequence(5, 7).toString());
						int startday=Integer.parseInt(layoutSc_enddateview_str.subSequence(8, 10).toString());
						// startmonth minus 1 converts the one-based month text to the picker's
						// zero-based index.
						datePicker.init(startyear,startmonth-1,startday, null);
					}
					builder.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							StringBuffer sb = new StringBuffer();
							sb.append(String.format("%d-%02d-%02d",
									datePicker.getYear(),
									datePicker.getMonth() + 1,
									datePicker.getDayOfMonth()));
							layoutSc_enddateview.setText(sb);
							dialog.cancel();
						}
					});
					// onTouchEvent--onTouch--onClick
					int inType = layoutSc_enddateview.getInputType(); // backup
																			// the
																			// input
																			// type
					layoutSc_enddateview.setInputType(InputType.TYPE_NULL); // disable
																					// soft
																					// input
					layoutSc_enddateview.onTouchEvent(event); // call
																	// native
																	// handler
					layoutSc_enddateview.setInputType(inType); // restore
																		// input
																		// type
					builder.setTitle("选取结束时间");
					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									StringBuffer sb = new StringBuffer();
									sb.append(String.format("%d-%02d-%02d",
											datePicker.getYear(),
											datePicker.getMonth() + 1,
											datePicker.getDayOfMonth()));
									layoutSc_enddateview.setText(sb);
									dialog.cancel();
								}
							});
					Dialog dialog = builder.create();
					dialog.show();
					flag = true;
				}
				return flag;
			}
		});
		layoutSc_serviceman_sign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("tyle", 3);
				intent.putExtras(bundle);
				intent.setClass(RepairEditActivity.this, SignPhotoActivity.class);
				startActivity(intent);
			}
		});
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks start date, end date, remarks, then signature text. The order of the two
				// dates is not compared.
				if (layoutSc_begindateview.getText().equals("")) {
					Toast.makeText(getApplicationContext(), "请选择开工时间", Toast.LENGTH_SHORT).show();
				} else if (layoutSc_enddateview.getText().equals("")) {
					Toast.makeText(getApplicationContext(), "请选择完成时间", Toast.LENGTH_SHORT).show();
				} else if (layoutSc_RepairRemarks.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写备注", Toast.LENGTH_SHORT).show();
				} else if (layoutSc_serviceman_signtext.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请签字", Toast.LENGTH_SHORT).show();
				} else {
					new Thread(runnable1).start();
					submitFlag = 0;
					startProgressDialog("数据提交中...");
				}
			}
		});

	}

	/**
	 * Builds edit_service_repair from both date texts, the remarks and the serviceman signature
	 * image.
	 */
	public String addrepair() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "edit_service_repair");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		param.put("RepairStartTime", layoutSc_begindateview.getText());
		param.put("RepairEndTime", layoutSc_enddateview.getText());
		param.put("RepairRemarks", layoutSc_RepairRemarks.getText().toString());
		String ServiceManSignImg = imgToBase64(layoutSc_serviceman_signpath, bitmap, ".jpeg");
		param.put("RepairSign",ServiceManSignImg);//验签直接传图片
		return HttpUtil.JsonPost(Constants.APIURL, param);
	}

	/**
	 * Shows the customer follow-up section and wires its signature button and submit.
	 */
	private void initlayoutKf() {
		layoutKf.setVisibility(View.VISIBLE);
		layoutKf_customer_sign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("tyle", 4);
				intent.putExtras(bundle);
				intent.setClass(RepairEditActivity.this, SignPhotoActivity.class);
				startActivity(intent);
			}
		});
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only remarks and signature are checked. The rating needs no check because
				// addfinish maps an unselected group to 1.
				if (layoutKf_FinishRemarks.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写备注", Toast.LENGTH_SHORT).show();
				} else if (layoutKf_customer_signtext.getText().equals("")) {
					Toast.makeText(getApplicationContext(), "请签字", Toast.LENGTH_SHORT).show();
				} else {
					new Thread(runnable3).start();
					submitFlag = 0;
					startProgressDialog("数据提交中...");
				}
			}
		});
	}

	/**
	 * Builds edit_service_finish with the follow-up rating, remarks and customer signature image.
	 */
	public String addfinish() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "edit_service_finish");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		// rb1 sends 3 and rb2 sends 2; rb3, or no selection at all, sends 1.
		if (layoutKf_rb1.isChecked()) {
			param.put("FinishResult", 3);
		} else if (layoutKf_rb2.isChecked()) {
			param.put("FinishResult", 2);
		} else {
			param.put("FinishResult", 1);
		}
		param.put("FinishRemarks", layoutKf_FinishRemarks.getText().toString());
		//签字处理
		String CustomerSignBase64Img = imgToBase64(layoutKf_customer_signpath, bitmap, ".jpeg");
		param.put("CustomerSign",CustomerSignBase64Img);//验签直接传图片
		return HttpUtil.JsonPost(Constants.APIURL, param);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == 1001) {  
            // A missing return_get_type defaults to 0, which matches no case, so nothing is
            // updated.
            int return_get_type = data.getIntExtra("return_get_type", 0);//返回得到的类型
            String return_user_name;//返回人的名字
            switch (return_get_type) {
			case 1:
				layoutJs_entrusted_buyer_id = data.getIntExtra("return_user_id", 0);
				return_user_name = data.getStringExtra("return_user_name");
				layoutJs_entrusted_buyer_name.setText(return_user_name);
				break;
				
			case 2:
				layoutJs_entrusted_service_id = data.getIntExtra("return_user_id", 0);
				return_user_name = data.getStringExtra("return_user_name");
				layoutJs_entrusted_service_name.setText(return_user_name);
				break;
			case 3:
				layoutJs_entrusted_stockman_id = data.getIntExtra("return_user_id", 0);
				return_user_name = data.getStringExtra("return_user_name");
				layoutJs_entrusted_stockman_name.setText(return_user_name);
				break;
			}
        }  
    }
	@Override
	protected void onResume() {
		if (CaidanActivity.checkLists!=null){
			layoutJs_qingdanAdapter = new QingdanAdapter(RepairEditActivity.this,CaidanActivity.checkLists, layoutJs_ListView_qingdan);
			layoutJs_qingdanAdapter.refreshData(CaidanActivity.checkLists);
			layoutJs_ListView_qingdan.setAdapter(layoutJs_qingdanAdapter);
			Utility.setListViewHeightBasedOnChildren(layoutJs_ListView_qingdan);
		}
		super.onResume();
	}
	@SuppressLint("InlinedApi")
	public String imgToBase64(String imgPath, Bitmap bitmap, String imgFormat) {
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
				// close on a ByteArrayOutputStream has no effect, so flushing and closing again
				// after the try block is harmless.
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * decodeFile returns null when the file cannot be decoded, and any thrown exception is
	 * swallowed, so callers get null in both cases.
	 */
	private static Bitmap readBitmap(String imgPath) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(imgPath);
		} catch (Exception e) {
		}
		return bitmap;
	}
}
