/*
 * Shows one repair order and lets the signed-in user open the editor for the stage assigned to
 * them. Each time the screen resumes, a worker thread posts the order id, userid and usertoken and
 * stores the raw JSON reply in jsonString_repair. A main-thread Handler then parses that string
 * through RepairDetailService into a header model and two part lists, and fills the views.
 * service_status decides which sections are visible and which one becomes tappable to open
 * RepairEditActivity. The signer name labels open a dialog showing the signature image, loaded
 * from ServiceUrl plus the stored path.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sollero.dldemo.adapter.RepairEditPartsAdpaterJS;
import com.sollero.dldemo.dal.MaterialDetailModel;
import com.sollero.dldemo.dal.RepairDetailModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.service.RepairDetailService;
import com.sollero.dldemo.view.Utility;
import com.example.diling_sollero.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 维修详情
 */
public class RepairDetailActivity extends BaseActivity {

	ImageButton back;
	TextView customername,tv_serviceman_name;
	TextView title,tv_title, customertel, customeradd,tv_buyer_name,
			linkman, is_pay, remark, pay_cost, tv_examine_name;
	TextView repair_start_time,purchase_time,purchase_add_time ,examine_time, repair_end_time,
			purchase_remarks, repair_remarks, result, finish_remarks;
	RelativeLayout pay_cost_layout;
	TextView tv_stockman_remarks,tv_stockman_name,tv_stockman_add_time,tv_cus_sign;
	ImageView buyer_sign,iv_stockman_sign;
	LinearLayout layout1, layoutJs, layoutSc, layoutCg, layout5,layoutWk;

	ScrollView svLayout;
	RelativeLayout layout_serviceman_sign, layout_buyer_sign,
			layout_examine_sign, layoutJs_title, layoutSc_title, layoutCg_title,
			layout5_title,layoutWk_title;
	ImageView examine_sign, serviceman_sign;
	ImageView layoutJs_title_image,layoutWk_title_image, layoutSc_title_image, layoutCg_title_image,
			layout5_title_image;
	
	ListView lvParts,lvBuyParts;

	/**
	 * id is the order id taken from the intent extras; service_status is copied from the first
	 * detail model on each load and is forwarded to the edit screen.
	 */
	int id, service_status;
	/**
	 * Raw response body, written by the worker thread and read on the main thread by the handler
	 * and by ClickListenr; it is null until the first request returns.
	 */
	String jsonString_repair;

	RepairEditPartsAdpaterJS partsAdapter,BuyPartsAdapter;
	/**
	 * listParts fills lvParts; listBuyParts fills lvBuyParts; both are parsed from the same
	 * response string.
	 */
	List<MaterialDetailModel> listParts,listBuyParts;

	/**
	 * Only element 0 is ever read; it holds every header field shown on this screen.
	 */
	List<RepairDetailModel> modelRepairDetail;
	// 签字图片的主机前缀
	String ServiceUrl = "http://images.example";
	/**
	 * Process-wide singleton; it must be initialised in onCreate before any signature dialog calls
	 * displayImage.
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repairdetail);
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// findView must run first because getListData and the back button use the views it binds.
		findView();
		init();
	}

	/**
	 * Only binds views; visibility and click listeners are set later in getListData, once data has
	 * arrived.
	 */
	private void findView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.tv_title_repairdetail);
		
		svLayout = (ScrollView) findViewById(R.id.svLayout);

		back = (ImageButton) findViewById(R.id.back);

		lvParts = (ListView) findViewById(R.id.lv_Parts);
		title = (TextView) findViewById(R.id.title);
		

		// layout1
		examine_time = (TextView) findViewById(R.id.examine_time);
		repair_start_time = (TextView) findViewById(R.id.repair_start_time);
		repair_end_time = (TextView) findViewById(R.id.repair_end_time);
		purchase_remarks = (TextView) findViewById(R.id.purchase_remarks);
	
		purchase_time = (TextView) findViewById(R.id.purchase_time);
		purchase_add_time = (TextView) findViewById(R.id.purchase_add_time);
		repair_remarks = (TextView) findViewById(R.id.repair_remarks);
		result = (TextView) findViewById(R.id.result);
		finish_remarks = (TextView) findViewById(R.id.finish_remarks);
		// 签名
		examine_sign = (ImageView) findViewById(R.id.examine_sign);
		serviceman_sign = (ImageView) findViewById(R.id.serviceman_sign);
		buyer_sign = (ImageView) findViewById(R.id.buyer_sign);

		customername = (TextView) findViewById(R.id.customername);
		customertel = (TextView) findViewById(R.id.customertel);
		customeradd = (TextView) findViewById(R.id.customeradd);

		linkman = (TextView) findViewById(R.id.linkman);
		is_pay = (TextView) findViewById(R.id.is_pay);
	
		remark = (TextView) findViewById(R.id.remarks);
		pay_cost = (TextView) findViewById(R.id.pay_cost);
		pay_cost_layout = (RelativeLayout) findViewById(R.id.pay_cost_layout);
		// 签字人
		tv_examine_name = (TextView) findViewById(R.id.tv_examine_name);
		tv_serviceman_name = (TextView) findViewById(R.id.tv_serviceman_name);
		tv_buyer_name = (TextView) findViewById(R.id.tv_buyer_name);

		layout_examine_sign = (RelativeLayout) findViewById(R.id.layout_examine_sign);
		layout_serviceman_sign = (RelativeLayout) findViewById(R.id.layout_serviceman_sign);
		layout_buyer_sign = (RelativeLayout) findViewById(R.id.layout_buyer_sign);

		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layoutJs = (LinearLayout) findViewById(R.id.layoutJs);
		layoutJs_title = (RelativeLayout) findViewById(R.id.layoutJs_title);
		layoutJs_title_image = (ImageView) findViewById(R.id.layoutJs_title_image);
		layoutSc = (LinearLayout) findViewById(R.id.layoutSc);
		layoutSc_title = (RelativeLayout) findViewById(R.id.layoutSc_title);
		layoutSc_title_image = (ImageView) findViewById(R.id.layoutSc_title_image);
		layoutCg = (LinearLayout) findViewById(R.id.layoutCg);
		layoutCg_title = (RelativeLayout) findViewById(R.id.layoutCg_title);
		layoutCg_title_image = (ImageView) findViewById(R.id.layoutCg_title_image);
		layout5 = (LinearLayout) findViewById(R.id.layout5);
		layout5_title = (RelativeLayout) findViewById(R.id.layout5_title);
		layout5_title_image = (ImageView) findViewById(R.id.layout5_title_image);
		
		// 维修备件过账
		layoutWk = (LinearLayout) findViewById(R.id.layoutWk);
		layoutWk_title = (RelativeLayout) findViewById(R.id.layoutWk_title);
		layoutWk_title_image = (ImageView) findViewById(R.id.layoutWk_title_image);
		tv_stockman_remarks=(TextView) findViewById(R.id.tv_stockman_remarks);
		tv_stockman_name=(TextView) findViewById(R.id.tv_stockman_name);
		tv_stockman_add_time=(TextView) findViewById(R.id.tv_stockman_add_time);
		iv_stockman_sign=(ImageView) findViewById(R.id.iv_stockman_sign);
		
		tv_cus_sign=(TextView) findViewById(R.id.tv_cus_sign);
		
		//采购备件
		lvBuyParts = (ListView) findViewById(R.id.lv_BuyParts);

	}

	/**
	 * userid and usertoken are not declared in this class; they are filled here from the extras,
	 * so the launching screen must pass id, userid and usertoken or getExtras() is null.
	 */
	private void init() {
		Intent intent = getIntent();
		id = intent.getExtras().getInt("id");
		userid = intent.getExtras().getInt("userid");
		usertoken = intent.getExtras().getString("usertoken");

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Blocking network call, run only from runnable on a worker thread; the result is whatever
	 * HttpUtil.JsonPost returns for the request with action, userid, usertoken and id.
	 */
	public String GetJsongDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action", "get_service_details");
		param.put("userid", userid);
		param.put("usertoken", usertoken);
		param.put("id", id);
		return HttpUtil.JsonPost("https://api.example/tools/mobile_service.ashx", param);
	}

	/**
	 * Runs on the main thread via handler; the same JSON string is parsed three times. An
	 * exception in any parse is only printed, so later lists keep their previous values (null on
	 * the first load).
	 */
	public void getListData() {
		// 获取jsong数据，并分析
		try {
			modelRepairDetail = RepairDetailService
					.getJSONlistshops(jsonString_repair);
			listParts = RepairDetailService
					.getJSONlistshops3(jsonString_repair);
			
			listBuyParts = RepairDetailService
					.getJSONlistBuyParts(jsonString_repair);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null or empty header list, from a parse failure or an empty reply, skips all filling
		// and shows the failure toast.
		if (modelRepairDetail != null && !modelRepairDetail.isEmpty()) {
			service_status = modelRepairDetail.get(0).getService_status();
			// Case order is 0, 1, 2, 5, 3. Status 0 shows only Js; 1 adds Wk; 2 shows Js, Wk, Cg
			// and Sc; 5 shows Js, Wk and Cg; 3 shows all five. Any other status leaves visibility
			// as the layout defines it.
			switch (service_status) {
			case 0:
				// Only the examiner named on the order gets the Js section as an editable entry;
				// for others it is display only.
				if (modelRepairDetail.get(0).getExamineId() == userid) {
					layoutJs.setOnClickListener(new ClickListenr());
					layoutJs_title_image.setVisibility(View.VISIBLE);
				}
				layoutWk.setVisibility(View.GONE);
				layoutSc.setVisibility(View.GONE);
				layoutCg.setVisibility(View.GONE);
				layout5.setVisibility(View.GONE);
				break;
				
			case 1:
				// In status 1 the purchased-parts list and the stockman remarks are hidden inside
				// the Wk section.
				layoutJs.setVisibility(View.VISIBLE);
				lvBuyParts.setVisibility(View.GONE);
				tv_stockman_remarks.setVisibility(View.GONE);
				// Only the assigned stockman can tap Wk to edit the picked-up parts.
				if (modelRepairDetail.get(0).getStockmanId() == userid) {
					//提货维修备件编辑
					layoutWk.setOnClickListener(new ClickListenr());
					
					layoutWk_title_image.setVisibility(View.VISIBLE);
				}

				layoutSc.setVisibility(View.GONE);
				layoutCg.setVisibility(View.GONE);
				layout5.setVisibility(View.GONE);
				
				break;
				
			case 2:
				layoutJs.setVisibility(View.VISIBLE);
				layoutWk.setVisibility(View.VISIBLE);
				layoutCg.setVisibility(View.VISIBLE);
				layoutSc.setVisibility(View.VISIBLE);
				// Only the assigned serviceman can tap Sc.
				if (modelRepairDetail.get(0).getServicemanId() == userid) {
					layoutSc.setOnClickListener(new ClickListenr());
					layoutSc_title_image.setVisibility(View.VISIBLE);
				}
				layout5.setVisibility(View.GONE);
				break;

			case 5:
				layoutJs.setVisibility(View.VISIBLE);
				layoutWk.setVisibility(View.VISIBLE);
				layoutCg.setVisibility(View.VISIBLE);
				
				// Only the assigned buyer can tap Cg.
				if (modelRepairDetail.get(0).getBuyerId() == userid) {
					layoutCg.setOnClickListener(new ClickListenr());
					layoutCg_title_image.setVisibility(View.VISIBLE);
				}
				layoutSc.setVisibility(View.GONE);
				layout5.setVisibility(View.GONE);
				break;

			case 3:
				layoutJs.setVisibility(View.VISIBLE);
				layoutWk.setVisibility(View.VISIBLE);
				layoutSc.setVisibility(View.VISIBLE);
				layoutCg.setVisibility(View.VISIBLE);
				// Unlike the other cases, layout5 becomes tappable with no check on which user is
				// signed in.
				layout5.setOnClickListener(new ClickListenr());
				layout5_title_image.setVisibility(View.VISIBLE);
				layout5.setVisibility(View.VISIBLE);

				break;

			default:
				break;
			}
			// 客户相关信息显示
			customername.setText(modelRepairDetail.get(0).getCustomer_name());
			customertel.setText(modelRepairDetail.get(0).getCustomer_tel());
			customeradd.setText(modelRepairDetail.get(0).getCustomer_add());

			linkman.setText(modelRepairDetail.get(0).getCustomer_linkman_name());
			// The server can send the literal text "null" for remarks; in that case the title
			// keeps its layout text.
			if (!"null".equals(modelRepairDetail.get(0).getRemarks())) {
				title.setText(modelRepairDetail.get(0).getRemarks());
			}
			// Only 0 and 1 are mapped; any other is_pay value leaves the text view unchanged.
			if (modelRepairDetail.get(0).getIs_pay() == 0) {
				is_pay.setText("否");
			}
			if (modelRepairDetail.get(0).getIs_pay() == 1) {
				is_pay.setText("是");
			}
			pay_cost.setText(String.valueOf(modelRepairDetail.get(0)
					.getPay_cost()));
			remark.setText(modelRepairDetail.get(0).getRemark());
			// 签字人
			tv_examine_name.setText(modelRepairDetail.get(0).getExamine_name());
			// Each tap inflates a new dialog layout and builds a fresh AlertDialog. The URL is
			// built at tap time from the current model, so a reload changes which image is shown.
			// The image loads asynchronously into the dialog.
			tv_examine_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View imgEntryView = LayoutInflater.from(
							RepairDetailActivity.this).inflate(
							R.layout.dialog_photo_entry, null); // 加载自定义的布局文件
					final AlertDialog dialog = new AlertDialog.Builder(
							RepairDetailActivity.this).create();
					ImageView img = (ImageView) imgEntryView
							.findViewById(R.id.large_image);
					String urlExamine = ServiceUrl
							+ modelRepairDetail.get(0).getExamine_sign();
					imageLoader.displayImage(urlExamine, img);
					dialog.setView(imgEntryView); // 自定义dialog
					dialog.show();
					// 点击布局文件（也可以理解为点击大图）后关闭dialog，这里的dialog不需要按钮
					imgEntryView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View paramView) {
							dialog.cancel();
						}
					});
				}
			});

			// Same signature dialog pattern as the examiner, using the serviceman signature path.
			tv_serviceman_name.setText(modelRepairDetail.get(0)
					.getServiceman_name());
			tv_serviceman_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View imgEntryView = LayoutInflater.from(
							RepairDetailActivity.this).inflate(
							R.layout.dialog_photo_entry, null); // 加载自定义的布局文件
					final AlertDialog dialog = new AlertDialog.Builder(
							RepairDetailActivity.this).create();
					ImageView img = (ImageView) imgEntryView
							.findViewById(R.id.large_image);

					String urlServiceman = ServiceUrl
							+ modelRepairDetail.get(0).getServiceman_sign();
					imageLoader.displayImage(urlServiceman, img);

					dialog.setView(imgEntryView); // 自定义dialog
					dialog.show();
					// 点击布局文件（也可以理解为点击大图）后关闭dialog，这里的dialog不需要按钮
					imgEntryView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View paramView) {
							dialog.cancel();
						}
					});
				}
			});
			
			// Same signature dialog pattern, using the buyer signature path.
			tv_buyer_name.setText(modelRepairDetail.get(0).getBuyer_name());
			tv_buyer_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View imgEntryView = LayoutInflater.from(
							RepairDetailActivity.this).inflate(
							R.layout.dialog_photo_entry, null); // 加载自定义的布局文件
					final AlertDialog dialog = new AlertDialog.Builder(
							RepairDetailActivity.this).create();
					ImageView img = (ImageView) imgEntryView
							.findViewById(R.id.large_image);
					String urlBuyer = ServiceUrl
							+ modelRepairDetail.get(0).getBuyer_sign();
					imageLoader.displayImage(urlBuyer, img);
					dialog.setView(imgEntryView); // 自定义dialog
					dialog.show();
					// 点击布局文件（也可以理解为点击大图）后关闭dialog，这里的dialog不需要按钮
					imgEntryView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View paramView) {
							dialog.cancel();
						}
					});
				}
			});
			

			examine_time.setText(modelRepairDetail.get(0).getExamine_time());
			repair_start_time.setText(modelRepairDetail.get(0)
					.getRepair_start_time());
			repair_end_time.setText(modelRepairDetail.get(0)
					.getRepair_end_time());
			// 维修备件
			purchase_remarks.setText(modelRepairDetail.get(0)
					.getPurchase_remarks());
			// 采购时间
			purchase_time.setText(modelRepairDetail.get(0).getPurchase_time());
			purchase_add_time.setText(modelRepairDetail.get(0).getPurchase_add_time());
			
			repair_remarks.setText(modelRepairDetail.get(0)
					.getRepair_remarks());
			// 维修结果：3 满意，2 一般，其余 不满意
			int finishResult = modelRepairDetail.get(0).getFinish_result();
			if (finishResult == 3) {
				result.setText("满意");
			} else if (finishResult == 2) {
				result.setText("一般");
			} else {
				result.setText("不满意");
			}
			finish_remarks
					.setText(modelRepairDetail.get(0).getFinish_remarks());
			
			
			// The list is passed both to the constructor and to refreshData. Service_status and
			// the user credentials go to the adapter as well.
			partsAdapter = new RepairEditPartsAdpaterJS(this, listParts,lvParts, userid, usertoken, service_status);
			partsAdapter.refreshData(listParts);
			lvParts.setAdapter(partsAdapter);
			Utility.setListViewHeightBasedOnChildren(lvParts);
			
			
			// Purchased parts use the same adapter class, built with the same credentials and
			// status as the repair parts.
			BuyPartsAdapter = new RepairEditPartsAdpaterJS(this, listBuyParts,lvParts, userid, usertoken, service_status);
			lvBuyParts.setAdapter(BuyPartsAdapter);
			Utility.setListViewHeightBasedOnChildren(lvBuyParts);
			
		
			// Stockman fields are filled whatever the status; whether they are seen depends on the
			// Wk section's visibility.
			tv_stockman_remarks.setText(modelRepairDetail.get(0).getStockmanRemarks());
			tv_stockman_name.setText(modelRepairDetail.get(0).getStockmanName());
			// Same signature dialog pattern, using the stockman signature path.
			tv_stockman_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View imgEntryView = LayoutInflater.from(
							RepairDetailActivity.this).inflate(
							R.layout.dialog_photo_entry, null); // 加载自定义的布局文件
					final AlertDialog dialog = new AlertDialog.Builder(
							RepairDetailActivity.this).create();
					ImageView img = (ImageView) imgEntryView
							.findViewById(R.id.large_image);
					String urlStockMan = ServiceUrl
							+ modelRepairDetail.get(0).getStockmanSign();
					imageLoader.displayImage(urlStockMan, img);
					dialog.setView(imgEntryView); // 自定义dialog
					dialog.show();
					// 点击布局文件（也可以理解为点击大图）后关闭dialog，这里的dialog不需要按钮
					imgEntryView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View paramView) {
							dialog.cancel();
						}
					});
				}
			});
			tv_stockman_add_time.setText(modelRepairDetail.get(0).getStockmanAddTime());
		
			
			// 隐藏签名图片
			layout_examine_sign.setVisibility(View.GONE);
			layout_serviceman_sign.setVisibility(View.GONE);
			layout_buyer_sign.setVisibility(View.GONE);
			iv_stockman_sign.setVisibility(View.GONE);
			// Same dialog pattern for the customer signature, reached through tv_cus_sign rather
			// than a name label.
			tv_cus_sign.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
					View imgEntryView = LayoutInflater.from(
							RepairDetailActivity.this).inflate(
							R.layout.dialog_photo_entry, null); // 加载自定义的布局文件
					final AlertDialog dialog = new AlertDialog.Builder(
							RepairDetailActivity.this).create();
					ImageView img = (ImageView) imgEntryView
							.findViewById(R.id.large_image);
					String urlCus = ServiceUrl
							+ modelRepairDetail.get(0).getCustomer_sign();
					imageLoader.displayImage(urlCus, img);
					dialog.setView(imgEntryView); // 自定义dialog
					dialog.show();
					// 点击布局文件（也可以理解为点击大图）后关闭dialog，这里的dialog不需要按钮
					imgEntryView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View paramView) {
							dialog.cancel();
						}
					});
				}
			});
	
		} else {
			Toast.makeText(getApplicationContext(), "数据请求失败，请重试...",
					Toast.LENGTH_SHORT).show();
		}

		// Runs on both success and failure, so the view returns to the top and the progress dialog
		// opened in onResume is always closed.
		svLayout.smoothScrollTo(0, 0);

		stopProgressDialog();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// Null only when no request has ever produced a reply; the failure path must close the
			// progress dialog itself because getListData is skipped.
			if (jsonString_repair != null) {
				getListData();
			} else {
				Toast.makeText(getApplicationContext(), "数据请求失败，请重试...",
						Toast.LENGTH_SHORT).show();
				stopProgressDialog();
			}
		}
	};

	/**
	 * Always sends the message, even when the request throws, so the handler runs and the progress
	 * dialog is dismissed. If the call throws, jsonString_repair keeps the reply from an earlier
	 * load, and the handler redisplays that earlier reply.
	 */
	Runnable runnable = new Runnable() {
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
			handler.sendMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		// 加载进度条
		startProgressDialog("正在加载中...");
		// A new thread is started on each resume; the shared runnable writes jsonString_repair and
		// then posts to handler.
		new Thread(runnable).start();
		super.onResume();
	}

	/**
	 * One listener class serves every editable section. It does not record which section was
	 * tapped; the edit screen receives only the ids, service_status and the raw JSON.
	 */
	protected class ClickListenr implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RepairDetailActivity.this,
					 RepairEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("id", id);
			bundle.putInt("userid", userid);
			bundle.putString("usertoken", usertoken);
			
			//用来获取维修进展的显示信息
			bundle.putInt("service_status", service_status);
			// The whole response string is passed on, so the edit screen can use the already
			// fetched data.
			bundle.putString("jsonString_repair", jsonString_repair);
			
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	 
	/**
	 * 
	 * @param url
	 * @return 图片
	 */
	public Bitmap returnBitMap(String url) {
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
			// decodeStream returns null when the stream cannot be decoded, and that null is what
			// the method returns.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	
	
}
