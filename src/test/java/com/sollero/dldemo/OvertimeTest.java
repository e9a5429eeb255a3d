/*
 * Exercises the overtime screens: applying, the list, the detail with its computed hours and audit
 * panel, editing, deleting and the search popup, under Robolectric. Records are created through
 * Screens.post with the overtime action as the logged-in user, each running 18:00 to 21:30 on one
 * date, and found in the stub's attendance table by type jb and remarks. List rows are reached by
 * position with the header at 0, and select, rowIntent and fromRow open a row's action bar and
 * capture the screen an action starts. Several tests set field text directly to build exact dates
 * and times, then submit to see how the screen or the server answers.
 */
package com.sollero.dldemo;

import static com.sollero.dldemo.Screens.clickForToast;
import static com.sollero.dldemo.Screens.post;
import static com.sollero.dldemo.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.diling_sollero.R;
import com.sollero.dldemo.dal.WorkOverTimeModel;
import com.sollero.dldemo.view.XListView;

import java.time.Duration;
import java.time.LocalDate;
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
public class OvertimeTest {

	@Test
	public void applyForOvertimeThenTheListShowsIt() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		WorkOvertimeApplicationActivity apply = application(home);
		pick(apply.findViewById(R.id.begindateview));
		pick(apply.findViewById(R.id.begintimeview));
		pick(apply.findViewById(R.id.enddateview));
		pick(apply.findViewById(R.id.endtimeview));
		// All four pickers confirm their defaults, so start and end coincide and the hours are 0.
		assertEquals("0", text(apply, R.id.overtimehours));
		((EditText) apply.findViewById(R.id.content)).setText("赶工 apply");
		assertEquals("申请成功", clickForToast(apply, R.id.submit));
		assertTrue(apply.isFinishing());

		Map<String, Object> row = row("赶工 apply");
		String today = LocalDate.now().toString();
		assertEquals(today, row.get("start_date"));
		assertEquals(today, row.get("end_date"));
		String shown = Screens.texts(Screens.open(home, "WorkOvertimeList").getWindow().getDecorView());
		String slash = today.replace('-', '/');
		// The row shows the applicant, status, a label and both dates with slashes.
		assertTrue(shown, shown.contains("管理员\n未审核\n日期：\n" + slash + "\n 至 \n" + slash));
	}

	@Test
	public void theDetailShowsTheRecordItsHoursAndTheAuditPanel() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		create(home, "2025-05-01", "detail overtime");
		WorkOverTimeDetailActivity detail = (WorkOverTimeDetailActivity) fromRow(home, R.id.detail1);
		assertEquals("管理员", text(detail, R.id.applicant));
		assertEquals("2025/05/01", text(detail, R.id.start_date));
		assertEquals("21:30", text(detail, R.id.end_time));
		// 18:00 to 21:30 is 3 h 30 min, shown as 3.5.
		assertEquals("3.5", text(detail, R.id.overtimehours));
		assertEquals("未审核", text(detail, R.id.status));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout3).getVisibility());
	}

	@Test
	public void editTheRecordFromItsRow() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		create(home, "2025-05-02", "edit before");
		UpdateWorkOverTimeActivity update = (UpdateWorkOverTimeActivity) fromRow(home, R.id.change);
		assertEquals("2025/05/02", text(update, R.id.begindateview));
		assertEquals("3.5", text(update, R.id.overtimehours));
		((EditText) update.findViewById(R.id.content)).setText("edit after");
		assertEquals("修改成功", clickForToast(update, R.id.submit));
		assertTrue(update.isFinishing());
		Map<String, Object> row = row("edit after");
		assertEquals("2025-05-02", row.get("end_date"));
		// After an edit the record is back at status 0, unaudited.
		assertEquals(0, row.get("status"));
	}

	@Test
	public void anAuditorApprovesTheRecord() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		create(home, "2025-05-03", "to approve");
		WorkOverTimeDetailActivity detail = (WorkOverTimeDetailActivity) fromRow(home, R.id.detail1);
		((EditText) detail.findViewById(R.id.newremarks)).setText("同意");
		assertEquals("审核通过", clickForToast(detail, R.id.okbutton));
		assertTrue(detail.isFinishing());
		assertEquals(1, row("to approve").get("status"));
		detail = (WorkOverTimeDetailActivity) fromRow(home, R.id.detail1);
		assertEquals("通过", text(detail, R.id.status));
		assertEquals("同意", text(detail, R.id.audit_remarks));
		// Once approved, the detail shows status and remark and hides the audit panel.
		assertEquals(View.GONE, detail.findViewById(R.id.layout3).getVisibility());
	}

	@Test
	public void deleteTheRecordFromItsRow() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		create(home, "2025-05-04", "to delete");
		WorkOvertimeListActivity list = (WorkOvertimeListActivity) Screens.open(home, "WorkOvertimeList");
		select(list, 1).findViewById(R.id.delete).performClick();
		int toasts = ShadowToast.shownToastCount();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(row("to delete"));
	}

	@Test
	public void theChosenRowKeepsItsBarWhenBoundAgainAndDeletesItsOwnRecord() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		create(home, "2025-05-05", "older kept");
		create(home, "2025-05-06", "newer deleted");
		WorkOvertimeListActivity list = (WorkOvertimeListActivity) Screens.open(home, "WorkOvertimeList");
		select(list, 1);
		// the rows are bound again, as scrolling or a reload does: the bar stays on the chosen record
		XListView view = (XListView) list.findViewById(R.id.workovertime);
		View open = null;
		// getItemAtPosition counts the header itself, so p needs no - 1 here, unlike an adapter
		// index.
		for (int p = 1; p < view.getCount() - 1; p++) {
			View row = view.getAdapter().getView(p, null, view);
			if (row.findViewById(R.id.layoutchoosen).getVisibility() == View.VISIBLE) {
				assertEquals("newer deleted", ((WorkOverTimeModel) view.getItemAtPosition(p)).getRemarks());
				open = row;
			}
		}
		open.findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the delete's toast text itself, not a toast count.
		Screens.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(row("newer deleted"));
		assertTrue(row("older kept") != null);
	}

	@Test
	public void aMissingFieldShowsTheScreensMessageAndSendsNothing() throws Exception {
		WorkOvertimeApplicationActivity apply = application(Screens.home("admin", "123456"));
		int before = Screens.stub().table("attendance").size();
		apply.findViewById(R.id.submit).performClick();
		// With nothing filled the date is checked first; once all four pickers are set, the
		// content is.
		assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
		pick(apply.findViewById(R.id.begindateview));
		pick(apply.findViewById(R.id.enddateview));
		pick(apply.findViewById(R.id.begintimeview));
		pick(apply.findViewById(R.id.endtimeview));
		apply.findViewById(R.id.submit).performClick();
		assertEquals("请填写加班事由", ShadowToast.getTextOfLatestToast());
		assertFalse(apply.isFinishing());
		assertEquals(before, Screens.stub().table("attendance").size());
	}

	@Test
	public void anEndDateBeforeTheStartIsRefusedByTheScreen() throws Exception {
		WorkOvertimeApplicationActivity apply = application(Screens.home("admin", "123456"));
		((TextView) apply.findViewById(R.id.begindateview)).setText("2025-05-02");
		((TextView) apply.findViewById(R.id.enddateview)).setText("2025-05-01");
		apply.findViewById(R.id.submit).performClick();
		assertEquals("结束日期不能开始日期之前，请重新选择日期", ShadowToast.getTextOfLatestToast());

		// Same date, end time 17:00 before start 18:00: refused, and the table size shows nothing
		// was stored.
		int before = Screens.stub().table("attendance").size();
		((TextView) apply.findViewById(R.id.enddateview)).setText("2025-05-02");
		((TextView) apply.findViewById(R.id.begintimeview)).setText("18:00");
		((TextView) apply.findViewById(R.id.endtimeview)).setText("17:00");
		((EditText) apply.findViewById(R.id.content)).setText("backwards");
		apply.findViewById(R.id.submit).performClick();
		assertEquals("结束时间不能开始时间之前，请重新选择时间", ShadowToast.getTextOfLatestToast());
		assertEquals(before, Screens.stub().table("attendance").size());
	}

	@Test
	public void aSubmitThatCannotReachTheServerSaysSo() throws Exception {
		final WorkOvertimeApplicationActivity apply = application(Screens.home("admin", "123456"));
		((TextView) apply.findViewById(R.id.begindateview)).setText("2025-05-09");
		((TextView) apply.findViewById(R.id.begintimeview)).setText("18:00");
		((TextView) apply.findViewById(R.id.enddateview)).setText("2025-05-09");
		((TextView) apply.findViewById(R.id.endtimeview)).setText("20:00");
		((EditText) apply.findViewById(R.id.content)).setText("unreachable");
		// The submit runs while the server cannot be reached; the screen must report it and stay
		// open.
		Screens.serverDown(() -> {
			assertEquals("当前网络不可用", clickForToast(apply, R.id.submit));
			return null;
		});
		assertFalse(apply.isFinishing());
	}

	@Test
	public void aSpanWithMinutesShowsItsFractionOfAnHour() throws Exception {
		WorkOvertimeApplicationActivity apply = application(Screens.home("admin", "123456"));
		((TextView) apply.findViewById(R.id.begindateview)).setText("2025-05-06");
		((TextView) apply.findViewById(R.id.begintimeview)).setText("18:00");
		((TextView) apply.findViewById(R.id.enddateview)).setText("2025-05-06");
		((TextView) apply.findViewById(R.id.endtimeview)).setText("20:45");
		pick(apply.findViewById(R.id.begindateview)); // the picker opens on the date shown
		// 18:00 to 20:45 is 2 h 45 min; 45 / 60 = 0.75, shown as 2.75.
		assertEquals("2.75", text(apply, R.id.overtimehours));
	}

	@Test
	public void theEditKeepsUnsavedChangesChecksTheTimesAndEndsItsBusyDialog() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		create(home, "2025-05-07", "keep edits");
		Intent intent = rowIntent((WorkOvertimeListActivity) Screens.open(home, "WorkOvertimeList"), 1, R.id.change);
		ActivityController<UpdateWorkOverTimeActivity> controller = Robolectric
				.buildActivity(UpdateWorkOverTimeActivity.class, intent).setup();
		UpdateWorkOverTimeActivity update = controller.get();
		Screens.waitFor(() -> text(update, R.id.content).equals("keep edits"));
		((EditText) update.findViewById(R.id.content)).setText("edited, not saved");
		// Pause and resume must not reload the record over the unsaved edit.
		controller.pause().resume();
		Screens.settle();
		assertEquals("edited, not saved", text(update, R.id.content));

		((TextView) update.findViewById(R.id.endtimeview)).setText("17:00");
		update.findViewById(R.id.submit).performClick();
		assertEquals("结束时间不能开始时间之前，请重新选择时间", ShadowToast.getTextOfLatestToast());

		((TextView) update.findViewById(R.id.endtimeview)).setText("21:30");
		// The record is approved on the server, so the edit's submit is refused and its busy
		// dialog must close.
		post(home, "update_audit", "id", row("keep edits").get("id"), "status", 1, "remarks", "");
		assertEquals("已通过的记录不能修改", clickForToast(update, R.id.submit));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theDetailOfADeletedRecordOrOpenedOfflineShowsNoDataAndNoBusyDialog() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		create(home, "2025-05-08", "deleted meanwhile");
		Intent intent = rowIntent((WorkOvertimeListActivity) Screens.open(home, "WorkOvertimeList"), 1, R.id.detail1);
		// The record is deleted after its intent was captured, so the detail finds nothing.
		post(home, "del_attendance", "id", row("deleted meanwhile").get("id"));
		Screens.start(intent);
		assertEquals("没有数据...", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The same intent again without the network: the toast changes and the dialog still
		// closes.
		Screens.network(false);
		Screens.start(intent);
		assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theListReloadsItsFirstPageOnReturnWithoutRepeatingRows() throws Exception {
		CameraActivity home = Screens.home("wangwu", "123456");
		for (int i = 1; i <= 12; i++) {
			create(home, "2025-06-01", "第" + i + "次加班");
		}
		Intent intent = Screens.open(home, "WorkOvertimeList").getIntent();
		ActivityController<WorkOvertimeListActivity> controller = Robolectric
				.buildActivity(WorkOvertimeListActivity.class, intent).setup();
		WorkOvertimeListActivity list = controller.get();
		Screens.waitFor(() -> list.workovertimeadapter != null);
		// The first page holds 10; loading more adds the remaining 2 of 12.
		loadMore(list, 12);

		create(home, "2025-06-02", "第13次加班");
		controller.pause().resume();
		// Resuming reloads the first page, so the count leaves 12.
		Screens.waitFor(() -> list.workovertimeadapter.getCount() != 12);
		// The record created after leaving is newest and comes first.
		assertEquals("第13次加班", ((WorkOverTimeModel) list.workovertimeadapter.getItem(0)).getRemarks());
		Set<Integer> ids = new HashSet<>();
		// No id may repeat after the reload.
		for (int i = 0; i < list.workovertimeadapter.getCount(); i++) {
			assertTrue(ids.add(((WorkOverTimeModel) list.workovertimeadapter.getItem(i)).getId()));
		}
	}

	@Test
	public void theListLoadsMoreAfterAFailedPageAndAfterOpeningOffline() throws Exception {
		CameraActivity home = Screens.home("zhangsan", "123456");
		for (int i = 1; i <= 12; i++) {
			create(home, "2025-06-03", "第" + i + "次赶工");
		}
		WorkOvertimeListActivity list = (WorkOvertimeListActivity) Screens.open(home, "WorkOvertimeList");
		Screens.serverDown(() -> {
			list.onLoadMore();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			Screens.settle();
			return null;
		});
		// The adapter shown now is kept so the refresh's reply can be told by a new adapter
		// object.
		Object shown = list.workovertimeadapter;
		list.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Screens.waitFor(() -> list.workovertimeadapter != shown);
		// After the failed page, loading more still reaches all 12 records.
		loadMore(list, 12);

		// The list opens offline, its first load fails, then loading more runs online and no
		// dialog stays open.
		Screens.network(false);
		WorkOvertimeListActivity offline = (WorkOvertimeListActivity) Screens.open(home, "WorkOvertimeList");
		Screens.network(true);
		offline.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Screens.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theSearchFormOpensItsPopup() throws Exception {
		SearchWorkOverTimeListActivity search = (SearchWorkOverTimeListActivity) Screens.open(
				Screens.home("admin", "123456"), "SearchWorkOverTimeList");
		search.findViewById(R.id.search).performClick();
		assertTrue(search.pw.isShowing());
	}

	/** Pulls the list's footer and waits until it holds that many rows. */
	private static void loadMore(WorkOvertimeListActivity list, int rows) throws Exception {
		// 2100 ms of looper time carries the call past the list's 2 s delay; the reply is awaited
		// by row count.
		list.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Screens.waitFor(() -> list.workovertimeadapter.getCount() == rows);
	}

	private static WorkOvertimeApplicationActivity application(CameraActivity home) throws Exception {
		// Opens the list, presses its add button and builds the application screen from the
		// started intent.
		WorkOvertimeListActivity list = (WorkOvertimeListActivity) Screens.open(home, "WorkOvertimeList");
		list.findViewById(R.id.addworkovertimelist).performClick();
		return Screens.start(shadowOf(list).getNextStartedActivity());
	}

	/** Touches a date or time field and confirms its picker dialog. */
	private static void pick(View field) {
		long t = SystemClock.uptimeMillis();
		field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Applies through the server as the logged-in user, as the application screen does. */
	private static void create(CameraActivity home, String date, String remarks) throws Exception {
		// 18:00 to 21:30 on one date always gives 3.5 hours.
		post(home, "overtime", "startdate", date, "starttime", "18:00", "enddate", date, "endtime", "21:30",
				"remarks", remarks);
	}

	/** The stored record of this kind with that reason. */
	private static Map<String, Object> row(String remarks) throws Exception {
		for (Map<String, Object> r : Screens.stub().table("attendance")) {
			// Type jb separates overtime records from the other kinds in the attendance table.
			if ("jb".equals(r.get("type")) && remarks.equals(r.get("remarks"))) {
				return r;
			}
		}
		return null;
	}

	/** Clicks the list row at a list position (0 is the header): its action bar opens. */
	private static View select(WorkOvertimeListActivity list, int position) {
		XListView view = (XListView) list.findViewById(R.id.workovertime);
		// A fresh row view is built and passed to the click, so the visibility check reads the
		// view the click changed.
		View row = view.getAdapter().getView(position, null, view);
		view.performItemClick(row, position, position);
		assertEquals(View.VISIBLE, row.findViewById(R.id.layoutchoosen).getVisibility());
		return row;
	}

	private static Intent rowIntent(WorkOvertimeListActivity list, int position, int action) {
		select(list, position).findViewById(action).performClick();
		return shadowOf(list).getNextStartedActivity();
	}

	/** Opens the list and, on the newest row, the screen behind one of its actions. */
	private static Activity fromRow(CameraActivity home, int action) throws Exception {
		// Position 1 is the newest record, the one the test just created.
		return Screens.start(rowIntent((WorkOvertimeListActivity) Screens.open(home, "WorkOvertimeList"), 1, action));
	}
}
