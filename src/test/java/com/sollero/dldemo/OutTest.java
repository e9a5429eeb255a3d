/*
 * Exercises the go-out record screens: applying, the list, the detail with its audit panel,
 * editing, deleting and the search popup, all under Robolectric. Records are mostly created
 * through Screens.post with the goout action as the logged-in user, then found in the stub's
 * attendance table by type wc and remarks. Rows of the XListView are reached by list position,
 * where 0 is the header; select builds a row with getView and clicks it to open its action bar,
 * and rowIntent captures the intent a row action starts. Tests that need to tell their records
 * apart from others in the table add System.nanoTime to the remarks.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.example.diling_sollero.R;
import com.sollero.dldemo.dal.OutModel;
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
public class OutTest {

	@Test
	public void applyToGoOutThenTheListShowsIt() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		OutListActivity list = (OutListActivity) Screens.open(home, "OutList");
		list.findViewById(R.id.addoutlist).performClick();
		OutApplicationActivity apply = Screens.start(shadowOf(list).getNextStartedActivity());
		// Each picker is confirmed with its default value, so the date stored is today's.
		pick(apply.findViewById(R.id.dateview));
		pick(apply.findViewById(R.id.begintime));
		pick(apply.findViewById(R.id.endtime));
		((EditText) apply.findViewById(R.id.content)).setText("拜访客户 apply");
		assertEquals("申请成功", clickForToast(apply, R.id.submit));
		assertTrue(apply.isFinishing());

		Map<String, Object> row = row("拜访客户 apply");
		assertEquals(LocalDate.now().toString(), row.get("start_date"));
		// The stored start time must be the one the begin-time field shows.
		assertEquals(text(apply, R.id.begintime), row.get("start_time"));
		String shown = Screens.texts(Screens.open(home, "OutList").getWindow().getDecorView());
		// The list row shows user name, status, a label and the start time in this order.
		assertTrue(shown, shown.contains("管理员\n未审核\n时间：\n" + row.get("start_time")));
	}

	@Test
	public void theDetailShowsTheRecordAndTheAuditPanelToAnAuditor() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		create(home, "2025-03-10", "detail trip");
		// Position 1 is the newest record, the one just created.
		OutDetailActivity detail = (OutDetailActivity) fromRow(home, R.id.detail);
		assertEquals("管理员", text(detail, R.id.username));
		// The stored date 2025-03-10 is shown with slashes.
		assertEquals("2025/03/10", text(detail, R.id.start_date));
		assertEquals("9:00", text(detail, R.id.start_time));
		assertEquals("detail trip", text(detail, R.id.remarks));
		assertEquals("未审核", text(detail, R.id.status));
		// An admin viewing an unaudited record sees layout3, the audit panel, with layout10 gone.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout3).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.layout10).getVisibility());
	}

	@Test
	public void editTheRecordFromItsRow() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		create(home, "2025-03-11", "edit before");
		UpdateOutActivity update = (UpdateOutActivity) fromRow(home, R.id.change);
		assertEquals("2025/03/11", text(update, R.id.dateview));
		assertEquals("edit before", text(update, R.id.content));
		((EditText) update.findViewById(R.id.content)).setText("edit after");
		assertEquals("修改成功", clickForToast(update, R.id.submit));
		assertTrue(update.isFinishing());
		Map<String, Object> row = row("edit after");
		assertEquals("2025-03-11", row.get("start_date"));
		// Only the content changed, so the end time stays the 11:30 that create stores.
		assertEquals("11:30", row.get("end_time"));
	}

	@Test
	public void anAuditorApprovesOneRecordAndRejectsAnother() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		create(home, "2025-03-12", "to reject");
		// Created last, this record is newest and sits at position 1; the other one moves to
		// position 2.
		create(home, "2025-03-12", "to approve");
		OutDetailActivity detail = (OutDetailActivity) fromRow(home, R.id.detail);
		((EditText) detail.findViewById(R.id.newremarks)).setText("同意");
		assertEquals("审核通过", clickForToast(detail, R.id.okbutton));
		assertTrue(detail.isFinishing());
		// Approval stores status 1 and the auditor's remark; rejection below stores status 2.
		assertEquals(1, row("to approve").get("status"));
		assertEquals("同意", row("to approve").get("audit_remarks"));

		OutListActivity list = (OutListActivity) Screens.open(home, "OutList");
		assertTrue(Screens.texts(list.getWindow().getDecorView()).contains("已通过"));
		detail = Screens.start(rowIntent(list, 2, R.id.detail));
		assertEquals("已驳回", clickForToast(detail, R.id.cancelbutton));
		assertEquals(2, row("to reject").get("status"));
		// The list is opened again so the row reflects the rejection before its detail is read.
		detail = Screens.start(rowIntent((OutListActivity) Screens.open(home, "OutList"), 2, R.id.detail));
		assertEquals("退回", text(detail, R.id.status));
		assertEquals("管理员", text(detail, R.id.audit_name));
	}

	@Test
	public void deleteTheRecordFromItsRow() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		create(home, "2025-03-13", "to delete");
		OutListActivity list = (OutListActivity) Screens.open(home, "OutList");
		View row = select(list, 1);
		row.findViewById(R.id.delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		int toasts = ShadowToast.shownToastCount();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(row("to delete"));
	}

	@Test
	public void anEmptyFieldShowsTheScreensMessageAndSendsNothing() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		OutListActivity list = (OutListActivity) Screens.open(home, "OutList");
		list.findViewById(R.id.addoutlist).performClick();
		OutApplicationActivity apply = Screens.start(shadowOf(list).getNextStartedActivity());
		// The table size before submitting proves no refused submit reached the server.
		int before = Screens.stub().table("attendance").size();
		apply.findViewById(R.id.submit).performClick();
		// With everything empty the date is checked first; once dates and times are picked the
		// content is.
		assertEquals("请填写外出日期", ShadowToast.getTextOfLatestToast());
		pick(apply.findViewById(R.id.dateview));
		pick(apply.findViewById(R.id.begintime));
		pick(apply.findViewById(R.id.endtime));
		apply.findViewById(R.id.submit).performClick();
		assertEquals("请填写外出事由", ShadowToast.getTextOfLatestToast());
		assertFalse(apply.isFinishing());
		assertEquals(before, Screens.stub().table("attendance").size());
	}

	@Test
	public void theSearchFormOpensItsPopup() throws Exception {
		SearchOutListActivity search = (SearchOutListActivity) Screens.open(Screens.home("admin", "123456"),
				"SearchOutList");
		search.findViewById(R.id.search).performClick();
		assertTrue(search.pw.isShowing());
	}

	@Test
	public void aUserWithoutTheAuditRightSeesOnlyHisOwnAndNoAuditPanel() throws Exception {
		// admin's record must not appear for zhangsan, who lacks the audit right.
		create(Screens.home("admin", "123456"), "2025-03-14", "admin only");
		CameraActivity home = Screens.home("zhangsan", "123456");
		create(home, "2025-03-14", "zhangsan own");
		OutListActivity list = (OutListActivity) Screens.open(home, "OutList");
		String shown = Screens.texts(list.getWindow().getDecorView());
		assertTrue(shown.contains("张三"));
		assertFalse(shown.contains("管理员"));
		OutDetailActivity detail = Screens.start(rowIntent(list, 1, R.id.detail));
		assertEquals("zhangsan own", text(detail, R.id.remarks));
		assertEquals(View.GONE, detail.findViewById(R.id.layout3).getVisibility());
	}

	@Test
	public void auditingARecordAuditedMeanwhileShowsTheRefusalAndStays() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		create(home, "2025-03-15", "audited twice");
		OutDetailActivity detail = (OutDetailActivity) fromRow(home, R.id.detail);
		// The record is audited on the server while the detail is open, so the detail's own
		// approval is refused.
		post(home, "update_audit", "id", row("audited twice").get("id"), "status", 2, "remarks", "");
		assertEquals("该记录已审核", clickForToast(detail, R.id.okbutton));
		assertFalse(detail.isFinishing());
	}

	@Test
	public void loadingMoreAsksForTheRecordsOlderThanTheLastShown() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		for (int i = 1; i <= 12; i++) {
			// All on one date, so order follows creation: page 12 is newest and first.
			create(home, "2025-04-01", "page " + i);
		}
		OutListActivity list = (OutListActivity) Screens.open(home, "OutList");
		assertEquals(10, list.outadapter.getCount());
		assertEquals("page 12", remarks(list, 0));
		list.onLoadMore();
		// Two seconds of looper time let the delayed load start; the reply is then awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Screens.waitFor(() -> list.outadapter.getCount() > 10);
		// The second page continues after page 3, the last one shown: adapter indexes 10 and 11
		// hold page 2 and page 1.
		assertEquals("page 2", remarks(list, 10));
		assertEquals("page 1", remarks(list, 11));
	}

	@Test
	public void theChosenRowKeepsItsButtonsWhenBoundAgainAndItsRecordIsDeleted() throws Exception {
		CameraActivity home = Screens.home("lisi", "123456");
		// nanoTime makes the remarks unique, so row() matches only this test's records.
		String older = "older " + System.nanoTime();
		String newer = "newer " + System.nanoTime();
		create(home, "2025-05-01", older);
		create(home, "2025-05-02", newer);
		OutListActivity list = (OutListActivity) Screens.open(home, "OutList");
		select(list, 1);
		// the rows are bound again, as scrolling or a reload does: the buttons stay on the chosen record
		XListView view = (XListView) list.findViewById(R.id.outlist);
		View open = null;
		// Positions 1 to count - 2 skip the header and the footer; adapter index = position - 1,
		// hence p - 1.
		for (int p = 1; p < view.getCount() - 1; p++) {
			View row = view.getAdapter().getView(p, null, view);
			if (row.findViewById(R.id.layoutchoosen).getVisibility() == View.VISIBLE) {
				assertEquals(newer, remarks(list, p - 1));
				open = row;
			}
		}
		open.findViewById(R.id.delete).performClick();
		confirm();
		assertNull(row(newer));
		assertNotNull(row(older));
	}

	@Test
	public void theListReloadsAfterADeleteAndOnReturnAndCopesWithFailures() throws Exception {
		CameraActivity home = Screens.home("lisi", "123456");
		String tag = "page " + System.nanoTime() + " ";
		for (int i = 1; i <= 12; i++) {
			create(home, "2025-06-01", tag + i);
		}
		home.open(home.screens.indexOf(OutListActivity.class));
		ActivityController<OutListActivity> c = Robolectric.buildActivity(OutListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		OutListActivity list = c.get();
		Screens.waitFor(() -> list.outadapter != null && list.outadapter.getCount() == 10);
		// a failed page: the footer stops on the next try
		Screens.serverDown(() -> {
			list.onLoadMore();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			Screens.settle();
			return null;
		});
		XListView view = (XListView) list.findViewById(R.id.outlist);
		view.startLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Screens.settle();
		assertEquals(list.getString(R.string.xlistview_footer_hint_normal),
				text(list, R.id.xlistview_footer_hint_textview));
		list.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Screens.settle();
		list.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// A refresh followed by loading more must succeed after the failure.
		Screens.waitFor(() -> list.outadapter.getCount() > 10);
		// back from another screen: the first page again, with the new record and nothing twice
		create(home, "2025-06-02", tag + "new");
		c.pause().resume();
		Screens.waitFor(() -> (tag + "new").equals(remarks(list, 0)));
		assertEquals(10, list.outadapter.getCount());
		assertOnce(list);
		// a delete after loading more: each record once, without the deleted one
		list.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Screens.waitFor(() -> list.outadapter.getCount() > 10);
		select(list, 1).findViewById(R.id.delete).performClick();
		confirm();
		Screens.settle();
		// The newest record was deleted, so tag + 12 is first again, and the reload shows each
		// record once.
		assertEquals(tag + 12, remarks(list, 0));
		assertOnce(list);

		// without the network the loading dialogs close, and loading more later does not crash
		View row = select(list, 1);
		row.findViewById(R.id.detail).performClick();
		// Both intents are captured while online; the screens are then started offline.
		Intent detail = shadowOf(list).getNextStartedActivity();
		row.findViewById(R.id.change).performClick();
		Intent edit = shadowOf(list).getNextStartedActivity();
		Screens.network(false);
		Screens.start(detail);
		// Opened offline, the detail, the edit form and the list each close their loading dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Screens.start(edit);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		OutListActivity offline = (OutListActivity) Screens.open(home, "OutList");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Screens.network(true);
		// Loading more on a list that opened offline must not crash; the step has no assertion of
		// its own.
		offline.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}

	@Test
	public void theEditKeepsUnsavedChangesWhenTheScreenComesBack() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		create(home, "2025-03-16", "kept edit");
		ActivityController<UpdateOutActivity> c = Robolectric.buildActivity(UpdateOutActivity.class,
				rowIntent((OutListActivity) Screens.open(home, "OutList"), 1, R.id.change)).setup();
		UpdateOutActivity update = c.get();
		Screens.waitFor(() -> text(update, R.id.content).equals("kept edit"));
		((EditText) update.findViewById(R.id.content)).setText("kept edit 未存");
		// A full pause, stop, restart, start, resume cycle must keep the unsaved text.
		c.pause().stop().restart().start().resume();
		Screens.settle();
		assertEquals("kept edit 未存", text(update, R.id.content));
	}

	/** Touches a date or time field and confirms its picker dialog. */
	private static void pick(View field) {
		// Accepts whatever value the picker opens with; for the date picker that is today.
		long t = SystemClock.uptimeMillis();
		field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Applies through the server as the logged-in user, as the application screen does. */
	private static void create(CameraActivity home, String date, String remarks) throws Exception {
		// Every record spans 9:00 to 11:30; only date and remarks vary.
		post(home, "goout", "startdate", date, "starttime", "9:00", "endtime", "11:30", "remarks", remarks);
	}

	private static String remarks(OutListActivity list, int index) {
		// index is an adapter index, so 0 is the first record, not the header.
		return ((OutModel) list.outadapter.getItem(index)).getRemarks();
	}

	/** The stored record of this kind with that reason. */
	private static Map<String, Object> row(String remarks) throws Exception {
		for (Map<String, Object> r : Screens.stub().table("attendance")) {
			// Type wc separates go-out records from other kinds in the shared attendance table,
			// such as the jb overtime records.
			if ("wc".equals(r.get("type")) && remarks.equals(r.get("remarks"))) {
				return r;
			}
		}
		return null;
	}

	/** Clicks the list row at a list position (0 is the header): its action bar opens. */
	private static View select(OutListActivity list, int position) {
		XListView view = (XListView) list.findViewById(R.id.outlist);
		// A fresh row view (no convertView) is built and passed to the click, so the assertion
		// reads the very view the click changed.
		View row = view.getAdapter().getView(position, null, view);
		view.performItemClick(row, position, position);
		assertEquals(View.VISIBLE, row.findViewById(R.id.layoutchoosen).getVisibility());
		return row;
	}

	private static Intent rowIntent(OutListActivity list, int position, int action) {
		select(list, position).findViewById(action).performClick();
		// The action's click starts an activity; its intent is returned unstarted for the caller
		// to build.
		return shadowOf(list).getNextStartedActivity();
	}

	/** Opens the list and, on the newest row, the screen behind one of its actions. */
	private static Activity fromRow(CameraActivity home, int action) throws Exception {
		return Screens.start(rowIntent((OutListActivity) Screens.open(home, "OutList"), 1, action));
	}

	/** Each record shows once in the list. */
	private static void assertOnce(OutListActivity list) {
		// HashSet.add returns false on a repeated id, failing with the remarks of that row.
		Set<Integer> ids = new HashSet<>();
		for (int i = 0; i < list.outadapter.getCount(); i++) {
			assertTrue(remarks(list, i), ids.add(((OutModel) list.outadapter.getItem(i)).getId()));
		}
	}

	/** Confirms the delete dialog and waits for the answer's toast. */
	private static void confirm() throws Exception {
		// Counts toasts first, so the wait ends only on the reply to this delete.
		int toasts = ShadowToast.shownToastCount();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}
}
