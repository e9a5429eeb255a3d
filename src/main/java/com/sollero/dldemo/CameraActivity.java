/*
 * Main menu that lists every feature screen by name. The lists names and screens are filled in
 * step by add, so index i of one always matches index i of the other, and a list position maps
 * straight to its target class. Opening an entry forwards the whole extras bundle received at
 * login, so each target can read userid, usertoken and any other login field.
 */
package com.sollero.dldemo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.diling_sollero.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页: 各功能的入口菜单, 打开时传递登录信息
 */
public class CameraActivity extends BaseActivity {
	// 菜单名称
	final List<String> names = new ArrayList<String>();
	// 菜单对应的界面
	final List<Class<?>> screens = new ArrayList<Class<?>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		userid = getIntent().getExtras().getInt("userid");
		usertoken = getIntent().getExtras().getString("usertoken");
		username = getIntent().getExtras().getString("u_name");
		// Entries must be added before the adapter is built, because the adapter is given the
		// names list.
		addEntries();
		ListView menu = (ListView) findViewById(R.id.camera);
		menu.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				open(position);
			}
		});
	}

	private void addEntries() {
		add("拜访记录", VisitRecordActivity.class);
		add("考勤记录", DaKaInformationListActivity.class);
		add("考勤查询", SearchDaKaListActivity.class);
		add("通知公告", NoticeActivity.class);
		add("公告查询", SearchNoticeActivity.class);
		add("意见反馈", FeedBackListActivity.class);
		add("同事", OtherCustomerListActivity.class);
		add("部门", DepartmentListActivity.class);
		add("客户管理", CustomerManageActivity.class);
		add("我的客户", MyCustomerListActivity.class);
		add("客户标注", CustomerTagListActivity.class);
		add("客户通讯录", CustomerPhoneListActivity.class);
		add("选择客户", SelectCustomerActivity.class);
		add("费用申请", ExpenseApplicationActivity.class);
		add("我的费用", ExpenseApplicationListActivity.class);
		add("费用审批", ExpenseApproveListActivity.class);
		add("费用报销", ExpenseReimbursementListActivity.class);
		add("修改密码", EditPWDActivity.class);
		add("个人资料", com.sollero.dldemo.ui.UserEditActivity.class);
		add("找回密码", TakeBackPassword01.class);
		add("任务", QuestMainActivity.class);
		add("工作日报", SearchDetailDailyWorkActivity.class);
		add("请假", LeaveListActivity.class);
		add("请假查询", SearchLeaveListActivity.class);
		add("外出", OutListActivity.class);
		add("外出查询", SearchOutListActivity.class);
		add("加班", WorkOvertimeListActivity.class);
		add("加班查询", SearchWorkOverTimeListActivity.class);
		add("出差", BusinessTravelManageActivity.class);
		add("出差查询", SearchBusinessTravelListActivity.class);
		add("维修单", RepairListActivity.class);
		add("维修申请", RepairApplicationActivity.class);
		add("物料", MaterialListActivity.class);
	}

	/**
	 * Adds to both lists together so they stay the same length; every entry should go through
	 * here.
	 */
	private void add(String name, Class<?> screen) {
		names.add(name);
		screens.add(screen);
	}

	/**
	 * 打开第position项, 传递登录时的全部信息
	 */
	void open(int position) {
		// position indexes screens in the same order as names; for example, position 0 opens
		// VisitRecordActivity.
		Intent intent = new Intent(this, screens.get(position));
		// Copies all of this screen's extras, so the launching intent must have carried extras.
		intent.putExtras(getIntent().getExtras());
		startActivity(intent);
	}
}
