/*
 * Drives the business-trip screens end to end under Robolectric, clicking real views and pickers,
 * then checks both the toast each action shows and the row kept in the stub's "attendance" table.
 * Each test logs in through Screens.home and opens the trip list, then applies, edits, approves,
 * deletes or pages through trips. The helpers at the bottom chain together: open waits for the
 * list adapter, form and detail start the activity the list launched, pick and date fill fields
 * through their picker screen or dialog, and stored reads a row back by its reason text. Rows are
 * looked up by reason, so each test uses its own reason string.
 */
package com.sollero.dldemo;

import static com.sollero.dldemo.Screens.clickForToast;
import static com.sollero.dldemo.Screens.post;
import static com.sollero.dldemo.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.example.diling_sollero.R;
import com.sollero.dldemo.dal.BusinessTravelModel;
import com.sollero.dldemo.dal.CityModel;
import com.sollero.stub.MobileService;

import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripTest {

	@Test
	public void applyPickingCitiesThroughThePickersAndSeeItListed() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		// apply returns the stored row, so this block checks what was written and the block below
		// checks what the list renders from it.
		Map<String, Object> row = apply(open(home), "拜访广州客户");
		assertEquals("cc", row.get("type"));
		assertEquals(301, MobileService.intOf(row.get("departure")));
		assertEquals(401, MobileService.intOf(row.get("destination")));
		// The form only takes a date, yet the stored start_time carries a midnight time part.
		assertEquals("2024-05-06 00:00:00", row.get("start_time"));
		assertEquals(3000, MobileService.intOf(row.get("budget")));

		// A fresh list is opened because apply's list launched the form; action 0 only expands the
		// row and clicks none of its buttons.
		View item = item(open(home), "拜访广州客户", 0);
		assertEquals("广州市", text(item, R.id.fromarea));
		assertEquals("杭州市", text(item, R.id.toarea));
		// The row's remarks view shows the applicant's name, the same value the detail screen puts
		// in its user field, not the reason text.
		assertEquals("管理员", text(item, R.id.remarks));
		assertEquals("未审核", text(item, R.id.reviewtext));
	}

	@Test
	public void openTheDetailOfATrip() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		apply(open(home), "深圳技术交流");
		// detail waits until the departure name is filled, so the fields read below are already
		// loaded.
		final Activity detail = detail(open(home), "深圳技术交流");
		assertEquals("广州市", text(detail, R.id.departure_name));
		assertEquals("杭州市", text(detail, R.id.destination_name));
		assertEquals("2024-05-06 00:00:00", text(detail, R.id.begindate));
		assertEquals("2024-05-08 00:00:00", text(detail, R.id.enddate));
		assertEquals("3000", text(detail, R.id.budget));
		assertEquals("未审核", text(detail, R.id.status));
		assertEquals("管理员", text(detail, R.id.user));
		// layout10 is asserted hidden on a trip that has not been audited.
		assertEquals(View.GONE, detail.findViewById(R.id.layout10).getVisibility());
	}

	@Test
	public void editATripChangingItsDestinationCity() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		apply(open(home), "杭州项目验收");
		BusinessTravelManageActivity list = open(home);
		item(list, "杭州项目验收", R.id.change);
		// The change button only records an intent; the edit screen is started from it here.
		final UpdateBusinessTravelActivity form = Screens.start(shadowOf(list).getNextStartedActivity());
		// The edit screen fills its fields after starting; a non-empty destination city marks the
		// record as loaded before the other fields are read.
		Screens.waitFor(() -> text(form, R.id.destinationcity).length() > 0);
		assertEquals("广东省", text(form, R.id.departureprovince));
		assertEquals("广州市", text(form, R.id.departurecity));
		assertEquals("浙江省", text(form, R.id.destinationprovince));
		assertEquals("杭州项目验收", text(form, R.id.reason));

		pick(form, R.id.destinationprovince, "四川省");
		assertEquals("", text(form, R.id.destinationcity)); // a new province clears its city
		pick(form, R.id.destinationcity, "成都市");
		((EditText) form.findViewById(R.id.budget)).setText("4500");
		assertEquals("修改成功", submit(form));
		assertTrue(form.isFinishing());
		// The departure keeps the applied value while destination and budget take the edited ones.
		Map<String, Object> row = stored("杭州项目验收");
		assertEquals(301, MobileService.intOf(row.get("departure")));
		assertEquals(501, MobileService.intOf(row.get("destination")));
		assertEquals(4500, MobileService.intOf(row.get("budget")));
	}

	@Test
	public void anEditLeftUnsavedLeavesNoPickToTheNextEdit() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		apply(open(home), "南京客户拜访");
		apply(open(home), "宁波工厂参观");
		BusinessTravelManageActivity list = open(home);
		item(list, "南京客户拜访", R.id.change);
		final UpdateBusinessTravelActivity left = Screens.start(shadowOf(list).getNextStartedActivity());
		Screens.waitFor(() -> text(left, R.id.destinationcity).length() > 0);
		pick(left, R.id.destinationprovince, "四川省");
		pick(left, R.id.destinationcity, "成都市");
		// Finished without submitting, so the picks above are never saved.
		left.finish();

		item(list, "宁波工厂参观", R.id.change);
		final UpdateBusinessTravelActivity form = Screens.start(shadowOf(list).getNextStartedActivity());
		Screens.waitFor(() -> text(form, R.id.destinationcity).length() > 0);
		// Clicking the city field before any province is picked in this edit is refused with a
		// toast and starts no picker, showing the abandoned edit's province did not carry over.
		form.findViewById(R.id.destinationcity).performClick();
		assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
		((EditText) form.findViewById(R.id.reason)).setText("宁波工厂验厂");
		assertEquals("修改成功", submit(form));
		// The destination is still the value apply stored, not the 成都市 picked in the abandoned
		// edit.
		assertEquals(401, MobileService.intOf(stored("宁波工厂验厂").get("destination")));
	}

	@Test
	public void aUserWithTheTripAuditRightApprovesAnothersTrip() throws Exception {
		CameraActivity zhangsan = Screens.home("zhangsan", "123456");
		apply(open(zhangsan), "成都市场调研");
		BusinessTravelManageActivity own = open(zhangsan);
		// Every row carries userid 2, so zhangsan's list holds one user's trips only.
		for (int i = 0; i < own.businesstraveladapter.getCount(); i++) {
			assertEquals(2, ((BusinessTravelModel) own.businesstraveladapter.getItem(i)).getUserid());
		}
		Activity ownDetail = detail(own, "成都市场调研");
		// On zhangsan's own trip the audit section layout3 stays hidden.
		assertEquals(View.GONE, ownDetail.findViewById(R.id.layout3).getVisibility());

		CameraActivity admin = Screens.home("admin", "123456");
		final Activity detail = detail(open(admin), "成都市场调研");
		assertEquals("张三", text(detail, R.id.user));
		// The admin sees the same trip with the audit section shown.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout3).getVisibility());
		((EditText) detail.findViewById(R.id.newremarks)).setText("同意");
		assertEquals("审核通过", clickForToast(detail, R.id.okbutton));
		assertTrue(detail.isFinishing());
		Map<String, Object> row = stored("成都市场调研");
		// Approval stores status 1 plus the approver's name and remarks; the list then shows it as
		// 已通过.
		assertEquals(1, MobileService.intOf(row.get("status")));
		assertEquals("管理员", row.get("audit_name"));
		assertEquals("同意", row.get("audit_remarks"));
		assertEquals("已通过", text(item(open(admin), "成都市场调研", 0), R.id.reviewtext));
	}

	@Test
	public void deleteATrip() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		apply(open(home), "上海展会");
		BusinessTravelManageActivity list = open(home);
		// The toast count is taken before deleting, so the wait below ends only on a toast shown
		// after the confirm click.
		int toasts = ShadowToast.shownToastCount();
		item(list, "上海展会", R.id.delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// stored returns null once no row carries this reason.
		assertNull(stored("上海展会"));
	}

	@Test
	public void theApplicationFormChecksItsFieldsInOrder() throws Exception {
		BusinessTravelApplicationActivity form = form(open(Screens.home("admin", "123456")));
		// The table size is captured so the end can prove that no refused submit wrote a row.
		int records = Screens.stub().table("attendance").size();
		// Each submit below fixes only the field the previous toast named, which pins the order of
		// checks: dates, date order, departure, destination, reason, budget present, budget valid.
		assertEquals("请选择日期", submit(form));
		date(form, R.id.begindateview, "2024-05-08");
		// An end date before the begin date is refused on its own message.
		date(form, R.id.enddateview, "2024-05-06");
		assertEquals("结束日期不能开始日期之前，请重新选择日期", submit(form));
		date(form, R.id.enddateview, "2024-05-09");
		assertEquals("请选择出发城市", submit(form));
		pick(form, R.id.departureprovince, "北京市");
		pick(form, R.id.departurecity, "海淀区");
		assertEquals("请选择到达城市", submit(form));
		pick(form, R.id.destinationprovince, "上海市");
		pick(form, R.id.destinationcity, "浦东新区");
		assertEquals("请填写出差事由", submit(form));
		((EditText) form.findViewById(R.id.reason)).setText("年度会议");
		assertEquals("请填写预算", submit(form));
		((EditText) form.findViewById(R.id.budget)).setText("0");
		// A zero budget is present but still refused as a value, and the form stays open.
		assertEquals("请正确填写预算", submit(form));
		assertFalse(form.isFinishing());
		assertEquals(records, Screens.stub().table("attendance").size());
	}

	@Test
	public void anEditAfterTheTripWasApprovedIsRefusedAndTheFormStays() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		apply(open(home), "珠海客户回访");
		BusinessTravelManageActivity list = open(home);
		item(list, "珠海客户回访", R.id.change);
		final UpdateBusinessTravelActivity form = Screens.start(shadowOf(list).getNextStartedActivity());
		// The edit form is fully loaded before the trip is approved elsewhere, so the refusal
		// below comes at submit time, not from what the form loaded.
		Screens.waitFor(() -> text(form, R.id.destinationcity).length() > 0);

		Activity detail = detail(open(home), "珠海客户回访");
		assertEquals("审核通过", clickForToast(detail, R.id.okbutton));
		assertEquals("已审核通过的记录不能修改", submit(form));
		assertFalse(form.isFinishing());
	}

	@Test
	public void theListShowsTenNewestFirstAndLoadsTheOlderOnesOnDemand() throws Exception {
		CameraActivity home = Screens.home("lisi", "123456");
		for (int i = 1; i <= 12; i++) {
			// Twelve trips go to the stub through Screens.post, bypassing the form, each with a
			// numbered remark and budget 100 * i.
			post(home, "trip", "fromarea", 101, "toarea", 201, "starttime", "2024-06-01", "endtime", "2024-06-02",
					"remarks", "第" + i + "次出差", "budget", 100 * i);
		}
		final BusinessTravelManageActivity list = open(home);
		// The first page holds ten, newest first: item 0 is the 12th and item 9 the 3rd, leaving
		// the 2nd and 1st for the next page.
		assertEquals(10, list.businesstraveladapter.getCount());
		assertEquals("第12次出差", ((BusinessTravelModel) list.businesstraveladapter.getItem(0)).getRemarks());
		assertEquals("第3次出差", ((BusinessTravelModel) list.businesstraveladapter.getItem(9)).getRemarks());

		list.businesstravelmanagelist.startLoadMore(); // the list's footer
		// Advances the main looper clock two seconds so delayed work posted by the load-more runs
		// before the wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Screens.waitFor(() -> list.businesstraveladapter.getCount() == 12);
		// The 1st trip, oldest, ends up last at index 11.
		assertEquals("第1次出差", ((BusinessTravelModel) list.businesstraveladapter.getItem(11)).getRemarks());
	}

	@Test
	public void aBudgetThatIsNoWholeNumberIsRefusedByTheForm() throws Exception {
		BusinessTravelApplicationActivity form = form(open(Screens.home("admin", "123456")));
		int records = Screens.stub().table("attendance").size();
		pick(form, R.id.departureprovince, "广东省");
		pick(form, R.id.departurecity, "广州市");
		pick(form, R.id.destinationprovince, "浙江省");
		pick(form, R.id.destinationcity, "杭州市");
		date(form, R.id.begindateview, "2024-07-01");
		date(form, R.id.enddateview, "2024-07-02");
		((EditText) form.findViewById(R.id.reason)).setText("预算有小数");
		((EditText) form.findViewById(R.id.budget)).setText("1500.5");
		assertEquals("请正确填写预算", submit(form));
		((EditText) form.findViewById(R.id.budget)).setText("99999999999");
		assertEquals("请正确填写预算", submit(form));
		assertEquals(records, Screens.stub().table("attendance").size());
	}

	@Test
	public void theEditChecksItsBudgetAndKeepsUnsavedChangesOnReturn() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		apply(open(home), "厦门客户拜访");
		BusinessTravelManageActivity list = open(home);
		item(list, "厦门客户拜访", R.id.change);
		// A controller is built here instead of Screens.start so the test can pause and resume the
		// edit screen.
		ActivityController<UpdateBusinessTravelActivity> controller = Robolectric
				.buildActivity(UpdateBusinessTravelActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		final UpdateBusinessTravelActivity form = controller.get();
		Screens.waitFor(() -> text(form, R.id.destinationcity).length() > 0);
		((EditText) form.findViewById(R.id.reason)).setText("厦门客户回访");
		// Pausing and resuming stands for returning to the screen; the typed reason must survive
		// rather than be overwritten by a reload.
		controller.pause().resume();
		Screens.settle();
		assertEquals("厦门客户回访", text(form, R.id.reason));

		((EditText) form.findViewById(R.id.budget)).setText("");
		// An emptied budget and then a decimal one are refused before a whole number is accepted.
		assertEquals("请填写预算", submit(form));
		((EditText) form.findViewById(R.id.budget)).setText("2000.5");
		assertEquals("请正确填写预算", submit(form));
		((EditText) form.findViewById(R.id.budget)).setText("2000");
		assertEquals("修改成功", submit(form));
		assertEquals(2000, MobileService.intOf(stored("厦门客户回访").get("budget")));
	}

	@Test
	public void theListReloadsOnReturnAndLoadsMoreAfterAFailedPageOrAnOfflineStart() throws Exception {
		CameraActivity home = Screens.home("wangwu", "123456");
		for (int i = 1; i <= 12; i++) {
			post(home, "trip", "fromarea", 101, "toarea", 201, "starttime", "2024-08-01", "endtime", "2024-08-02",
					"remarks", "第" + i + "趟", "budget", 100);
		}
		// Only the intent is taken from a normally opened list, so a second list can be built with
		// a controller that allows pause and resume.
		Intent intent = open(home).getIntent();
		ActivityController<BusinessTravelManageActivity> controller = Robolectric
				.buildActivity(BusinessTravelManageActivity.class, intent).setup();
		final BusinessTravelManageActivity list = controller.get();
		Screens.waitFor(() -> list.businesstraveladapter != null);
		// A load-more attempted while the server is down fails; the steps after it show paging
		// still works.
		Screens.serverDown(() -> {
			list.onLoadMore();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			Screens.settle();
			return null;
		});
		// The current adapter is remembered so the wait after refresh ends only once a new adapter
		// replaces it.
		final Object shown = list.businesstraveladapter;
		list.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Screens.waitFor(() -> list.businesstraveladapter != shown);
		list.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// After the refresh, one load-more brings the two older trips, twelve in all.
		Screens.waitFor(() -> list.businesstraveladapter.getCount() == 12);

		post(home, "trip", "fromarea", 101, "toarea", 201, "starttime", "2024-08-03", "endtime", "2024-08-04",
				"remarks", "第13趟", "budget", 100);
		// Returning after a 13th trip was posted must reload from the top rather than append.
		controller.pause().resume();
		Screens.waitFor(() -> list.businesstraveladapter.getCount() != 12);
		assertEquals("第13趟", ((BusinessTravelModel) list.businesstraveladapter.getItem(0)).getRemarks());
		// Every id must be new to the set, so the reload replaced rows instead of duplicating
		// them.
		Set<Integer> ids = new HashSet<>();
		for (int i = 0; i < list.businesstraveladapter.getCount(); i++) {
			assertTrue(ids.add(((BusinessTravelModel) list.businesstraveladapter.getItem(i)).getId()));
		}

		Screens.network(false);
		// The list is opened with the network off and loads more once it is back; its dialog must
		// end up closed.
		BusinessTravelManageActivity offline = (BusinessTravelManageActivity) Screens.open(home, "BusinessTravelManage");
		Screens.network(true);
		offline.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Screens.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theAreaPickersSayWhenTheAreasCannotBeLoaded() throws Exception {
		final BusinessTravelApplicationActivity form = form(open(Screens.home("admin", "123456")));
		Screens.serverDown(() -> {
			// The province picker is started while the server is down, so its area load fails and
			// the toast says the network is unavailable.
			form.findViewById(R.id.departureprovince).performClick();
			Screens.start(shadowOf(form).getNextStartedActivity());
			return null;
		});
		assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theTripSearchScreenOpensItsSearchForm() throws Exception {
		Activity search = Screens.open(Screens.home("admin", "123456"), "出差查询");
		search.findViewById(R.id.search).performClick();
		// pw is the activity's popup; clicking search must show it.
		assertTrue(((SearchBusinessTravelListActivity) search).pw.isShowing());
	}

	// --- helpers ---

	private static BusinessTravelManageActivity open(CameraActivity home) throws Exception {
		// Casts what Screens.open returns for this name and waits until the list has an adapter,
		// so callers can read rows at once.
		final BusinessTravelManageActivity list = (BusinessTravelManageActivity) Screens.open(home, "BusinessTravelManage");
		Screens.waitFor(() -> list.businesstraveladapter != null);
		return list;
	}

	private static BusinessTravelApplicationActivity form(BusinessTravelManageActivity list) throws Exception {
		// The add button only records an intent; the application form is started from it.
		list.findViewById(R.id.addbusinesstravel).performClick();
		return Screens.start(shadowOf(list).getNextStartedActivity());
	}

	/** Applies through the form and its pickers (广州市 to 杭州市); returns the record the stub stored. */
	private static Map<String, Object> apply(BusinessTravelManageActivity list, String reason) throws Exception {
		// Always the same cities, dates and budget, so every applied trip differs only in its
		// reason.
		BusinessTravelApplicationActivity form = form(list);
		pick(form, R.id.departureprovince, "广东省");
		pick(form, R.id.departurecity, "广州市");
		pick(form, R.id.destinationprovince, "浙江省");
		pick(form, R.id.destinationcity, "杭州市");
		date(form, R.id.begindateview, "2024-05-06");
		date(form, R.id.enddateview, "2024-05-08");
		((EditText) form.findViewById(R.id.reason)).setText(reason);
		((EditText) form.findViewById(R.id.budget)).setText("3000");
		// Success and finishing are asserted here, so a failing apply stops the test at the
		// application itself.
		assertEquals("提交成功", submit(form));
		assertTrue(form.isFinishing());
		Map<String, Object> row = stored(reason);
		assertNotNull(row);
		return row;
	}

	/** Clicks a province or city field, and the area of that name in the picker it opens. */
	private static void pick(Activity form, int field, String name) throws Exception {
		form.findViewById(field).performClick();
		// The picker is its own activity, started from the intent the field's click recorded.
		Activity picker = Screens.start(shadowOf(form).getNextStartedActivity());
		final ListView areas = (ListView) picker.findViewById(R.id.citylist);
		// Areas arrive after the picker starts; the scan needs an adapter.
		Screens.waitFor(() -> areas.getAdapter() != null);
		for (int i = 0; i < areas.getAdapter().getCount(); i++) {
			if (name.equals(((CityModel) areas.getAdapter().getItem(i)).getAreaName())) {
				// The first matching area is clicked; the picker must close and the field show the
				// name.
				areas.performItemClick(null, i, i);
				assertTrue(picker.isFinishing());
				assertEquals(name, text(form, field));
				return;
			}
		}
		// Reached only when no area in the picker carries this name.
		fail("no area " + name);
	}

	/** Picks a date through the date field's dialog. */
	private static void date(Activity form, int field, String date) throws Exception {
		// A touch-down event, not performClick, is dispatched to open the date dialog.
		form.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// "2024-05-06" splits into 2024, 5 and 6; DatePicker months count from zero, so month 5 is
		// passed as 4.
		String[] ymd = date.split("-");
		((DatePicker) dialog.findViewById(R.id.myDatePicker)).updateDate(Integer.parseInt(ymd[0]),
				Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		// The field must show the date in the same yyyy-MM-dd form it was given.
		assertEquals(date, text(form, field));
	}

	private static String submit(Activity form) throws Exception {
		// Clicks submit and returns the toast text it produced.
		return clickForToast(form, R.id.submit);
	}

	/** The list row of the trip with this reason, opened; then its action (detail, change, delete) clicked. */
	private static View item(BusinessTravelManageActivity list, String reason, int action) {
		// Scans the adapter for the first trip whose remarks equal the reason.
		for (int i = 0; i < list.businesstraveladapter.getCount(); i++) {
			if (reason.equals(((BusinessTravelModel) list.businesstraveladapter.getItem(i)).getRemarks())) {
				// The row view is built fresh from the adapter; the visibility check and the
				// button click act on this view.
				View row = list.businesstraveladapter.getView(i, null, list.businesstravelmanagelist);
				// The click position is i + 1 for adapter index i; after it the row's choice panel
				// must be visible.
				list.businesstravelmanagelist.performItemClick(row, i + 1, i);
				assertEquals(View.VISIBLE, row.findViewById(R.id.layoutchoosen).getVisibility());
				// Action 0 stops after expanding, as the listing checks use.
				if (action != 0) {
					row.findViewById(action).performClick();
				}
				return row;
			}
		}
		throw new AssertionError("not listed: " + reason);
	}

	private static Activity detail(BusinessTravelManageActivity list, String reason) throws Exception {
		item(list, reason, R.id.detail);
		// The detail button only records an intent; the detail screen is started from it.
		final Activity detail = Screens.start(shadowOf(list).getNextStartedActivity());
		Screens.waitFor(() -> text(detail, R.id.departure_name).length() > 0);
		return detail;
	}

	private static Map<String, Object> stored(String reason) throws Exception {
		// Scans the stub's attendance table by remarks; the first match wins, null if none.
		for (Map<String, Object> row : Screens.stub().table("attendance")) {
			if (reason.equals(row.get("remarks"))) {
				return row;
			}
		}
		return null;
	}
}
