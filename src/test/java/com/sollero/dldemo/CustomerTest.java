package com.sollero.dldemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.diling_sollero.R;
import com.sollero.stub.MobileService;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

	static int put(String title, int owner) throws Exception {
		MobileService s = Screens.stub();
		Map<String, Object> c = new LinkedHashMap<>();
		int id = (int) s.nextId("customers");
		c.put("id", id); c.put("userid", owner); c.put("title", title); c.put("area_id", 102); c.put("address", "建国路" + id);
		c.put("telphone", "010-1"); c.put("fax", ""); c.put("img_url", ""); c.put("link_url", ""); c.put("lat", ""); c.put("lng", ""); c.put("remarks", "r");
		s.table("customers").add(c);
		Map<String, Object> l = new LinkedHashMap<>();
		l.put("id", (int) s.nextId("linkmen")); l.put("customer_id", id); l.put("is_main", 1); l.put("true_name", "联系人" + id); l.put("mobile", "1390000" + id); l.put("telphone", "1380000"); l.put("sex", "男");
		s.table("linkmen").add(l);
		return id;
	}

	@Test
	public void explore() throws Exception {
		int id = put("甲公司", 1);
		CameraActivity home = Screens.home("admin", "123456");
		Intent i = new Intent(home, MyCustomerActivity.class);
		i.putExtra("userid", home.userid); i.putExtra("usertoken", home.usertoken); i.putExtra("id", id);
		MyCustomerActivity my = Screens.start(i);
		((android.widget.RadioButton) my.findViewById(R.id.radio_button1)).setChecked(true);
		Intent ci = shadowOf(shadowOf(my.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		LinkmanListActivity ll = Screens.start(ci);
		System.out.println("LL:\n" + Screens.texts(ll.getWindow().getDecorView()));
		ListView list = (ListView) ll.findViewById(R.id.linkmanlistview);
		View row = list.getAdapter().getView(0, null, list);
		System.out.println("childcount " + list.getChildCount());
		View child = list.getChildAt(0);
		list.performItemClick(child, 0, 0);
		System.out.println("panel " + child.findViewById(R.id.layoutchoosen).getVisibility());
		child.findViewById(R.id.detail).performClick();
		LinkManDetailActivity d = Screens.start(shadowOf(ll).getNextStartedActivity());
		System.out.println("D:\n" + Screens.texts(d.getWindow().getDecorView()));
		d.findViewById(R.id.change).performClick();
		UpdateLinkManActivity u = Screens.start(shadowOf(d).getNextStartedActivity());
		System.out.println("U:\n" + Screens.texts(u.getWindow().getDecorView()));
		((EditText) u.findViewById(R.id.qq)).setText("777");
		u.findViewById(R.id.submit).performClick();
		Screens.waitFor(() -> u.isFinishing());
		System.out.println(ShadowToast.getTextOfLatestToast() + " " + Screens.stub().table("linkmen"));

		Intent ai = new Intent(home, AddLinkManActivity.class);
		ai.putExtra("userid", home.userid); ai.putExtra("usertoken", home.usertoken); ai.putExtra("id", id);
		AddLinkManActivity a = Screens.start(ai);
		((EditText) a.findViewById(R.id.true_name)).setText("王经理");
		((EditText) a.findViewById(R.id.telphone)).setText("13911112222");
		a.findViewById(R.id.submit).performClick();
		Screens.waitFor(() -> a.isFinishing());
		System.out.println(ShadowToast.getTextOfLatestToast() + " " + Screens.stub().table("linkmen"));

		CustomerPhoneListActivity ph = (CustomerPhoneListActivity) Screens.open(home, "客户通讯录");
		System.out.println("PH:\n" + Screens.texts(ph.getWindow().getDecorView()));
		ListView pl = (ListView) ph.findViewById(R.id.customerphonelist);
		pl.performItemClick(null, 1, 1);
		CustomerPhoneInformationDetailActivity pd = Screens.start(shadowOf(ph).getNextStartedActivity());
		System.out.println("PD:\n" + Screens.texts(pd.getWindow().getDecorView()));
	}
}
