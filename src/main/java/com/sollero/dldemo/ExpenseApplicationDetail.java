/*
 * Shows one expense request's details and, when opened for approval, lets the user approve or
 * reject it. onCreate wires the views and reads id, approve, userid and usertoken from the
 * launching intent. onResume starts runnable, which fetches the details into jsonString_expense
 * and signals handler; handler fills the views through getListData. The approve and reject buttons
 * each start a thread that posts update_expenses_audit with status 1 or 2 and the edit-box
 * remarks. That thread then signals auditHandler, which parses msg and msgbox and closes the page
 * when msg is 1.
 */
package com.sollero.dldemo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollero.dldemo.dal.ExpenseDetailModel;
import com.sollero.dldemo.http.HttpUtil;
import com.sollero.dldemo.http.NetworkDetector;
import com.sollero.dldemo.service.ExpenseDetailService;
import com.example.diling_sollero.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审批详情页面
 */
public class ExpenseApplicationDetail extends BaseActivity {
	TextView title;//项目名称
	TextView area_name;//出发地
	TextView budget;//预算
	TextView remarks;//备注
	TextView add_time;//申请时间
	TextView audit_name;//审批人
	TextView audit_time;//审批时间
	TextView real_expenses;//实际费用
	TextView expenses_time;//费用时间
	TextView status;//审批状态
	TextView username;//申请人
	TextView category;//申请类别
	TextView department;//部门
	/**
	 * Sent as "id" in both the details request and the two audit requests.
	 */
	int id;//费用申请id
	/**
	 * A value of 1 makes layout3 visible; any other value leaves that layout at its default
	 * visibility.
	 */
	int approve;//审批标识
	private int msgStr;
	String msgbox;
	LinearLayout layout3;
	Button okbutton;//同意按键
	Button cancelbutton;//拒绝按键
	EditText newremarks;//备注编辑框
	private ImageButton back;
	/**
	 * Both reply fields are written on worker threads before the message is posted, and read in
	 * the handlers on the main thread.
	 */
	String jsonString_expense;
	String jsonString_status;
	/**
	 * Only element 0 is displayed.
	 */
	List<ExpenseDetailModel> expenselist;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 获得子线程传过来的值
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			// Null when the fetch threw; the views then keep their earlier content.
			if(jsonString_expense!=null){
				getListData();
			}			
			stopProgressDialog();
		}
	};
	/**
	 * The detail fetch, started from onResume each time the page resumes.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			
			try {
				jsonString_expense =GetJsongDate();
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
	 * Shared by approveRunnable and rejectRunnable; each one sets jsonString_status before sending
	 * its message.
	 */
	@SuppressLint("HandlerLeak")
	Handler auditHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 获得子线程传过来的值
			String val = msg.getData().getString("value");
			Log.i("mylog", "请求结果为-->" + val);
			if(jsonString_status!=null){
				getData(jsonString_status);
				// 1 means the audit was accepted; the page closes and the list underneath is shown
				// again.
				if(msgStr==1){
					Toast.makeText(getApplicationContext(), msgbox,Toast.LENGTH_SHORT).show();
					finish();
				}
				else{
					Toast.makeText(getApplicationContext(), msgbox,Toast.LENGTH_SHORT).show();
				}
			}
			else{
				Toast.makeText(getApplicationContext(), msgbox,Toast.LENGTH_SHORT).show();
			}
			// Closes the dialog opened by okbutton or cancelbutton.
			stopProgressDialog();
		}
	};
	Runnable approveRunnable = new Runnable() {
		@Override
		public void run() {
			
			try {
				// An exception is printed and the message is still sent, so auditHandler runs and
				// the dialog closes.
				jsonString_status =GetJsongApproveDate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			auditHandler.sendMessage(msg);
		}
	};
	Runnable rejectRunnable = new Runnable() {
		@Override
		public void run() {
			
			try {
				jsonString_status =GetJsongRejectDate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", "ok");
			msg.setData(data);
			auditHandler.sendMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expenseapplicationdetail);
		// The dialog opened here is closed by handler after the load that onResume starts, or by
		// onResume itself when offline.
		startProgressDialog("正在加载中...");
		title=(TextView)findViewById(R.id.title);
        area_name=(TextView)findViewById(R.id.area_name);
        budget=(TextView)findViewById(R.id.budget);
        remarks=(TextView)findViewById(R.id.remarks);
        add_time=(TextView)findViewById(R.id.add_time);
        audit_name=(TextView)findViewById(R.id.audit_name);
        audit_time=(TextView)findViewById(R.id.audit_time);
        real_expenses=(TextView)findViewById(R.id.real_expenses);
        expenses_time=(TextView)findViewById(R.id.expenses_time);
        status=(TextView)findViewById(R.id.status);
        back=(ImageButton)findViewById(R.id.back);
        username=(TextView)findViewById(R.id.user_name);
        category=(TextView)findViewById(R.id.category);
        department=(TextView)findViewById(R.id.department);
        layout3=(LinearLayout)findViewById(R.id.layout3);
        okbutton=(Button)findViewById(R.id.okbutton);
        cancelbutton=(Button)findViewById(R.id.cancelbutton);
        newremarks=(EditText)findViewById(R.id.newremarks);
        Intent intent = this.getIntent();
        // getExtras() must be non-null, so the launcher has to supply userid, usertoken, id and
        // approve.
        userid = intent.getExtras().getInt("userid");
        usertoken = intent.getExtras().getString("usertoken");
        id=intent.getExtras().getInt("id");
        approve=intent.getExtras().getInt("approve");
        if(approve==1){
        	layout3.setVisibility(View.VISIBLE);
        }
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        okbutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Both buttons check connectivity first, and they show the dialog only when a
				// request actually starts.
				boolean networkState = NetworkDetector.detect(ExpenseApplicationDetail.this);
				if (networkState==false) {
					Toast.makeText(getApplicationContext(), "当前网络不可用",Toast.LENGTH_SHORT).show();}
				else{
				new Thread(approveRunnable).start(); 
				startProgressDialog("正在加载中...");}
			}
        	
        });
        cancelbutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				boolean networkState = NetworkDetector.detect(ExpenseApplicationDetail.this);
				if (networkState==false) {
					Toast.makeText(getApplicationContext(), "当前网络不可用",Toast.LENGTH_SHORT).show();}
				else{
				new Thread(rejectRunnable).start(); 
				startProgressDialog("正在加载中...");}
			}
        	
        });
	}
	//通过Post方法，返回jsonString
		public String GetJsongDate() throws JSONException {
			// Called on the worker thread in runnable; the record is named only by id, along with
			// the user's credentials.
			JSONObject param = new JSONObject();
			param.put("action","get_expenses_details");
			param.put("userid",userid);
			param.put("usertoken", usertoken);
			param.put("id",id);
			return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
		}
		/**
		 * Parses the reply with ExpenseDetailService and copies the first record into the views,
		 * turning budget and real_expenses into text with String.valueOf.
		 */
		public void getListData(){
			try {
				expenselist = ExpenseDetailService.getJSONlistshops(jsonString_expense);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A parse failure leaves expenselist as it was before; if it is null, "no data" is
			// shown instead.
			if (expenselist != null){	
				title.setText(expenselist.get(0).getTitle());
				username.setText(expenselist.get(0).getUsername());
				area_name.setText(expenselist.get(0).getArea_name());
				budget.setText(String.valueOf(expenselist.get(0).getBudget()));
				remarks.setText(expenselist.get(0).getRemarks());
				add_time.setText(expenselist.get(0).getAdd_time());
				audit_name.setText(expenselist.get(0).getAudit_name());
				audit_time.setText(expenselist.get(0).getAudit_time());
				real_expenses.setText(String.valueOf(expenselist.get(0).getReal_expenses()));
				expenses_time.setText(expenselist.get(0).getExpenses_time());
				category.setText(expenselist.get(0).getCategory());
				department.setText(expenselist.get(0).getDepartment());
				// Status codes map to labels: 0 not audited, 1 passed, 2 returned and 3 completed.
				// Any other code leaves the label unchanged.
				if(expenselist.get(0).getStatus()==0){
					status.setText("未审核");}
				if(expenselist.get(0).getStatus()==1){
					status.setText("通过");}
				if(expenselist.get(0).getStatus()==2){
					status.setText("退回");}
				if(expenselist.get(0).getStatus()==3){
					status.setText("完成");}
			}
			//返回结果为空
			else {
				Toast.makeText(getApplicationContext(), "没有数据...", Toast.LENGTH_SHORT)
						.show();
			}
		}
		@Override
		//页面恢复时加载数据
		protected void onResume() {
			// Runs on every resume, including the first one after onCreate, so returning to this
			// page reloads the details.
			boolean networkState = NetworkDetector.detect(ExpenseApplicationDetail.this);
			if (networkState==false) {
				Toast.makeText(getApplicationContext(), "当前网络不可用",Toast.LENGTH_SHORT).show();
				stopProgressDialog();}
			else{
			new Thread(runnable).start(); }
				
			super.onResume();
		}
	/**
	 * Same request as GetJsongRejectDate except for the status. Remarks are read from the edit box at
	 * send time.
	 */
	public String GetJsongApproveDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action","update_expenses_audit");
		param.put("userid",userid);
		param.put("usertoken", usertoken);
		param.put("id",id);
		// 1 is the approval status; the reject request sends 2, which getListData shows as
		// returned.
		param.put("status",1);
		param.put("remarks", newremarks.getText());
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
	}
	/**
	 * Same parsing as the audit reply needs: a JSONException stops it, so any field not yet read
	 * keeps its earlier value.
	 */
	public void getData(String s) {
		JSONObject jsonobj = null;
		try {
			jsonobj = new JSONObject(s);
			msgStr = jsonobj.getInt("msg");		
			msgbox = jsonobj.getString("msgbox");
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
	}
/**
 * Called on the worker thread in rejectRunnable; it sends status 2 with the current edit-box
 * remarks.
 */
public String GetJsongRejectDate() throws JSONException {
		JSONObject param = new JSONObject();
		param.put("action","update_expenses_audit");
		param.put("userid",userid);
		param.put("usertoken", usertoken);
		param.put("id",id);
		param.put("status",2);
		param.put("remarks", newremarks.getText());
		return HttpUtil.JsonPost("https://service.example/tools/mobile_service.ashx", param);
}
}
