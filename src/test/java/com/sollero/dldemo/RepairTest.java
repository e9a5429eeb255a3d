/*
 * Robolectric tests that drive the repair-order screens through their widgets against the stub
 * server from Screens.stub(). They cover filing an application with parts and a signature, taking
 * it through the technical, material-control, purchase, repair and customer-service steps,
 * validation toasts, rights checks, list paging, failed loads and the state of recycled rows. The
 * helpers chain: application() or edit() opens a screen, and a click on it starts a picker.
 * pickParts(), sign() or pickUser() then takes that started intent. step() and submit() press
 * submit, wait for the reply's toast and check the order's service_status in the stub.
 */
package com.sollero.dldemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.diling_sollero.R;
import com.sollero.dldemo.dal.RepairModel;
import com.sollero.dldemo.view.XListView;

import java.time.Duration;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RepairTest {

	@Before
	public void setUp() throws Exception {
		// Marks external storage as mounted, so any code that checks the storage state before
		// writing files finds it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// WkCheckLists is static, so it outlives every RepairEditActivity; clearing it keeps stock
		// ticks from one test out of the next.
		RepairEditActivity.WkCheckLists.clear();
	}

	@Test
	public void fileAnOrderWithPartsAndASignatureThenSeeItListedAndOpenIt() throws Exception {
		// The nanoTime suffix makes the title unique, because the order is later found in the stub
		// by its remarks.
		String title = "空压机异响 " + System.nanoTime();
		apply(title);
		RepairDetailActivity detail = detail("admin", "等待技术部确认");
		String shown = text(detail);
		assertTrue(shown, shown.contains(title) && shown.contains("管理员") && shown.contains("深沟球轴承"));
		ListView parts = (ListView) detail.findViewById(R.id.lv_Parts);
		// apply() typed quantity 3 into the first part row, so that row's text starts with the
		// part name and ends with the quantity.
		String first = Screens.texts(parts.getAdapter().getView(0, null, parts));
		assertTrue(first, first.startsWith("交流接触器") && first.endsWith("\n3\n"));
		// While the order waits on the technical department, only its section is offered; the
		// material-control section stays hidden.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutJs_title_image).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.layoutWk).getVisibility());
	}

	@Test
	public void takeAnOrderThroughEveryStepAndSeeThePeoplePartsAndSignaturesKept() throws Exception {
		// The returned map is the stub's row for the order, so later reads of it see the fields
		// each step writes.
		Map<String, Object> order = apply("steps " + System.nanoTime());
		// technical department
		RepairEditActivity edit = edit("admin", R.id.layoutJs);
		type(edit, R.id.ExamineRemarks, "更换接触器与轴承");
		pickPeople(edit);
		edit.findViewById(R.id.addmaterial).performClick();
		pickParts(edit, "交流接触器", "深沟球轴承");
		// Statuses as the steps assert them: 1 after the technical step, 5 after material control,
		// 2 after purchase, 3 after repair and 4 when finished.
		step(edit, R.id.examine_sign, 1);
		// pickPeople() chose 张三 for material control, and his user id is 2.
		assertEquals(2, ((Number) order.get("stockman_id")).intValue());
		// material control is offered to 张三 only; he marks the bearing to buy
		assertEquals(View.GONE, detail("admin", "等待物控部确认").findViewById(R.id.layoutWk_title_image).getVisibility());
		edit = edit("zhangsan", R.id.layoutWk);
		ListView wk = (ListView) edit.findViewById(R.id.wk_materialinformation);
		// Row 1 is the bearing, the second part picked; ticking cbStock marks it as not in stock,
		// so it must be bought.
		wk.getAdapter().getView(1, null, wk).findViewById(R.id.cbStock).performClick();
		type(edit, R.id.layoutWk_Remarks, "轴承无库存");
		step(edit, R.id.layoutWk_stockman_sign, 5);
		edit = edit("admin", R.id.layoutCg);
		pickDate(edit.findViewById(R.id.layoutCg_purchase_add_time));
		type(edit, R.id.layoutCg_PurchaseRemarks, "已下单");
		step(edit, R.id.layoutCg_buyer_sign, 2);
		edit = edit("admin", R.id.layoutSc);
		pickDate(edit.findViewById(R.id.layoutSc_begindateview));
		pickDate(edit.findViewById(R.id.layoutSc_enddateview));
		type(edit, R.id.layoutSc_RepairRemarks, "已修复");
		step(edit, R.id.layoutSc_serviceman_sign, 3);
		// customer service: the stub refuses 张三, who lacks the right; admin finishes
		edit = finish("zhangsan");
		submit(edit);
		assertEquals("错误提示：没有客服部回访的权限", ShadowToast.getTextOfLatestToast());
		// The refused submission leaves the order at the repair step's status.
		assertEquals(3, ((Number) order.get("service_status")).intValue());
		// Sign button 0 tells step() to skip signing, because finish() has already signed for the
		// customer.
		step(finish("admin"), 0, 4);

		RepairDetailActivity detail = detail("admin", "完成");
		// 一般 is expected for the result finish() picks with layoutKf_rb2, and 回访完毕 is its remark.
		for (String s : new String[] {"更换接触器与轴承", "张三", "轴承无库存", "已下单", "已修复", "一般", "回访完毕"}) {
			assertTrue(s, text(detail).contains(s));
		}
		ListView buy = (ListView) detail.findViewById(R.id.lv_BuyParts);
		// Only the one part ticked in material control appears in the list of parts to buy.
		assertEquals(1, buy.getAdapter().getCount());
		assertTrue(Screens.texts(buy).contains("深沟球轴承"));
		for (String key : new String[] {"examine_sign", "stockman_sign", "buyer_sign", "serviceman_sign", "customer_sign"}) {
			// Each signature was uploaded, and its stored value is a path under /upload/.
			assertTrue(key, ((String) order.get(key)).startsWith("/upload/"));
		}
		// Tapping the stockman's name opens a dialog showing that step's signature image.
		detail.findViewById(R.id.tv_stockman_name).performClick();
		ImageView image = (ImageView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.large_image);
		Screens.waitFor(() -> image.getDrawable() != null); // the signature loads in the background
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void aStepSubmittedWithoutItsFieldsShowsTheScreensMessage() throws Exception {
		ActivityController<RepairApplicationActivity> controller = application("admin");
		RepairApplicationActivity app = controller.get();
		// The checks run in a fixed order (title, then parts, then signature), so each field
		// filled moves the message on to the next.
		assertToast(app, "请填写标题");
		type(app, R.id.ExamineRemarks, "checks " + System.nanoTime());
		assertToast(app, "请选择材料");
		app.findViewById(R.id.addmaterial).performClick();
		pickParts(app, "油封");
		// Pausing and resuming makes the screen show the parts just picked.
		controller.pause().resume();
		assertToast(app, "请签字");
		app.findViewById(R.id.examine_sign).performClick();
		sign(app);
		submit(app);
		assertEquals("维修申请已提交", ShadowToast.getTextOfLatestToast());

		RepairEditActivity edit = edit("admin", R.id.layoutJs);
		assertToast(edit, "请填写维修详情");
		type(edit, R.id.ExamineRemarks, "检查");
		assertToast(edit, "请选择物控部负责人");
		pickPeople(edit);
		assertToast(edit, "请选择材料"); // the step picks its own parts
		edit.findViewById(R.id.addmaterial).performClick();
		pickParts(edit, "油封");
		assertToast(edit, "请签字确认");
		// A submission that fails validation keeps the screen open.
		assertFalse(edit.isFinishing());
	}

	@Test
	public void withoutTheExamineRightTheApplicationStaysReadOnly() throws Exception {
		RepairApplicationActivity app = application("zhangsan").get();
		// Waits for the load's toast, so the screen has finished loading before its fields are
		// checked.
		Screens.waitFor(() -> "没有数据...".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app.findViewById(R.id.ExamineRemarks).isEnabled());
		assertFalse(app.findViewById(R.id.addmaterial).isEnabled());
		assertEquals(View.GONE, app.findViewById(R.id.examine_sign).getVisibility());
	}

	@Test
	public void browseTheMaterialsPageByPageAndThePartsByCategory() throws Exception {
		Activity materials = Screens.open(Screens.home("admin", "123456"), "MaterialList");
		XListView list = (XListView) materials.findViewById(R.id.materiallistview);
		Screens.waitFor(() -> list.getAdapter() != null && text(materials).contains("交流接触器"));
		// Ten materials from the first page, plus two entries the list adapter counts that are not
		// materials; the second page raises it to 13 + 2.
		assertEquals(10 + 2, list.getAdapter().getCount());
		assertTrue(text(materials).contains("6205-2RS") && !text(materials).contains("绝缘胶带"));
		list.startLoadMore();
		// Advances the main looper two seconds so the delayed load-more work runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Screens.waitFor(() -> text(materials).contains("绝缘胶带"));
		assertEquals(13 + 2, list.getAdapter().getCount());

		RepairApplicationActivity app = application("admin").get();
		app.findViewById(R.id.addmaterial).performClick();
		// Picks 润滑脂 first, so the reopened picker must still show it as ticked once its category
		// is chosen.
		pickParts(app, "润滑脂");
		app.findViewById(R.id.addmaterial).performClick();
		CaidanActivity picker = Screens.start(shadowOf(app).getNextStartedActivity());
		ListView goods = (ListView) picker.findViewById(R.id.list_caidan);
		Screens.waitFor(() -> goods.getAdapter() != null && Screens.texts(goods).contains("交流接触器"));
		assertFalse(Screens.texts(goods).contains("润滑脂"));
		((ListView) picker.findViewById(R.id.list_kouwei)).performItemClick(null, 2, 2);
		// Choosing category 2 swaps the goods list to that category's three items, with the
		// earlier tick and a count of 1 kept.
		Screens.waitFor(() -> Screens.texts(goods).contains("润滑脂"));
		assertEquals(3, goods.getAdapter().getCount());
		assertFalse(Screens.texts(goods).contains("交流接触器"));
		assertTrue(((CheckBox) goods.getAdapter().getView(1, null, goods).findViewById(R.id.caidan_diancai)).isChecked());
		assertEquals("1", picker.dinner.getText().toString());
	}

	@Test
	public void theRepairScreensSurviveAFailedLoad() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		// Files an order, so the repair list has a row to open once the server is back.
		order(home, "down " + System.nanoTime());
		Activity[] screen = new Activity[1];
		Screens.serverDown(() -> {
			screen[0] = Screens.open(home, "RepairList");
			return null;
		});
		// After the failed load, no loading dialog may be left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		((RepairListActivity) screen[0]).onLoadMore();
		// Runs the delayed load-more past its 2-second wait while the failure is still in place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

		Activity list = Screens.open(home, "RepairList");
		ListView orders = (ListView) list.findViewById(R.id.repairlistview);
		Screens.waitFor(() -> orders.getAdapter() != null);
		// The first row after the header views is the newest order.
		View row = orders.getAdapter().getView(orders.getHeaderViewsCount(), null, orders);
		// Opening the detail while the server is down must close its dialog and show the retry
		// toast.
		Screens.serverDown(() -> {
			row.findViewById(R.id.detail).performClick();
			Screens.start(shadowOf(list).getNextStartedActivity());
			return null;
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("数据请求失败，请重试...", ShadowToast.getTextOfLatestToast());

		// With the network off, opening the material list must not leave its dialog up; the
		// load-more after the network returns passes as long as it throws nothing.
		Screens.network(false);
		MaterialListActivity materials = (MaterialListActivity) Screens.open(home, "MaterialList");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Screens.network(true);
		materials.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}

	@Test
	public void pageTheRepairListKeepingThePlaceThenComeBackToTheFirstPage() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		for (int i = 0; i < 19; i++) {
			order(home, "page " + i + " " + System.nanoTime());
		}
		// The finished order is filed last, so it is the newest and heads the list.
		closeOrder(home, order(home, "done " + System.nanoTime()));
		home.open(home.names.indexOf("维修单"));
		ActivityController<RepairListActivity> controller = Robolectric
				.buildActivity(RepairListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		XListView list = controller.get().repairlistview;
		// The first page holds ten orders.
		Screens.waitFor(() -> ids(list).size() == 10);
		// a row of the finished order, recycled for an open one, can be changed again
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("完成", Screens.text(row, R.id.status));
		// Reuses the finished order's row as convertView for the next, open order; its status and
		// enabled change button must be set afresh.
		row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, row, list);
		assertEquals("等待技术部确认", Screens.text(row, R.id.status));
		assertTrue(row.findViewById(R.id.change).isEnabled());

		// Scrolls down and remembers the first visible position, which must stay the same after
		// the second page is appended.
		list.setSelection(6);
		Screens.settle();
		int place = list.getFirstVisiblePosition();
		assertTrue(place > 0);
		list.startLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// Twenty ids means the second page was appended to the first, not swapped in for it.
		Screens.waitFor(() -> ids(list).size() == 20);
		Screens.settle();
		assertEquals(place, list.getFirstVisiblePosition());

		int newest = order(home, "newest " + System.nanoTime());
		// Resuming reloads from the first page, so the list drops back to ten orders with the
		// newest on top.
		controller.pause().resume();
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		java.util.List<Integer> shown = ids(list);
		assertEquals(shown.toString(), 10, shown.size());
		assertEquals(newest, (int) shown.get(0));
	}

	@Test
	public void recycledPartRowsShowTheirOwnTickAndQuantity() throws Exception {
		ActivityController<RepairApplicationActivity> controller = application("admin");
		RepairApplicationActivity app = controller.get();
		app.findViewById(R.id.addmaterial).performClick();
		CaidanActivity picker = Screens.start(shadowOf(app).getNextStartedActivity());
		ListView goods = (ListView) picker.findViewById(R.id.list_caidan);
		Screens.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 1);
		View ticked = goods.getAdapter().getView(0, null, goods);
		ticked.findViewById(R.id.caidan_diancai).performClick();
		// A fresh view of row 0 still sees the tick, so its click removes it and the count drops
		// to 0; the tick lives in the data, not the view.
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.caidan_diancai).performClick();
		assertEquals("0", picker.dinner.getText().toString());
		// Row 1 drawn into the ticked view must not inherit the tick.
		View row = goods.getAdapter().getView(1, ticked, goods);
		assertFalse(((CheckBox) row.findViewById(R.id.caidan_diancai)).isChecked());

		app.findViewById(R.id.addmaterial).performClick();
		pickParts(app, "交流接触器", "深沟球轴承");
		controller.pause().resume();
		ListView qingdan = (ListView) app.findViewById(R.id.ListView_qingdan);
		View first = qingdan.getAdapter().getView(0, null, qingdan);
		((EditText) first.findViewById(R.id.quantity)).setText("3");
		// The 3 typed into row 0 must not show when its view is reused for row 1, and must be kept
		// for row 0.
		row = qingdan.getAdapter().getView(1, first, qingdan);
		assertEquals("1", Screens.text(row, R.id.quantity));
		assertEquals("3", Screens.text(qingdan.getAdapter().getView(0, null, qingdan), R.id.quantity));
	}

	@Test
	public void aRecycledStockRowShowsItsOwnTick() throws Exception {
		CameraActivity admin = Screens.home("admin", "123456");
		int id = order(admin, "wk " + System.nanoTime());
		// Posts the technical step straight to the stub with 张三 (id 2) for material control and
		// parts 1 and 6, skipping the screens.
		Screens.post(admin, "edit_service_examine", "id", id, "ExamineRemarks", "检查", "stockmanid", 2, "buyerid", 1,
				"servicemanid", 1, "TrackingParts", parts(1, 6), "ExamineSign", "AAAA");
		RepairEditActivity edit = edit("zhangsan", R.id.layoutWk);
		ListView wk = (ListView) edit.findViewById(R.id.wk_materialinformation);
		View row = wk.getAdapter().getView(0, null, wk);
		row.findViewById(R.id.cbStock).performClick();
		assertTrue(((CheckBox) row.findViewById(R.id.cbStock)).isChecked());
		// Reusing row 0's view for row 1, then back for row 0, shows each row's own tick.
		row = wk.getAdapter().getView(1, row, wk);
		assertFalse(((CheckBox) row.findViewById(R.id.cbStock)).isChecked());
		row = wk.getAdapter().getView(0, row, wk);
		assertTrue(((CheckBox) row.findViewById(R.id.cbStock)).isChecked());
		// backed out and opened again: only what is ticked now is bought
		edit.finish();
		edit = edit("zhangsan", R.id.layoutWk);
		ListView again = (ListView) edit.findViewById(R.id.wk_materialinformation);
		again.getAdapter().getView(1, null, again).findViewById(R.id.cbStock).performClick();
		type(edit, R.id.layoutWk_Remarks, "轴承无库存");
		step(edit, R.id.layoutWk_stockman_sign, 5);
		// Of this order's parts, only part 6 must have stock_quantity 1; every other part has 0.
		for (Map<String, Object> part : Screens.stub().table("service_parts")) {
			if (((Number) part.get("service_id")).intValue() == id) {
				assertEquals(part.toString(), part.get("part_id").equals(6) ? 1 : 0, ((Number) part.get("stock_quantity")).intValue());
			}
		}
	}

	/** Files an order as a user with the examine right does on RepairApplication; returns its id. */
	private static int order(CameraActivity home, String title) throws Exception {
		// Id 0 files a new order, skipping the application screen; every step post in this class
		// sends the same fixed value for its signature.
		Screens.post(home, "edit_service_examine", "id", 0, "ExamineRemarks", title, "TrackingParts", parts(1),
				"ExamineSign", "AAAA");
		// The lookup is by remarks, so titles must be unique.
		return ((Number) Screens.stub().find("service", "remarks", title).get("id")).intValue();
	}

	/** Takes an order filed by admin through every step, as admin, to finished. */
	private static void closeOrder(CameraActivity home, int id) throws Exception {
		Screens.post(home, "edit_service_examine", "id", id, "ExamineRemarks", "检查", "stockmanid", 1, "buyerid", 1,
				"servicemanid", 1, "TrackingParts", parts(1), "ExamineSign", "AAAA");
		// The material-control post needs the id of the service_parts row the technical step
		// created, not the part id.
		Object part = Screens.stub().find("service_parts", "service_id", id).get("id");
		Screens.post(home, "edit_service_wk", "id", id, "stockmanremarks", "缺货", "stockmansign", "AAAA", "TrackingParts",
				new JSONArray().put(new JSONObject().put("id", part).put("stock_quantity", 1)));
		Screens.post(home, "edit_service_purchase", "id", id, "PurchaseTime", "2026-12-20", "PurchaseRemarks", "已下单",
				"BuyerSign", "AAAA");
		Screens.post(home, "edit_service_repair", "id", id, "RepairStartTime", "2026-12-21", "RepairEndTime", "2026-12-22",
				"RepairRemarks", "已修复", "RepairSign", "AAAA");
		Screens.post(home, "edit_service_finish", "id", id, "FinishResult", 3, "FinishRemarks", "好", "CustomerSign", "AAAA");
	}

	/**
	 * Builds one entry per part id with quantity 1; no ids give an empty array.
	 */
	private static JSONArray parts(int... goods) throws Exception {
		JSONArray parts = new JSONArray();
		for (int good : goods) {
			parts.put(new JSONObject().put("part_id", good).put("quantity", 1));
		}
		return parts;
	}

	/** The order ids a repair list shows, top down. */
	private static java.util.List<Integer> ids(XListView list) {
		java.util.List<Integer> ids = new java.util.ArrayList<>();
		// A null adapter gives an empty list, and items that are not RepairModel are skipped.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof RepairModel) {
				ids.add(((RepairModel) list.getAdapter().getItem(i)).getId());
			}
		}
		return ids;
	}

	/** Files an order on RepairApplication as admin: title, two parts from two categories (3 of the first), signed. */
	private static Map<String, Object> apply(String title) throws Exception {
		ActivityController<RepairApplicationActivity> controller = application("admin");
		RepairApplicationActivity app = controller.get();
		type(app, R.id.ExamineRemarks, title);
		app.findViewById(R.id.addmaterial).performClick();
		pickParts(app, "交流接触器", "深沟球轴承");
		// Resuming makes the screen list the picked parts, so the quantity can be set on the first
		// row.
		controller.pause().resume();
		ListView qingdan = (ListView) app.findViewById(R.id.ListView_qingdan);
		assertEquals(2, qingdan.getAdapter().getCount());
		((EditText) qingdan.getAdapter().getView(0, null, qingdan).findViewById(R.id.quantity)).setText("3");
		app.findViewById(R.id.examine_sign).performClick();
		sign(app);
		// Resumes again after the signature pad closes, as returning from it would.
		controller.pause().resume();
		submit(app);
		assertEquals("维修申请已提交", ShadowToast.getTextOfLatestToast());
		// An accepted submission closes the screen.
		assertTrue(app.isFinishing());
		return Screens.stub().find("service", "remarks", title);
	}

	/** The 维修申请 entry, with its controller (the screen shows the picked parts on resume). */
	private static ActivityController<RepairApplicationActivity> application(String user) throws Exception {
		CameraActivity home = Screens.home(user, "123456");
		// Opens the entry through its position in home.names, then builds the started intent
		// through setup().
		home.open(home.names.indexOf("维修申请"));
		Intent intent = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(RepairApplicationActivity.class, intent).setup();
	}

	/** On CaidanActivity: ticks each part, looking through the categories, and confirms. */
	private static void pickParts(Activity from, String... titles) throws Exception {
		// Takes the intent the last click started, so it must follow the click that opens the
		// picker.
		CaidanActivity picker = Screens.start(shadowOf(from).getNextStartedActivity());
		ListView categories = (ListView) picker.findViewById(R.id.list_kouwei);
		ListView goods = (ListView) picker.findViewById(R.id.list_caidan);
		Screens.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 0);
		for (String title : titles) {
			boolean found = false;
			for (int c = 0; !found && c < categories.getAdapter().getCount(); c++) {
				Object before = goods.getAdapter();
				// Every category is clicked, the first included, and the goods adapter is awaited
				// as a new instance before its rows are searched.
				categories.performItemClick(null, c, c);
				Screens.waitFor(() -> goods.getAdapter() != before);
				for (int i = 0; !found && i < goods.getAdapter().getCount(); i++) {
					View row = goods.getAdapter().getView(i, null, goods);
					// The assignment is the test: the first row whose text contains the title is
					// ticked and the search stops.
					if (found = Screens.texts(row).contains(title)) {
						row.findViewById(R.id.caidan_diancai).performClick();
					}
				}
			}
			assertTrue("no part " + title, found);
		}
		// The count must equal the number of titles; a title given twice toggles its tick off and
		// fails here.
		assertEquals(String.valueOf(titles.length), picker.dinner.getText().toString());
		picker.findViewById(R.id.toDingdan).performClick();
		assertTrue(picker.isFinishing());
	}

	/** On SignPhotoActivity: draws a stroke and saves. */
	private static void sign(Activity from) throws Exception {
		SignPhotoActivity pad = Screens.start(shadowOf(from).getNextStartedActivity());
		View view = pad.findViewById(R.id.mainView1);
		long t = SystemClock.uptimeMillis();
		for (int a : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			// The Android action codes 0 (down), 2 (move) and 1 (up) give distinct times and
			// points: down at (10,10), move at (110,50), up at (60,30).
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + a, a, 10 + 50 * a, 10 + 20 * a, 0));
		}
		pad.findViewById(R.id.iv_btn_save).performClick();
		// On failure, the latest toast becomes the message.
		assertTrue(ShadowToast.getTextOfLatestToast(), pad.isFinishing());
	}

	/** Opens the newest order, whose row shows that text, from RepairList. */
	private static RepairDetailActivity detail(String user, String listed) throws Exception {
		Activity list = Screens.open(Screens.home(user, "123456"), "RepairList");
		ListView view = (ListView) list.findViewById(R.id.repairlistview);
		Screens.waitFor(() -> view.getAdapter() != null);
		// The first data row is the newest order; an empty listed text matches any row.
		View row = view.getAdapter().getView(view.getHeaderViewsCount(), null, view);
		assertTrue(Screens.texts(row).contains(listed));
		row.findViewById(R.id.detail).performClick();
		RepairDetailActivity detail = Screens.start(shadowOf(list).getNextStartedActivity());
		// The parts adapter being set marks the detail as loaded.
		Screens.waitFor(() -> ((ListView) detail.findViewById(R.id.lv_Parts)).getAdapter() != null);
		return detail;
	}

	/** Taps a step's section on the newest order's detail. */
	private static RepairEditActivity edit(String user, int section) throws Exception {
		// Any status will do; the section id picks which step's editor opens.
		RepairDetailActivity detail = detail(user, "");
		detail.findViewById(section).performClick();
		return Screens.start(shadowOf(detail).getNextStartedActivity());
	}

	private static RepairEditActivity finish(String user) throws Exception {
		// layout5 is the customer-service section; the result, remark and signature are filled in
		// but not submitted, so the caller decides.
		RepairEditActivity edit = edit(user, R.id.layout5);
		edit.findViewById(R.id.layoutKf_rb2).performClick();
		type(edit, R.id.layoutKf_FinishRemarks, "回访完毕");
		edit.findViewById(R.id.layoutKf_customer_sign).performClick();
		sign(edit);
		return edit;
	}

	/** Signs (with that button) and submits a step; it is accepted and the order moves on. */
	private static void step(RepairEditActivity edit, int signButton, int status) throws Exception {
		if (signButton != 0) {
			edit.findViewById(signButton).performClick();
			sign(edit);
		}
		submit(edit);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		// Reads the order's status from the stub by the id the edit screen holds.
		assertEquals(status, ((Number) Screens.stub().find("service", "id", edit.id).get("service_status")).intValue());
	}

	/** On SelectUserActivity: 张三 for material control, admin to buy and to repair. */
	private static void pickPeople(RepairEditActivity edit) throws Exception {
		pickUser(edit, R.id.layoutJs_entrusted_stockman, "张三");
		pickUser(edit, R.id.layoutJs_entrusted_buyer, "管理员");
		pickUser(edit, R.id.layoutJs_entrusted_service, "管理员");
	}

	private static void pickUser(RepairEditActivity edit, int field, String name) throws Exception {
		edit.findViewById(field).performClick();
		// The picker's result is not delivered to the editor on its own, so it is forwarded by
		// hand below with receiveResult.
		Intent request = shadowOf(edit).getNextStartedActivity();
		Activity select = Screens.start(request);
		ListView people = (ListView) select.findViewById(R.id.personlistview);
		Screens.waitFor(() -> text(select).contains(name));
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			if (Screens.texts(people.getAdapter().getView(i, null, people)).contains(name)) {
				// Clicks every row whose text contains the name, not just the first.
				people.performItemClick(null, i, i);
			}
		}
		shadowOf(edit).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertTrue(text(edit).contains(name));
	}

	private static void pickDate(View field) throws Exception {
		long t = SystemClock.uptimeMillis();
		// A touch down on the field opens the date dialog; its positive button keeps the default
		// date.
		field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Screens.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertTrue(((TextView) field).getText().toString().matches("\\d{4}-\\d{2}-\\d{2}"));
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	private static void assertToast(Activity screen, String message) {
		// The validation toast is expected at once, with no waiting for the server.
		screen.findViewById(R.id.submit).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	private static void submit(Activity screen) throws Exception {
		// Counts the toasts first, since the server's reply comes later and only a new toast shows
		// the submission finished.
		int toasts = ShadowToast.shownToastCount();
		screen.findViewById(R.id.submit).performClick();
		Screens.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		Screens.settle();
	}

	private static String text(Activity screen) {
		// Gathers every text on the screen, starting from its decor view.
		return Screens.texts(screen.getWindow().getDecorView());
	}
}
