/*
 * Drives the daily-report screens end to end under Robolectric, against the in-memory service
 * behind Screens.stub. Each test logs in through Screens.home, opens the report list from the home
 * menu and acts as a user would: tapping rows, menus, dialogs and date pickers. It then checks the
 * toasts, the adapter rows and the records in the stub's "reports" table. The list loads
 * asynchronously and swaps in a new adapter object on every reply, so helpers wait for
 * dailyworkadapter to change identity before reading rows. Tests that seed extra rows remove them
 * again in a finally block, so later tests start from the same table.
 */
package com.sollero.dldemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.example.diling_sollero.R;
import com.sollero.dldemo.dal.DailyWorkModel;
import com.sollero.stub.MobileService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DailyReportTest {

	/** Logs in and opens the report list from the home menu, keeping its controller. */
	private ActivityController<SearchDetailDailyWorkActivity> openList(String user) throws Exception {
		CameraActivity home = Screens.home(user, "123456");
		// The menu entry is found by its label, so a reordering of the home menu does not break
		// the test.
		home.open(home.names.indexOf("工作日报"));
		// The tap only records an intent in the shadow; the list screen is built from that intent,
		// which carries whatever the home screen put in it.
		Intent intent = shadowOf(home).getNextStartedActivity();
		ActivityController<SearchDetailDailyWorkActivity> c =
				Robolectric.buildActivity(SearchDetailDailyWorkActivity.class, intent).setup();
		// setup() returns before the first load's reply arrives, so rows can only be read once the
		// adapter exists.
		Screens.waitFor(() -> c.get().dailyworkadapter != null);
		return c;
	}

	/** Comes back to the list (as after a screen it started), which loads it again. */
	private void back(ActivityController<SearchDetailDailyWorkActivity> c) throws Exception {
		// A pause and resume makes the screen query again; the new reply replaces the adapter
		// object, so reference inequality with the old one marks the reload as done.
		final Object before = c.get().dailyworkadapter;
		c.pause().resume();
		Screens.waitFor(() -> c.get().dailyworkadapter != before);
	}

	/**
	 * Reads the wrapped adapter directly, so the header and footer rows of the list view are not
	 * counted.
	 */
	private List<DailyWorkModel> rows(SearchDetailDailyWorkActivity list) {
		List<DailyWorkModel> shown = new ArrayList<>();
		for (int i = 0; i < list.dailyworkadapter.getCount(); i++) {
			shown.add((DailyWorkModel) list.dailyworkadapter.getItem(i));
		}
		return shown;
	}

	/**
	 * Rows hold only ids, so each id is looked up in the stub to compare contents; the result is
	 * -1 when no shown row matches. rows() is rebuilt on every pass, which stays correct even if
	 * the adapter is swapped mid-loop.
	 */
	private int indexOf(SearchDetailDailyWorkActivity list, String content) {
		for (int i = 0; i < rows(list).size(); i++) {
			Map<String, Object> r = Screens.stub.find("reports", "id", rows(list).get(i).getId());
			if (r != null && content.equals(r.get("content"))) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the row of the report (the list's item click, as a person would), returning the row. */
	private View select(SearchDetailDailyWorkActivity list, int index) {
		// The row view comes from the adapter without a parent row, so it is a fresh view to click
		// on, not one attached to the list.
		View row = list.dailyworkadapter.getView(index, null, SearchDetailDailyWorkActivity.dailyworklistview);
		// Positions are one ahead of adapter indexes because the list view has a header row first;
		// index 0 is therefore clicked at position 1.
		SearchDetailDailyWorkActivity.dailyworklistview.performItemClick(row, index + 1, index + 1);
		return row;
	}

	/** Writes a report through the menu's add screen and comes back to the list. */
	private void add(ActivityController<SearchDetailDailyWorkActivity> c, String content) throws Exception {
		SearchDetailDailyWorkActivity list = c.get();
		// The add entry lives in a menu popup, so the menu must be opened before addworkcontent
		// exists on screen.
		list.findViewById(R.id.dailyworkmenu).performClick();
		list.addworkcontent.performClick();
		AddWorkContentActivity add = Screens.start(shadowOf(list).getNextStartedActivity());
		((EditText) add.findViewById(R.id.workcontent)).setText(content);
		add.findViewById(R.id.submit).performClick();
		// Submission replies asynchronously; the add screen finishes only on success, so waiting
		// for isFinishing orders the toast check after the reply.
		Screens.waitFor(add::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// Returning reloads the list, so the new report is present before the caller reads rows.
		back(c);
	}

	/**
	 * Generic so callers get the started screen back as the type they expect, for example detail
	 * or edit, without a cast.
	 */
	private <T extends android.app.Activity> T startFromRow(SearchDetailDailyWorkActivity list, View row, int id) throws Exception {
		row.findViewById(id).performClick();
		return Screens.start(shadowOf(list).getNextStartedActivity());
	}

	/** Picks a day in the date dialog that touching a date field opens. */
	private void pickDate(TextView field, int year, int month, int day) throws Exception {
		long t = SystemClock.uptimeMillis();
		// The date field opens its dialog on touch rather than click, so a single ACTION_DOWN at
		// (1,1) is dispatched.
		field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.myDatePicker)).updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the positive-button handler write the chosen date into the field before the caller
		// reads it.
		Screens.settle();
	}

	@Test
	public void addAReportSeeItInTheListAndOpenItsDetail() throws Exception {
		ActivityController<SearchDetailDailyWorkActivity> c = openList("admin");
		add(c, "巡检三号机房，更换两块硬盘。");
		SearchDetailDailyWorkActivity list = c.get();
		// Index 0 shows the new report is listed first, newest at the top.
		assertEquals(0, indexOf(list, "巡检三号机房，更换两块硬盘。"));
		String shown = Screens.texts(SearchDetailDailyWorkActivity.dailyworklistview);
		// The joined text starts with the header's label, and the row shows the author's name and
		// today's date on consecutive lines.
		assertTrue(shown.startsWith("下拉刷新") && shown.contains("管理员\n" + MobileService.today()));

		View row = select(list, 0);
		DailyWork_DetailActivity detail = startFromRow(list, row, R.id.detail);
		assertEquals("巡检三号机房，更换两块硬盘。", ((TextView) detail.findViewById(R.id.content)).getText().toString());
		assertEquals("管理员", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.date)).getText().toString().startsWith(MobileService.today()));
	}

	@Test
	public void editAReportFromItsRow() throws Exception {
		ActivityController<SearchDetailDailyWorkActivity> c = openList("admin");
		add(c, "上午开会。");
		SearchDetailDailyWorkActivity list = c.get();
		int i = indexOf(list, "上午开会。");
		int id = rows(list).get(i).getId();
		View row = select(list, i);
		// Selecting a row reveals its action bar (layoutchoosen), which holds the detail, change
		// and delete buttons used below.
		assertEquals(View.VISIBLE, row.findViewById(R.id.layoutchoosen).getVisibility());

		UpdateDailyWorkActivity edit = startFromRow(list, row, R.id.change);
		TextView content = (TextView) edit.findViewById(R.id.workcontent);
		// The edit screen loads the report asynchronously, so the field is empty until the reply
		// fills it in.
		Screens.waitFor(() -> content.getText().toString().equals("上午开会。"));
		content.setText("上午开会，下午走访客户。");
		edit.findViewById(R.id.submit).performClick();
		Screens.waitFor(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("上午开会，下午走访客户。", Screens.stub.find("reports", "id", id).get("content"));
		back(c);
		// An edit keeps the report at the same position after the reload.
		assertEquals(i, indexOf(c.get(), "上午开会，下午走访客户。"));
	}

	@Test
	public void deleteAReportAfterConfirming() throws Exception {
		ActivityController<SearchDetailDailyWorkActivity> c = openList("admin");
		add(c, "整理周报材料。");
		SearchDetailDailyWorkActivity list = c.get();
		int i = indexOf(list, "整理周报材料。");
		int id = rows(list).get(i).getId();
		View row = select(list, i);
		row.findViewById(R.id.delete).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定要删除么？", shadowOf(ask).getMessage().toString());
		final Object before = list.dailyworkadapter;
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both conditions are needed: the toast arrives before the list reloads, and reading rows
		// earlier would still show the deleted report.
		Screens.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && list.dailyworkadapter != before);
		assertNull(Screens.stub.find("reports", "content", "整理周报材料。"));
		assertTrue(rows(list).stream().noneMatch(r -> r.getId() == id));
	}

	@Test
	public void searchByDatesAndKeyword() throws Exception {
		SearchDetailDailyWorkActivity list = openList("admin").get();
		list.findViewById(R.id.dailyworkmenu).performClick();
		list.search.performClick();
		// The search form is a popup window (newpw) opened from the menu.
		assertTrue(list.newpw.isShowing());
		pickDate(list.begindatebutton, 2025, 3, 1);
		pickDate(list.enddatebutton, 2025, 3, 31);
		assertEquals("2025-03-01", list.begindatebutton.getText().toString());
		final Object before = list.dailyworkadapter;
		list.okbutton.performClick();
		Screens.waitFor(() -> list.dailyworkadapter != before);
		assertFalse(list.newpw.isShowing());
		String shown = Screens.texts(SearchDetailDailyWorkActivity.dailyworklistview);
		// The message argument prints the listed text when the check fails. Only seeded reports
		// dated inside 2025-03-01 to 2025-03-31 may appear.
		assertTrue(shown, shown.contains("李四\n2025-03-10 17:40:00") && shown.contains("张三\n2025-03-03 18:05:00"));
		assertEquals(2, rows(list).size());

		// the keyword narrows the same days to one author
		list.findViewById(R.id.dailyworkmenu).performClick();
		list.search.performClick();
		list.titleedittext.setText("李四");
		// The second search sets the date fields as text instead of using the dialog, so the query
		// depends on the fields' text alone.
		list.begindatebutton.setText("2025-03-01");
		list.enddatebutton.setText("2025-03-31");
		final Object before2 = list.dailyworkadapter;
		list.okbutton.performClick();
		Screens.waitFor(() -> list.dailyworkadapter != before2);
		assertEquals(1, rows(list).size());
		assertEquals("李四", rows(list).get(0).getUser_name());
	}

	@Test
	public void anEmptyReportIsRefusedByTheAddAndTheEditScreens() throws Exception {
		ActivityController<SearchDetailDailyWorkActivity> c = openList("admin");
		SearchDetailDailyWorkActivity list = c.get();
		// The table size before the attempt lets the test prove the refused submit stored nothing.
		int count = Screens.stub.table("reports").size();
		list.findViewById(R.id.dailyworkmenu).performClick();
		list.addworkcontent.performClick();
		AddWorkContentActivity add = Screens.start(shadowOf(list).getNextStartedActivity());
		add.findViewById(R.id.submit).performClick();
		Screens.settle();
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		// A refused submit leaves the screen open so the user can correct the input.
		assertFalse(add.isFinishing());
		assertEquals(count, Screens.stub.table("reports").size());

		add(c, "待清空的日报。");
		int i = indexOf(c.get(), "待清空的日报。");
		UpdateDailyWorkActivity edit = startFromRow(c.get(), select(c.get(), i), R.id.change);
		TextView content = (TextView) edit.findViewById(R.id.workcontent);
		// Waits for the loaded content before clearing it, otherwise the asynchronous load could
		// overwrite the empty text.
		Screens.waitFor(() -> content.getText().length() > 0);
		content.setText("");
		edit.findViewById(R.id.submit).performClick();
		Screens.settle();
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// The stored report keeps its old content after the refused edit.
		assertTrue(Screens.stub.find("reports", "content", "待清空的日报。") != null);
	}

	@Test
	public void anotherUsersReportCannotBeChangedOrDeleted() throws Exception {
		SearchDetailDailyWorkActivity list = openList("admin").get();
		// Works on a report already seeded in the stub that does not belong to the logged-in user.
		int i = indexOf(list, "培训新员工使用报修流程。");
		View row = select(list, i);
		// The change and delete labels of such a row carry a different fixed text color; both are
		// checked against the same value.
		assertEquals(0xFFB9B9B9, ((TextView) row.findViewById(R.id.changetext)).getCurrentTextColor());
		assertEquals(0xFFB9B9B9, ((TextView) row.findViewById(R.id.deletetext)).getCurrentTextColor());
		// Captured before the clicks, so an unchanged reference afterwards proves delete opened no
		// confirmation dialog.
		Object dialog = ShadowAlertDialog.getLatestDialog();
		row.findViewById(R.id.change).performClick();
		row.findViewById(R.id.delete).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
		assertTrue(dialog == ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void editOfAReportDeletedMeanwhileShowsTheServersRefusal() throws Exception {
		ActivityController<SearchDetailDailyWorkActivity> c = openList("admin");
		add(c, "稍后被删除的日报。");
		int i = indexOf(c.get(), "稍后被删除的日报。");
		UpdateDailyWorkActivity edit = startFromRow(c.get(), select(c.get(), i), R.id.change);
		TextView content = (TextView) edit.findViewById(R.id.workcontent);
		Screens.waitFor(() -> content.getText().length() > 0);
		// Holds the stub's lock while editing its table, the same lock the cleanup blocks take,
		// because the stub is shared with the screens' background calls.
		synchronized (Screens.stub) {
			Screens.stub.table("reports").remove(Screens.stub.find("reports", "content", "稍后被删除的日报。"));
		}
		content.setText("改过的内容。");
		edit.findViewById(R.id.submit).performClick();
		// The server refuses the update of a vanished record; the test waits for that reply's
		// toast, and the screen stays open.
		Screens.waitFor(() -> "记录不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
	}

	@Test
	public void theListComesInPagesOfTenAndLoadsMoreFromTheFooter() throws Exception {
		List<Map<String, Object>> table = Screens.stub().table("reports");
		List<Map<String, Object>> added = new ArrayList<>();
		try {
			// Tops the table up to 14 reports, one more than a page but fewer than two. Days cycle
			// 1 to 9 (n % 9 + 1), so every date string has a single-digit day after "2024-12-0".
			while (table.size() + added.size() < 14) {
				added.add(report(added, "分页用的日报", "2024-12-0" + (added.size() % 9 + 1) + " 18:00:00"));
			}
			// Added in one step after the loop, so report() can derive every id from the same
			// nextId value.
			table.addAll(added);
			int total = table.size();
			// Opened as wangwu, the author the seeded rows are given, so the extra reports are
			// listed.
			SearchDetailDailyWorkActivity list = openList("wangwu").get();
			assertEquals(10, rows(list).size());
			// The list view wraps the rows adapter with header and footer, so the wrapper's last
			// position is the "load more" footer.
			HeaderViewListAdapter a = (HeaderViewListAdapter) SearchDetailDailyWorkActivity.dailyworklistview.getAdapter();
			a.getView(a.getCount() - 1, null, SearchDetailDailyWorkActivity.dailyworklistview).performClick();
			// Advances the main looper's clock so the delayed load-more work runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// With 14 reports the list ends at 14 rows; with more than 20 stored, the second page
			// stops at 20.
			Screens.waitFor(() -> rows(list).size() == Math.min(total, 20));
			// newest first, no report twice
			assertEquals(rows(list).size(), rows(list).stream().mapToInt(DailyWorkModel::getId).distinct().count());
			// Row 9 is the last of page one and row 10 the first of page two, so descending ids
			// across the boundary show pages continue in newest-first order.
			assertTrue(rows(list).get(9).getId() > rows(list).get(10).getId());
		} finally {
			synchronized (Screens.stub) {
				// Removes exactly the seeded maps by equality, so reports written during the test
				// stay in the table.
				table.removeAll(added);
			}
		}
	}

	/** Runs a step and waits until the list shows a new reply. */
	private void reload(SearchDetailDailyWorkActivity list, Runnable step) throws Exception {
		final Object before = list.dailyworkadapter;
		step.run();
		Screens.waitFor(() -> list.dailyworkadapter != before);
	}

	private void loadMore(SearchDetailDailyWorkActivity list) throws Exception {
		reload(list, () -> {
			list.onLoadMore();
			// 2100 ms covers the load-more delay, the same as the 2-second idle in the footer test
			// plus a margin.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		});
	}

	private boolean allAbout(SearchDetailDailyWorkActivity list, String content) {
		// Each shown row is looked up in the stub; a row whose record is missing would fail on get
		// rather than return false.
		return rows(list).stream().allMatch(r -> content.equals(Screens.stub.find("reports", "id", r.getId()).get("content")));
	}

	@Test
	public void loadingMoreAfterAFailedFirstLoadKeepsTheScreen() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		// With the network off the first load fails and dailyworkadapter stays null.
		Screens.network(false);
		home.open(home.names.indexOf("工作日报"));
		SearchDetailDailyWorkActivity list = Robolectric.buildActivity(SearchDetailDailyWorkActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		Screens.network(true);
		// Load-more on a list that never loaded must not crash or close the screen; no adapter
		// swap is awaited because none may come.
		list.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Screens.settle();
		assertFalse(list.isFinishing());
	}

	@Test
	public void pagingSearchingAndComingBackShowEachReportOnce() throws Exception {
		List<Map<String, Object>> table = Screens.stub().table("reports");
		List<Map<String, Object>> added = new ArrayList<>();
		try {
			for (int i = 0; i < 22; i++) {
				// 22 reports dated 2024-12-10 to 2024-12-31 with ascending ids; even i gets
				// "例会记录", giving 11 of them, and odd i gets the other title.
				added.add(report(added, i % 2 == 0 ? "例会记录" : "分页用的日报", "2024-12-" + (10 + i) + " 18:00:00"));
			}
			table.addAll(added);
			ActivityController<SearchDetailDailyWorkActivity> c = openList("wangwu");
			SearchDetailDailyWorkActivity list = c.get();
			loadMore(list);
			// Two pages of ten reach 20 of the 22 added reports plus any existing ones.
			assertEquals(20, rows(list).size());
			back(c);
			// Coming back reloads from the first page, dropping the second page rather than
			// appending to it.
			assertEquals(10, rows(list).size());
			// The newest report, the last added with the highest id, heads the list; the row's int
			// id is widened to long to match the stored value.
			assertEquals(added.get(21).get("id"), (long) rows(list).get(0).getId());

			// a search after paging replaces the list; paging and coming back keep its keyword
			loadMore(list);
			list.findViewById(R.id.dailyworkmenu).performClick();
			list.search.performClick();
			list.titleedittext.setText("例会记录");
			reload(list, () -> list.okbutton.performClick());
			// The keyword search replaces the 20 paged rows with its own first page of 10.
			assertEquals(10, rows(list).size());
			assertTrue(allAbout(list, "例会记录"));
			loadMore(list);
			// The 11 matching reports fill one page of 10 and one more row.
			assertEquals(11, rows(list).size());
			assertTrue(allAbout(list, "例会记录"));
			back(c);
			// Coming back reloads the first page of the same search, so the keyword is still
			// applied.
			assertEquals(10, rows(list).size());
			assertTrue(allAbout(list, "例会记录"));
		} finally {
			synchronized (Screens.stub) {
				table.removeAll(added);
			}
		}
	}

	@Test
	public void anEditKeepsItsTextWhenTheUserComesBack() throws Exception {
		ActivityController<SearchDetailDailyWorkActivity> c = openList("admin");
		add(c, "下午整理合同。");
		SearchDetailDailyWorkActivity list = c.get();
		select(list, indexOf(list, "下午整理合同。")).findViewById(R.id.change).performClick();
		ActivityController<UpdateDailyWorkActivity> e = Robolectric.buildActivity(UpdateDailyWorkActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		TextView content = (TextView) e.get().findViewById(R.id.workcontent);
		Screens.waitFor(() -> content.getText().toString().equals("下午整理合同。"));
		content.setText("下午整理合同，已归档。");
		// Runs the full stop and restart cycle; the edit screen must not reload the report over
		// the text the user typed.
		e.pause().stop().restart().start().resume();
		Screens.settle();
		assertEquals("下午整理合同，已归档。", content.getText().toString());
	}

	@Test
	public void deletingAfterLoadingMoreShowsEachReportOnce() throws Exception {
		List<Map<String, Object>> table = Screens.stub().table("reports");
		List<Map<String, Object>> added = new ArrayList<>();
		try {
			for (int i = 0; i < 22; i++) {
				// Each report gets its own content, so any row shown twice would be caught by the
				// distinct-id count below.
				added.add(report(added, "待删的日报" + i, "2024-12-" + (10 + i) + " 18:00:00"));
			}
			table.addAll(added);
			SearchDetailDailyWorkActivity list = openList("wangwu").get();
			loadMore(list);
			assertEquals(20, rows(list).size());
			int id = rows(list).get(0).getId();
			// Row 0 is the newest report, at the top of the first page.
			select(list, 0).findViewById(R.id.delete).performClick();
			AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			reload(list, () -> ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
			assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
			// as many as were shown, from the newest, each once
			assertEquals(20, rows(list).size());
			assertEquals(20, rows(list).stream().mapToInt(DailyWorkModel::getId).distinct().count());
			assertTrue(rows(list).stream().noneMatch(r -> r.getId() == id));
		} finally {
			synchronized (Screens.stub) {
				table.removeAll(added);
			}
		}
	}

	@Test
	public void aReportDeletedMeanwhileOpensNoDetailOrEdit() throws Exception {
		ActivityController<SearchDetailDailyWorkActivity> c = openList("admin");
		add(c, "别处已删除的日报。");
		SearchDetailDailyWorkActivity list = c.get();
		View row = select(list, indexOf(list, "别处已删除的日报。"));
		// Deletes the record behind an already listed row, as another device would.
		synchronized (Screens.stub) {
			Screens.stub.table("reports").remove(Screens.stub.find("reports", "content", "别处已删除的日报。"));
		}
		DailyWork_DetailActivity detail = startFromRow(list, row, R.id.detail);
		Screens.settle();
		// The detail screen reports that nothing was found and stays open instead of closing.
		assertEquals("没有数据...", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
		UpdateDailyWorkActivity edit = startFromRow(list, row, R.id.change);
		Screens.settle();
		// The edit screen opens with an empty field instead of failing.
		assertEquals("", ((TextView) edit.findViewById(R.id.workcontent)).getText().toString());
		assertFalse(edit.isFinishing());
	}

	/** A report of wangwu's to put straight into the stub's table, after the ones already added. */
	private static Map<String, Object> report(List<Map<String, Object>> added, String content, String addTime) {
		Map<String, Object> r = new LinkedHashMap<>();
		// The new rows join the table only after the seeding loop, so nextId returns the same
		// value each time; adding added.size() gives each row a distinct id one higher than the
		// last.
		r.put("id", Screens.stub.nextId("reports") + added.size());
		// Every seeded report belongs to the same user id, the one wangwu logs in as in the paging
		// tests.
		r.put("user_id", 4);
		r.put("title", "工作日报");
		r.put("content", content);
		r.put("add_time", addTime);
		return r;
	}
}
