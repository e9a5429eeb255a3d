package com.sollero.dldemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.diling_sollero.R;
import com.sollero.dldemo.sign.SignPhotoView;
import com.sollero.dldemo.view.XListView;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RepairTest {

	@Before
	public void setUp() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(Screens.stub().port()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CaidanActivity.checkLists.clear();
		RepairEditActivity.WkCheckLists.clear();
	}

	@Test
	public void fileAnOrderWithPartsAndASignatureThenSeeItListedAndOpenIt() throws Exception {
		String title = "空压机异响 " + System.nanoTime();
		Map<String, Object> order = apply(title);
		List<Map<String, Object>> parts = parts(order);
		assertEquals(2, parts.size());
		assertEquals("交流接触器", parts.get(0).get("title"));
		assertEquals(3, ((Number) parts.get(0).get("quantity")).intValue());
		assertEquals("深沟球轴承", parts.get(1).get("title"));
		assertTrue(((String) order.get("examine_sign")).endsWith(".jpeg"));

		RepairListActivity list = (RepairListActivity) Screens.open(Screens.home("admin", "123456"), "RepairList");
		waitForText(list, "等待技术部确认");
		RepairDetailActivity detail = openRow(list, 0);
		waitForText(detail, title);
		String shown = text(detail);
		assertTrue(shown, shown.contains("管理员") && shown.contains("交流接触器") && shown.contains("深沟球轴承"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutJs_title_image).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.layoutWk).getVisibility());
	}

	@Test
	public void takeAnOrderThroughEveryStepAndSeeThePeoplePartsAndSignaturesKept() throws Exception {
		String title = "steps " + System.nanoTime();
		Map<String, Object> order = apply(title);

		// technical department (admin): details, 张三 for material control, admin to buy and repair, signed
		RepairDetailActivity detail = detail("admin");
		RepairEditActivity edit = edit(detail, R.id.layoutJs);
		((EditText) edit.findViewById(R.id.ExamineRemarks)).setText("更换接触器与轴承");
		pickUser(edit, R.id.layoutJs_entrusted_stockman, "张三");
		pickUser(edit, R.id.layoutJs_entrusted_buyer, "管理员");
		pickUser(edit, R.id.layoutJs_entrusted_service, "管理员");
		assertEquals(2, ((ListView) edit.findViewById(R.id.ListView_qingdan)).getAdapter().getCount());
		edit.findViewById(R.id.examine_sign).performClick();
		sign(edit);
		step(edit, 1);
		assertEquals(2, ((Number) order.get("stockman_id")).intValue());

		// material control: offered to 张三 only; he marks the bearing to buy
		assertEquals(View.GONE, detail("admin").findViewById(R.id.layoutWk_title_image).getVisibility());
		edit = edit(detail("zhangsan"), R.id.layoutWk);
		ListView wk = (ListView) edit.findViewById(R.id.wk_materialinformation);
		wk.getAdapter().getView(1, null, wk).findViewById(R.id.cbStock).performClick();
		((EditText) edit.findViewById(R.id.layoutWk_Remarks)).setText("轴承无库存");
		edit.findViewById(R.id.layoutWk_stockman_sign).performClick();
		sign(edit);
		step(edit, 5);

		// purchase, then repair (dates from the date dialogs), by admin
		edit = edit(detail("admin"), R.id.layoutCg);
		pickDate(edit.findViewById(R.id.layoutCg_purchase_add_time));
		((EditText) edit.findViewById(R.id.layoutCg_PurchaseRemarks)).setText("已下单");
		edit.findViewById(R.id.layoutCg_buyer_sign).performClick();
		sign(edit);
		step(edit, 2);
		edit = edit(detail("admin"), R.id.layoutSc);
		pickDate(edit.findViewById(R.id.layoutSc_begindateview));
		pickDate(edit.findViewById(R.id.layoutSc_enddateview));
		((EditText) edit.findViewById(R.id.layoutSc_RepairRemarks)).setText("已修复");
		edit.findViewById(R.id.layoutSc_serviceman_sign).performClick();
		sign(edit);
		step(edit, 3);

		// customer service: refused for 张三, who lacks the right; done by admin
		edit = edit(detail("zhangsan"), R.id.layout5);
		fillFinish(edit);
		submit(edit, R.id.submit);
		assertEquals("错误提示：没有客服部回访的权限", ShadowToast.getTextOfLatestToast());
		assertEquals(3, ((Number) order.get("service_status")).intValue());
		edit = edit(detail("admin"), R.id.layout5);
		fillFinish(edit);
		step(edit, 4);

		detail = detail("admin");
		String shown = text(detail);
		assertTrue(shown, shown.contains("更换接触器与轴承") && shown.contains("张三") && shown.contains("轴承无库存")
				&& shown.contains("已下单") && shown.contains("已修复") && shown.contains("一般") && shown.contains("回访完毕"));
		ListView buy = (ListView) detail.findViewById(R.id.lv_BuyParts);
		assertEquals(1, buy.getAdapter().getCount());
		assertTrue(Screens.texts(buy).contains("深沟球轴承"));
		for (String key : new String[] {"examine_sign", "stockman_sign", "buyer_sign", "serviceman_sign", "customer_sign"}) {
			assertTrue(key, ((String) order.get(key)).startsWith("/upload/"));
		}
		detail.findViewById(R.id.tv_stockman_name).performClick();
		android.widget.ImageView image = (android.widget.ImageView) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(R.id.large_image);
		assertNotNull(((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap());
		waitForText(Screens.open(Screens.home("admin", "123456"), "RepairList"), "完成");
	}

	@Test
	public void aStepSubmittedWithoutItsFieldsShowsTheScreensMessage() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		ActivityController<RepairApplicationActivity> controller = launch(home, "RepairApplication");
		RepairApplicationActivity app = controller.get();
		app.findViewById(R.id.submit).performClick();
		assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
		((EditText) app.findViewById(R.id.ExamineRemarks)).setText("checks " + System.nanoTime());
		app.findViewById(R.id.submit).performClick();
		assertEquals("请选择材料", ShadowToast.getTextOfLatestToast());
		app.findViewById(R.id.addmaterial).performClick();
		pickParts(app, "油封");
		controller.pause().resume();
		app.findViewById(R.id.submit).performClick();
		assertEquals("请签字", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isFinishing());
		app.findViewById(R.id.examine_sign).performClick();
		sign(app);
		submit(app, R.id.submit);
		assertEquals("维修申请已提交", ShadowToast.getTextOfLatestToast());

		RepairEditActivity edit = edit(detail("admin"), R.id.layoutJs);
		edit.findViewById(R.id.submit).performClick();
		assertEquals("请填写维修详情", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.ExamineRemarks)).setText("检查");
		edit.findViewById(R.id.submit).performClick();
		assertEquals("请选择物控部负责人", ShadowToast.getTextOfLatestToast());
		pickUser(edit, R.id.layoutJs_entrusted_stockman, "张三");
		pickUser(edit, R.id.layoutJs_entrusted_buyer, "管理员");
		pickUser(edit, R.id.layoutJs_entrusted_service, "管理员");
		edit.findViewById(R.id.submit).performClick();
		assertEquals("请签字确认", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void withoutTheExamineRightTheApplicationStaysReadOnly() throws Exception {
		RepairApplicationActivity app = launch(Screens.home("zhangsan", "123456"), "RepairApplication").get();
		Screens.waitFor(() -> "没有数据...".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app.findViewById(R.id.ExamineRemarks).isEnabled());
		assertFalse(app.findViewById(R.id.addmaterial).isEnabled());
		assertEquals(View.GONE, app.findViewById(R.id.examine_sign).getVisibility());
	}

	@Test
	public void browseTheMaterialsPageByPageAndThePartsByCategory() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		Activity materials = Screens.open(home, "MaterialList");
		XListView list = (XListView) materials.findViewById(R.id.materiallistview);
		Screens.waitFor(() -> list.getAdapter() != null && text(materials).contains("交流接触器"));
		assertEquals(10, list.getAdapter().getCount() - 2);
		assertTrue(text(materials).contains("6205-2RS") && !text(materials).contains("绝缘胶带"));
		list.startLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Screens.waitFor(() -> text(materials).contains("绝缘胶带"));
		assertEquals(13, list.getAdapter().getCount() - 2);

		RepairApplicationActivity app = launch(home, "RepairApplication").get();
		app.findViewById(R.id.addmaterial).performClick();
		pickParts(app, "润滑脂");
		app.findViewById(R.id.addmaterial).performClick();
		CaidanActivity picker = Screens.start(shadowOf(app).getNextStartedActivity());
		ListView goods = (ListView) picker.findViewById(R.id.list_caidan);
		Screens.waitFor(() -> goods.getAdapter() != null && Screens.texts(goods).contains("交流接触器"));
		assertFalse(Screens.texts(goods).contains("润滑脂"));
		ListView categories = (ListView) picker.findViewById(R.id.list_kouwei);
		assertTrue(Screens.texts(categories).contains("电气配件") && Screens.texts(categories).contains("耗材"));
		categories.performItemClick(null, 2, 2);
		Screens.waitFor(() -> Screens.texts(goods).contains("润滑脂"));
		assertEquals(3, goods.getAdapter().getCount());
		assertFalse(Screens.texts(goods).contains("交流接触器"));
		View row = goods.getAdapter().getView(1, null, goods);
		assertTrue(((android.widget.CheckBox) row.findViewById(R.id.caidan_diancai)).isChecked());
		assertEquals("1", picker.dinner.getText().toString());
	}

	/** Files an order on RepairApplication as admin: title, two parts from two categories (3 of the first), signed. */
	private Map<String, Object> apply(String title) throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		ActivityController<RepairApplicationActivity> controller = launch(home, "RepairApplication");
		RepairApplicationActivity app = controller.get();
		((EditText) app.findViewById(R.id.ExamineRemarks)).setText(title);
		app.findViewById(R.id.addmaterial).performClick();
		pickParts(app, "交流接触器", "深沟球轴承");
		controller.pause().resume();
		ListView qingdan = (ListView) app.findViewById(R.id.ListView_qingdan);
		assertEquals(2, qingdan.getAdapter().getCount());
		((EditText) qingdan.getAdapter().getView(0, null, qingdan).findViewById(R.id.quantity)).setText("3");
		app.findViewById(R.id.examine_sign).performClick();
		sign(app);
		controller.pause().resume();
		submit(app, R.id.submit);
		assertEquals("维修申请已提交", ShadowToast.getTextOfLatestToast());
		assertTrue(app.isFinishing());
		Map<String, Object> order = Screens.stub().find("service", "remarks", title);
		assertNotNull(order);
		return order;
	}

	/** Opens the newest order from RepairList as that user. */
	private static RepairDetailActivity detail(String user) throws Exception {
		RepairListActivity list = (RepairListActivity) Screens.open(Screens.home(user, "123456"), "RepairList");
		Screens.waitFor(() -> ((ListView) list.findViewById(R.id.repairlistview)).getAdapter() != null);
		RepairDetailActivity detail = openRow(list, 0);
		Screens.waitFor(() -> ((ListView) detail.findViewById(R.id.lv_Parts)).getAdapter() != null);
		return detail;
	}

	/** Taps a step's section on the detail screen; it opens RepairEditActivity on that step. */
	private static RepairEditActivity edit(RepairDetailActivity detail, int section) throws Exception {
		detail.findViewById(section).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertNotNull("step not offered", next);
		return Screens.start(next);
	}

	/** Submits a step; it is accepted, the screen closes and the order moves on. */
	private static void step(RepairEditActivity edit, int status) throws Exception {
		submit(edit, R.id.submit);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		assertEquals(status, ((Number) Screens.stub().find("service", "id", edit.id).get("service_status")).intValue());
	}

	private static void fillFinish(RepairEditActivity edit) throws Exception {
		edit.findViewById(R.id.layoutKf_rb2).performClick();
		((EditText) edit.findViewById(R.id.layoutKf_FinishRemarks)).setText("回访完毕");
		edit.findViewById(R.id.layoutKf_customer_sign).performClick();
		sign(edit);
	}

	/** Picks a person on SelectUserActivity for one of the Js step's three people. */
	private static void pickUser(RepairEditActivity edit, int field, String name) throws Exception {
		edit.findViewById(field).performClick();
		Intent request = shadowOf(edit).getNextStartedActivity();
		Activity select = Screens.start(request);
		ListView people = (ListView) select.findViewById(R.id.personlistview);
		waitForText(select, name);
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			if (Screens.texts(people.getAdapter().getView(i, null, people)).contains(name)) {
				people.performItemClick(null, i, i);
			}
		}
		shadowOf(edit).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertTrue(text(edit).contains(name));
	}

	/** Touches a date field and confirms today's date in its dialog. */
	private static void pickDate(View field) throws Exception {
		long t = SystemClock.uptimeMillis();
		field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Screens.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertTrue(((android.widget.TextView) field).getText().toString().matches("\\d{4}-\\d{2}-\\d{2}"));
	}

	private static ActivityController<RepairApplicationActivity> launch(CameraActivity home, String entry) throws Exception {
		home.open(home.names.indexOf(entry) >= 0 ? home.names.indexOf(entry)
				: home.screens.indexOf(Class.forName("com.sollero.dldemo." + entry + "Activity")));
		ActivityController<RepairApplicationActivity> c = Robolectric.buildActivity(RepairApplicationActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		Screens.settle();
		return c;
	}

	/** On CaidanActivity (started by the screen): ticks each part, looking through the categories, and confirms. */
	private static void pickParts(Activity from, String... titles) throws Exception {
		CaidanActivity picker = Screens.start(shadowOf(from).getNextStartedActivity());
		ListView categories = (ListView) picker.findViewById(R.id.list_kouwei);
		ListView goods = (ListView) picker.findViewById(R.id.list_caidan);
		Screens.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 0);
		for (String title : titles) {
			boolean found = false;
			for (int c = 0; !found && c < categories.getAdapter().getCount(); c++) {
				Object before = goods.getAdapter();
				categories.performItemClick(null, c, c);
				Screens.waitFor(() -> goods.getAdapter() != before);
				for (int i = 0; !found && i < goods.getAdapter().getCount(); i++) {
					View row = goods.getAdapter().getView(i, null, goods);
					if (Screens.texts(row).contains(title)) {
						row.findViewById(R.id.caidan_diancai).performClick();
						found = true;
					}
				}
			}
			assertTrue("no part " + title, found);
		}
		assertEquals(String.valueOf(titles.length), picker.dinner.getText().toString());
		picker.findViewById(R.id.toDingdan).performClick();
		assertTrue(picker.isFinishing());
	}

	/** On SignPhotoActivity (started by the screen): draws a stroke and saves. */
	private static void sign(Activity from) throws Exception {
		SignPhotoActivity pad = Screens.start(shadowOf(from).getNextStartedActivity());
		SignPhotoView view = (SignPhotoView) pad.findViewById(R.id.mainView1);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 30, 0));
		pad.findViewById(R.id.iv_btn_save).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(), pad.isFinishing());
	}

	private static void submit(Activity screen, int button) throws Exception {
		int toasts = ShadowToast.shownToastCount();
		screen.findViewById(button).performClick();
		Screens.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		Screens.settle();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T openRow(Activity list, int position) throws Exception {
		ListView view = (ListView) list.findViewById(R.id.repairlistview);
		view.getAdapter().getView(position + view.getHeaderViewsCount(), null, view).findViewById(R.id.detail).performClick();
		return (T) Screens.start(shadowOf(list).getNextStartedActivity());
	}

	private static List<Map<String, Object>> parts(Map<String, Object> order) throws Exception {
		List<Map<String, Object>> parts = new java.util.ArrayList<>();
		for (Map<String, Object> p : Screens.stub().table("service_parts")) {
			if (((Number) p.get("service_id")).intValue() == ((Number) order.get("id")).intValue()) {
				parts.add(p);
			}
		}
		return parts;
	}

	private static String text(Activity screen) {
		return Screens.texts(screen.getWindow().getDecorView());
	}

	private static void waitForText(Activity screen, String text) throws Exception {
		Screens.waitFor(() -> text(screen).contains(text));
	}
}
