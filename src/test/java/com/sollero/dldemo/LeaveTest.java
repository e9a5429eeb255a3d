/*
 * Drives the leave screens end to end under Robolectric against the stub server that Screens sets
 * up. Each test logs in with Screens.home, opens a screen by name with Screens.open, and follows
 * each button click by taking the next started intent from the shadow and building that activity
 * with Screens.start. Loads and saves finish asynchronously, so every check that depends on them
 * polls with Screens.waitFor or Screens.settle. The stored result is read back from the stub's
 * attendance table by record(), which matches on the reason text, so each reason is made unique.
 */
package com.sollero.dldemo;

import static com.sollero.dldemo.Screens.post;
import static com.sollero.dldemo.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.diling_sollero.R;
import com.sollero.dldemo.dal.LeaveModel;
import com.sollero.dldemo.dal.LeaveStyleModel;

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
public class LeaveTest {
	/**
	 * Shared by every test in the class and only ever incremented, so together with
	 * System.nanoTime() each reason written by fill() differs from every earlier one and record()
	 * and row() find exactly one match.
	 */
	private static int count;

	@Test
	public void applyPickingTypeDatesAndTimesThenSeeItInTheListAndItsDetail() throws Exception {
		CameraActivity home = Screens.home("zhangsan", "123456");
		LeaveListActivity list = (LeaveListActivity) Screens.open(home, "LeaveList");
		list.findViewById(R.id.addleavelist).performClick();
		LeaveApplicationActivity form = Screens.start(shadowOf(list).getNextStartedActivity());
		String reason = fill(form, "事假");
		// The count includes both ends: 2030/03/02 to 2030/03/04 covers the 2nd, 3rd and 4th,
		// giving 3.
		assertEquals("3", text(form, R.id.leavedays));
		submit(form, "提交成功");
		assertTrue(form.isFinishing());

		// The list is opened again rather than reused, so the new record must come from a fresh
		// load.
		list = (LeaveListActivity) Screens.open(home, "LeaveList");
		View row = row(list, reason);
		String shown = Screens.texts(row);
		assertTrue(shown, shown.contains("2030/03/02") && shown.contains("2030/03/04") && shown.contains("张三")
				&& shown.contains("未审核"));

		row.findViewById(R.id.detail1).performClick();
		LeaveDetailActivity detail = Screens.start(shadowOf(list).getNextStartedActivity());
		// The detail screen fills its fields after an asynchronous load, so the test waits for the
		// reason field before reading the others.
		Screens.waitFor(() -> text(detail, R.id.remarks5).equals(reason));
		assertEquals("张三", text(detail, R.id.username));
		assertEquals("事假", text(detail, R.id.leavestyle));
		assertEquals("未审核", text(detail, R.id.status));
		assertEquals("3", text(detail, R.id.leavedays));
		// no audit right: no audit panel
		assertEquals(View.GONE, detail.findViewById(R.id.layout3).getVisibility());
		// Read straight from the stub's table: the screen sent the picked time as "9:30" and the
		// type title as the code "qj".
		Map<String, Object> stored = record(reason);
		assertEquals("9:30", stored.get("start_time"));
		assertEquals("qj", stored.get("type"));
	}

	@Test
	public void editChangesTypeAndReasonOfOwnLeave() throws Exception {
		CameraActivity home = Screens.home("zhangsan", "123456");
		String reason = apply(home, "事假");
		LeaveListActivity list = (LeaveListActivity) Screens.open(home, "LeaveList");
		row(list, reason).findViewById(R.id.change).performClick();
		UpdateLeaveActivity edit = Screens.start(shadowOf(list).getNextStartedActivity());
		Screens.waitFor(() -> text(edit, R.id.remarks2).equals(reason));
		assertEquals("2030/03/02", text(edit, R.id.startdate));
		assertEquals("事假", text(edit, R.id.styletext));
		assertEquals("3", text(edit, R.id.leavedays));

		// Picking a type goes through the type list screen, which must finish after the choice
		// (checked in pickType).
		pickType(edit, "病假");
		assertEquals("病假", text(edit, R.id.styletext));
		pickDate(edit, R.id.enddate, 2030, 3, 5);
		// Moving the end date to the 5th gives 2nd through 5th inclusive, so the day count becomes
		// 4.
		assertEquals("4", text(edit, R.id.leavedays));
		((TextView) edit.findViewById(R.id.remarks2)).setText(reason + " 改");
		submit(edit, "修改成功");
		assertTrue(edit.isFinishing());
		Map<String, Object> stored = record(reason + " 改");
		// The stored record carries the chosen type as a numeric category_id, which is 2 for the
		// type picked above.
		assertEquals(2, ((Number) stored.get("category_id")).intValue());
		assertEquals("2030/03/05", stored.get("end_date"));
	}

	@Test
	public void auditorApprovesAndTheListShowsItPassed() throws Exception {
		// The leave is applied for by an ordinary user and then audited from the admin account.
		String reason = apply(Screens.home("zhangsan", "123456"), "年假");
		CameraActivity admin = Screens.home("admin", "123456");
		LeaveListActivity list = (LeaveListActivity) Screens.open(admin, "LeaveList");
		View row = row(list, reason);
		// someone else's record: no edit or delete for the auditor
		assertFalse(row.findViewById(R.id.change).hasOnClickListeners());
		row.findViewById(R.id.detail1).performClick();
		LeaveDetailActivity detail = Screens.start(shadowOf(list).getNextStartedActivity());
		Screens.waitFor(() -> text(detail, R.id.remarks5).equals(reason));
		// The audit panel is shown here, unlike for the applicant in the first test.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout3).getVisibility());
		((TextView) detail.findViewById(R.id.newremarks)).setText("同意");
		detail.findViewById(R.id.okbutton).performClick();
		// Approval is asynchronous; the toast confirms the stub accepted it before the screen is
		// checked for finishing.
		Screens.waitFor(() -> "审核通过".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(detail.isFinishing());

		// A fresh list shows the new audit state on the row, and the reopened detail shows the
		// auditor's name and remark with the audit panel hidden again.
		list = (LeaveListActivity) Screens.open(admin, "LeaveList");
		row = row(list, reason);
		assertEquals("已通过", text(row, R.id.reviewtext));
		row.findViewById(R.id.detail1).performClick();
		LeaveDetailActivity again = Screens.start(shadowOf(list).getNextStartedActivity());
		Screens.waitFor(() -> text(again, R.id.status).equals("通过"));
		assertEquals("管理员", text(again, R.id.audit_name));
		assertEquals("同意", text(again, R.id.audit_remarks));
		assertEquals(View.GONE, again.findViewById(R.id.layout3).getVisibility());
	}

	@Test
	public void ownerDeletesAnUnauditedLeave() throws Exception {
		CameraActivity home = Screens.home("zhangsan", "123456");
		String reason = apply(home, "调休");
		LeaveListActivity list = (LeaveListActivity) Screens.open(home, "LeaveList");
		row(list, reason).findViewById(R.id.delete).performClick();
		// Deleting asks for confirmation first, so nothing is removed until the dialog's positive
		// button is pressed.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(record(reason));
		// the list reloads without it
		Screens.settle();
		// Positions 1 to getCount() - 2 hold records; the first and last positions are skipped as
		// the list's header and footer, as everywhere in this class.
		ListView lv = list.findViewById(R.id.leave);
		for (int p = 1; p < lv.getCount() - 1; p++) {
			assertFalse(reason.equals(((LeaveModel) lv.getItemAtPosition(p)).getRemarks()));
		}
	}

	@Test
	public void aReturnedLeaveShowsAsReturnedAndItsOwnerDeletesIt() throws Exception {
		CameraActivity home = Screens.home("zhangsan", "123456");
		String reason = apply(home, "病假");
		LeaveListActivity list = (LeaveListActivity) Screens.open(Screens.home("admin", "123456"), "LeaveList");
		row(list, reason).findViewById(R.id.detail1).performClick();
		LeaveDetailActivity detail = Screens.start(shadowOf(list).getNextStartedActivity());
		Screens.waitFor(() -> text(detail, R.id.remarks5).equals(reason));
		detail.findViewById(R.id.cancelbutton).performClick();
		// The reject button is pressed without entering a remark, and its toast confirms the
		// return.
		Screens.waitFor(() -> "已驳回".equals(ShadowToast.getTextOfLatestToast()));

		list = (LeaveListActivity) Screens.open(home, "LeaveList");
		View row = row(list, reason);
		// The owner's list shows the returned state, and the delete button is still offered for
		// such a record.
		assertEquals("被打回", text(row, R.id.reviewtext));
		row.findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(record(reason));
	}

	@Test
	public void theApplicationScreenChecksItsFieldsBeforeSending() throws Exception {
		LeaveListActivity list = (LeaveListActivity) Screens.open(Screens.home("lisi", "123456"), "LeaveList");
		list.findViewById(R.id.addleavelist).performClick();
		LeaveApplicationActivity form = Screens.start(shadowOf(list).getNextStartedActivity());
		// Each submit triggers the first check that still fails, in order: dates, date order,
		// reason, type.
		form.findViewById(R.id.submit).performClick();
		assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());

		pickDate(form, R.id.startdate, 2030, 3, 4);
		// The end date is earlier than the start date, so the date-order check fires.
		pickDate(form, R.id.enddate, 2030, 3, 2);
		form.findViewById(R.id.submit).performClick();
		assertEquals("结束日期不能开始日期之前，请重新选择日期", ShadowToast.getTextOfLatestToast());

		// A later end date passes the date checks, and the times are filled so that only the
		// reason and type remain missing.
		pickDate(form, R.id.enddate, 2030, 3, 6);
		pickTime(form, R.id.starttime, 9, 0);
		pickTime(form, R.id.endtime, 18, 0);
		form.findViewById(R.id.submit).performClick();
		assertEquals("请填写请假事由", ShadowToast.getTextOfLatestToast());
		((TextView) form.findViewById(R.id.remarks2)).setText("没有类型");
		form.findViewById(R.id.submit).performClick();
		assertEquals("请选择请假类型", ShadowToast.getTextOfLatestToast());
		// The stub gets time to receive any request; none may arrive, so no record has this reason
		// and the form stays open.
		Screens.settle();
		assertNull(record("没有类型"));
		assertFalse(form.isFinishing());
	}

	@Test
	public void theListShowsTenNewestAndLoadsOlderOnesOnDemand() throws Exception {
		CameraActivity home = Screens.home("wangwu", "123456");
		// Twelve records are posted straight to the stub, bypassing the form. Day numbers are not
		// zero padded, so the dates run "2031-01-1" to "2031-01-12".
		for (int i = 1; i <= 12; i++) {
			post(home, "leave", "startdate", "2031-01-" + i, "starttime", "9:00", "enddate", "2031-01-" + i,
					"endtime", "18:00", "categoryid", 1, "remarks", "第" + i + "条");
		}
		LeaveListActivity list = (LeaveListActivity) Screens.open(home, "LeaveList");
		ListView lv = list.findViewById(R.id.leave);
		// A count of 12 means one page of 10 records plus the header and footer positions.
		Screens.waitFor(() -> lv.getAdapter() != null && lv.getCount() == 12);
		// Newest first: position 1 holds record 12 and position 10 holds record 3, the tenth
		// newest.
		assertEquals("第12条", ((LeaveModel) lv.getItemAtPosition(1)).getRemarks());
		assertEquals("第3条", ((LeaveModel) lv.getItemAtPosition(10)).getRemarks());
		((com.sollero.dldemo.view.XListView) lv).startLoadMore();
		// Robolectric's main-looper clock is moved forward two seconds so that work loading more
		// has posted with a delay can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Fourteen positions are the 12 records plus header and footer; record 1, the oldest,
		// lands at position 12.
		Screens.waitFor(() -> lv.getCount() == 14);
		assertEquals("第1条", ((LeaveModel) lv.getItemAtPosition(12)).getRemarks());
	}

	@Test
	public void theChosenRowKeepsItsButtonsWhenBoundAgainAndItsRecordIsDeleted() throws Exception {
		CameraActivity home = Screens.home("lisi", "123456");
		// Both reasons carry a timestamp so they match only the records made by this test.
		String older = "较早" + System.nanoTime();
		String newer = "较新" + System.nanoTime();
		post(home, "leave", "startdate", "2031-02-01", "starttime", "9:00", "enddate", "2031-02-01",
				"endtime", "18:00", "categoryid", 1, "remarks", older);
		post(home, "leave", "startdate", "2031-02-02", "starttime", "9:00", "enddate", "2031-02-02",
				"endtime", "18:00", "categoryid", 1, "remarks", newer);
		LeaveListActivity list = (LeaveListActivity) Screens.open(home, "LeaveList");
		// row() taps the newer record, which opens its button panel.
		row(list, newer);
		// the rows are bound again, as scrolling or a reload does: the buttons stay on the chosen record
		ListView lv = list.findViewById(R.id.leave);
		View open = null;
		for (int p = 1; p < lv.getCount() - 1; p++) {
			// Each row is built anew with no view to reuse, as a rebind does; only the tapped
			// record's row may show its button panel.
			View row = lv.getAdapter().getView(p, null, lv);
			if (row.findViewById(R.id.layoutchoosen).getVisibility() == View.VISIBLE) {
				assertEquals(newer, remarks(lv, p));
				open = row;
			}
		}
		// If no row showed its panel, open is still null and this call throws, failing the test.
		open.findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(record(newer));
		assertNotNull(record(older));
	}

	@Test
	public void theListReloadsAfterADeleteAndOnReturnAndCopesWithoutTheNetwork() throws Exception {
		CameraActivity home = Screens.home("lisi", "123456");
		String tag = "分页" + System.nanoTime() + "-";
		for (int i = 1; i <= 12; i++) {
			post(home, "leave", "startdate", "2031-03-" + i, "starttime", "9:00", "enddate", "2031-03-" + i,
					"endtime", "18:00", "categoryid", 1, "remarks", tag + i);
		}
		// The list is started through the home screen's own open() so the intent carries that
		// screen's extras; a controller is kept so the test can pause and resume the activity
		// later.
		home.open(home.screens.indexOf(LeaveListActivity.class));
		ActivityController<LeaveListActivity> c = Robolectric.buildActivity(LeaveListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		LeaveListActivity list = c.get();
		ListView lv = list.findViewById(R.id.leave);
		Screens.waitFor(() -> lv.getAdapter() != null && lv.getCount() == 12);
		// Loading more is called directly on the activity, and the clock is advanced 2.1 seconds
		// so its delayed work runs.
		list.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Screens.waitFor(() -> lv.getCount() > 12);
		// back from another screen: the first page again, with the new record and nothing twice
		post(home, "leave", "startdate", "2031-04-01", "starttime", "9:00", "enddate", "2031-04-01",
				"endtime", "18:00", "categoryid", 1, "remarks", tag + "新");
		// Pausing and resuming stands in for coming back from another screen; the list must reload
		// the first page, putting the newest record at position 1.
		c.pause().resume();
		Screens.waitFor(() -> (tag + "新").equals(remarks(lv, 1)));
		// After the reload the list holds one page again (10 records plus header and footer) even
		// though 11 more are older, and no record appears twice.
		assertEquals(12, lv.getCount());
		assertOnce(lv);
		// a delete after loading more: the list holds each record once, without the deleted one
		list.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Screens.waitFor(() -> lv.getCount() > 12);
		// More is loaded first, so the delete happens while the list holds more than one page.
		row(list, tag + "新").findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		Screens.settle();
		// With the newest record gone, record 12 of this test is first again, and the reload
		// leaves no duplicates.
		assertEquals(tag + 12, remarks(lv, 1));
		assertOnce(lv);

		// without the network the loading dialogs close, and loading more later does not crash
		row(list, tag + 12).findViewById(R.id.detail1).performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		// The detail intent is taken while online, then the network is turned off before the
		// detail screen starts, so its load fails.
		Screens.network(false);
		Screens.start(detail);
		// A failed load must still close the loading dialog, both on the detail screen and on a
		// list opened offline.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		LeaveListActivity offline = (LeaveListActivity) Screens.open(home, "LeaveList");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Screens.network(true);
		// Loading more on the list that loaded nothing must not throw once the network is back.
		offline.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}

	@Test
	public void theEditKeepsUnsavedChangesWhenTheScreenComesBack() throws Exception {
		CameraActivity home = Screens.home("zhangsan", "123456");
		String reason = apply(home, "事假");
		LeaveListActivity list = (LeaveListActivity) Screens.open(home, "LeaveList");
		row(list, reason).findViewById(R.id.change).performClick();
		ActivityController<UpdateLeaveActivity> c = Robolectric.buildActivity(UpdateLeaveActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		UpdateLeaveActivity edit = c.get();
		Screens.waitFor(() -> text(edit, R.id.remarks2).equals(reason));
		((TextView) edit.findViewById(R.id.remarks2)).setText(reason + " 未存");
		// A full stop and restart cycle; the edited reason must survive it and any reload it
		// causes.
		c.pause().stop().restart().start().resume();
		Screens.settle();
		assertEquals(reason + " 未存", text(edit, R.id.remarks2));
	}

	@Test
	public void theSearchFormOpensItsPopup() throws Exception {
		Activity search = Screens.open(Screens.home("admin", "123456"), "SearchLeaveList");
		search.findViewById(R.id.search).performClick();
		// pw is read from the activity after the search button is clicked and must be a showing
		// popup whose content includes a leave-type entry.
		PopupWindow popup = ((SearchLeaveListActivity) search).pw;
		assertNotNull(popup);
		assertTrue(popup.isShowing());
		assertTrue(Screens.texts(popup.getContentView()).contains("请假"));
	}

	/** Applies through the list's application screen; returns the reason written. */
	private String apply(CameraActivity home, String type) throws Exception {
		// Same steps as the first test's application, returning the unique reason so later lookups
		// can find the record.
		LeaveListActivity list = (LeaveListActivity) Screens.open(home, "LeaveList");
		list.findViewById(R.id.addleavelist).performClick();
		LeaveApplicationActivity form = Screens.start(shadowOf(list).getNextStartedActivity());
		String reason = fill(form, type);
		submit(form, "提交成功");
		return reason;
	}

	/**
	 * Always fills the same period, 2030/03/02 9:30 to 2030/03/04 18:00, so callers can rely on a
	 * 3-day leave.
	 */
	private String fill(Activity form, String type) throws Exception {
		pickType(form, type);
		pickDate(form, R.id.startdate, 2030, 3, 2);
		pickDate(form, R.id.enddate, 2030, 3, 4);
		pickTime(form, R.id.starttime, 9, 30);
		pickTime(form, R.id.endtime, 18, 0);
		String reason = "请假事由" + (++count) + "-" + System.nanoTime();
		((TextView) form.findViewById(R.id.remarks2)).setText(reason);
		return reason;
	}

	private void submit(Activity form, String toast) throws Exception {
		form.findViewById(R.id.submit).performClick();
		// Both conditions are needed: the toast shows the stub accepted the request, and finishing
		// shows the screen closed after it.
		Screens.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && form.isFinishing());
	}

	/**
	 * Opens the type list from the form, waits for its adapter, then clicks every item whose title
	 * equals the one asked for.
	 */
	private void pickType(Activity form, String title) throws Exception {
		form.findViewById(R.id.stylebutton).performClick();
		LeaveStyleListViewActivity styles = Screens.start(shadowOf(form).getNextStartedActivity());
		ListView lv = styles.findViewById(R.id.noticestylelistview);
		Screens.waitFor(() -> lv.getAdapter() != null);
		for (int i = 0; i < lv.getCount(); i++) {
			if (title.equals(((LeaveStyleModel) lv.getItemAtPosition(i)).getTitle())) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
			}
		}
		// A matching click must close the type list; if no title matched, this assertion fails.
		assertTrue(styles.isFinishing());
	}

	/**
	 * Opens the field's date dialog by touch, sets the picker and confirms. The picker takes a
	 * zero-based month, so March is passed as 3 - 1 = 2.
	 */
	private void pickDate(Activity form, int field, int year, int month, int day) {
		touch(form, field);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.myDatePicker)).updateDate(year, month - 1, day);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the confirm handler write the date into the field before
		// the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Same steps as pickDate, with hour and minute set separately on the dialog's time picker.
	 */
	private void pickTime(Activity form, int field, int hour, int minute) {
		touch(form, field);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.myTimePicker);
		picker.setHour(hour);
		picker.setMinute(minute);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The date and time fields are opened with a touch-down event rather than performClick, and
	 * the looper is run so the dialog is shown before the caller looks for it.
	 */
	private void touch(Activity form, int field) {
		// A single ACTION_DOWN at (0, 0) with zero times and no meta state.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
		form.findViewById(field).dispatchTouchEvent(down);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the list to hold the record with this reason; opens its row's buttons, as a tap on the row does. */
	private View row(LeaveListActivity list, String reason) throws Exception {
		ListView lv = list.findViewById(R.id.leave);
		// A one-element array lets the polling lambda hand back the found position.
		int[] at = {-1};
		Screens.waitFor(() -> {
			// The adapter is checked inside the loop condition because the list may not have one
			// yet while the load is still running.
			for (int p = 1; lv.getAdapter() != null && p < lv.getCount() - 1; p++) {
				if (reason.equals(((LeaveModel) lv.getItemAtPosition(p)).getRemarks())) {
					at[0] = p;
					return true;
				}
			}
			return false;
		});
		View row = lv.getAdapter().getView(at[0], null, lv);
		// The item id passed is the position minus one, the record's index once the header
		// position is skipped.
		lv.performItemClick(row, at[0], at[0] - 1);
		// The row built here must show the panel with the edit, delete and detail buttons before
		// it is returned.
		assertEquals(View.VISIBLE, row.findViewById(R.id.layoutchoosen).getVisibility());
		return row;
	}

	/**
	 * Returns the stored row whose remarks equal the reason, or null when none does, which the
	 * delete and validation tests rely on.
	 */
	private static Map<String, Object> record(String reason) throws Exception {
		// The stub's table is scanned while holding the stub's monitor.
		synchronized (Screens.stub()) {
			for (Map<String, Object> row : Screens.stub().table("attendance")) {
				if (reason.equals(row.get("remarks"))) {
					return row;
				}
			}
		}
		return null;
	}

	/**
	 * Casts the list item to LeaveModel; callers pass only positions that hold a record, not the
	 * header or footer.
	 */
	private static String remarks(ListView lv, int position) {
		return ((LeaveModel) lv.getItemAtPosition(position)).getRemarks();
	}

	/** Each record shows once in the list. */
	private static void assertOnce(ListView lv) {
		Set<Integer> ids = new HashSet<>();
		for (int p = 1; p < lv.getCount() - 1; p++) {
			// Set.add returns false for an id already seen, failing with that row's remarks as the
			// message.
			assertTrue(remarks(lv, p), ids.add(((LeaveModel) lv.getItemAtPosition(p)).getId()));
		}
	}
}
