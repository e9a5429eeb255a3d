/*
 * Exercises the notice list, its search popup and type picker, and the feedback list, apply and
 * detail screens under Robolectric, against server data held in Screens.stub. Each test logs in
 * with Screens.home, opens a home-menu entry, acts on views and waits with Screens.waitFor for the
 * asynchronous reply before asserting. Paging and refresh steps run the main looper past the
 * list's delay with afterDelay, since the list loads again only after it.
 * NoticeStyleListViewActivity.selectedTypeId is static, so it outlives a test; every notice test
 * resets it to 0 before opening the list. Tests that add notices to the stub's table take them out
 * again in a finally block.
 */
package com.sollero.dldemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.ListView;
import android.widget.TextView;

import com.example.diling_sollero.R;
import com.sollero.dldemo.view.XListView;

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
public class NoticeTest {

	/**
	 * Logs in as admin, opens the Notice entry and returns only once the first page has data rows,
	 * so callers never see an empty list that is still loading.
	 */
	private static NoticeActivity notices() throws Exception {
		NoticeStyleListViewActivity.selectedTypeId = 0; // no type picked yet, as on a fresh start
		final NoticeActivity notice = (NoticeActivity) Screens.open(Screens.home("admin", "123456"), "Notice");
		// rows gives 0 both while no adapter is set and while the adapter holds only header and
		// footer, so this waits for real notice rows.
		Screens.waitFor(() -> rows(notice.findViewById(R.id.noticelist)) > 0);
		return notice;
	}

	/** Rows of an XListView, without its header and footer. */
	private static int rows(View list) {
		ListView l = (ListView) list;
		// The adapter count includes one header and one footer: a page of 10 notices gives a count
		// of 12, and 12 - 2 = 10.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - 2;
	}

	/** Opens the search popup of the notice list; returns its view. */
	private static View searchPopup(NoticeActivity notice) {
		notice.findViewById(R.id.search).performClick();
		assertTrue(notice.pw.isShowing());
		return notice.pw.getContentView();
	}

	private static void runSearch(final NoticeActivity notice, View popup, String expectedFirst) throws Exception {
		popup.findViewById(R.id.okbutton).performClick();
		// Pressing OK must close the popup before the new list is awaited.
		assertFalse(notice.pw.isShowing());
		Screens.waitFor(() -> Screens.texts(notice.findViewById(R.id.noticelist)).contains(expectedFirst));
	}

	/** Runs the main looper past the list's 2 s delay before it loads again. */
	private static void afterDelay() {
		// 2100 ms leaves 100 ms beyond the 2000 ms delay, so the posted load has run by the time
		// idleFor returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}

	@Test
	public void listsTheNewestNoticesAndOpensOne() throws Exception {
		NoticeActivity notice = notices();
		ListView list = (ListView) notice.findViewById(R.id.noticelist);
		// The first page holds exactly 10 notices; the older one checked below falls on a later
		// page.
		assertEquals(10, rows(list));
		String texts = Screens.texts(list);
		// indexOf order shows the list runs newest first.
		assertTrue(texts.indexOf("新员工入职培训") < texts.indexOf("端午节放假通知"));
		assertFalse(texts.contains("员工考勤管理办法"));

		// Position 0 is the header, so position 2 is the second notice, which the detail below
		// must show.
		list.performItemClick(null, 2, 0);
		// The detail is built from the intent the list started; its fields fill in asynchronously,
		// hence the wait on the title.
		final Notice_DetailActivity detail = Screens.start(shadowOf(notice).getNextStartedActivity());
		Screens.waitFor(() -> ((TextView) detail.findViewById(R.id.notice_detail_title)).getText().length() > 0);
		assertEquals("端午节放假通知", ((TextView) detail.findViewById(R.id.notice_detail_title)).getText().toString());
		assertEquals("2024-06-05 09:00:00", ((TextView) detail.findViewById(R.id.notice_detail_date)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.notice_detail_content)).getText().toString().contains("6月10日"));
	}

	@Test
	public void loadingMoreAppendsTheOlderNotices() throws Exception {
		final NoticeActivity notice = notices();
		final ListView list = (ListView) notice.findViewById(R.id.noticelist);
		((XListView) list).startLoadMore();
		afterDelay();
		// 12 rows = the 10 of the first page plus the 2 older notices of the next page.
		Screens.waitFor(() -> rows(list) == 12);
		// The older notice and its date come last, right before the footer text, so the page was
		// appended, not prepended.
		assertTrue(Screens.texts(list).endsWith("员工考勤管理办法\n2024-01-08 09:00:00\n查看更多\n"));
	}

	@Test
	public void filtersByTheTypePickedAndAKeyword() throws Exception {
		NoticeActivity notice = notices();
		View popup = searchPopup(notice);
		// Opening the popup changes the screen title; it must change back after the search.
		assertEquals("公告查询", ((TextView) notice.findViewById(R.id.texttitle)).getText().toString());

		popup.findViewById(R.id.stylebutton).performClick();
		Intent pick = shadowOf(notice).getNextStartedActivity();
		// The type button must start the picker activity, checked by its class name.
		assertEquals(NoticeStyleListViewActivity.class.getName(), pick.getComponent().getClassName());
		final NoticeStyleListViewActivity types = Screens.start(pick);
		final ListView typeList = (ListView) types.findViewById(R.id.noticestylelistview);
		Screens.waitFor(() -> typeList.getAdapter() != null);
		// The picker list has no header: its rows are exactly the three types in this order.
		assertEquals("公司新闻\n行政通知\n规章制度\n", Screens.texts(typeList));
		// Position 1 is the second type; choosing it must finish the picker and write the type's
		// name into the popup.
		typeList.performItemClick(null, 1, 1);
		assertTrue(types.isFinishing());
		assertEquals("行政通知", ((TextView) popup.findViewById(R.id.styletext)).getText().toString());

		((EditText) popup.findViewById(R.id.titleedittext)).setText("放假");
		runSearch(notice, popup, "端午节放假通知");
		String texts = Screens.texts(notice.findViewById(R.id.noticelist));
		// Both filters together leave 4 notices, and one matching neither is absent.
		assertEquals(4, rows(notice.findViewById(R.id.noticelist)));
		assertFalse(texts.contains("消防演练"));
		assertEquals("通知公告", ((TextView) notice.findViewById(R.id.texttitle)).getText().toString());
	}

	@Test
	public void filtersByTheDatesPickedInTheDialogs() throws Exception {
		NoticeActivity notice = notices();
		View popup = searchPopup(notice);
		// Months are passed 1-based here; pickDate turns them into the 0-based month DatePicker
		// expects.
		pickDate(popup.findViewById(R.id.begindatebutton), 2024, 3, 1);
		pickDate(popup.findViewById(R.id.enddatebutton), 2024, 4, 22);
		assertEquals("2024-03-01", ((TextView) popup.findViewById(R.id.begindatebutton)).getText().toString());
		assertEquals("2024-04-22", ((TextView) popup.findViewById(R.id.enddatebutton)).getText().toString());
		runSearch(notice, popup, "办公区消防演练通知");
		// the unfiltered first page holds that notice too: wait for the search's own reply
		Screens.waitFor(() -> rows(notice.findViewById(R.id.noticelist)) != 10);
		String texts = Screens.texts(notice.findViewById(R.id.noticelist));
		// Only notices dated within the picked range remain: 4 rows, one dated outside it left
		// out.
		assertEquals(4, rows(notice.findViewById(R.id.noticelist)));
		assertTrue(texts.contains("差旅费报销制度"));
		assertFalse(texts.contains("劳动节放假通知"));
	}

	/**
	 * Touches the button with a raw ACTION_DOWN to open its date dialog, sets the date, confirms
	 * with the positive button, then idles the main looper so the button text is set before
	 * returning. DatePicker months start at 0, so (2024, 3, 1) becomes updateDate(2024, 2, 1) and
	 * the button shows 2024-03-01.
	 */
	private static void pickDate(View button, int year, int month, int day) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		((DatePicker) dialog.findViewById(R.id.myDatePicker)).updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void feedbackThatCannotReachTheServerSaysSo() throws Exception {
		FeedBackListActivity list = (FeedBackListActivity) Screens.open(Screens.home("zhangsan", "123456"),
				"FeedBackList");
		list.findViewById(R.id.add).performClick();
		final FeedBackApplicationActivity add = Screens.start(shadowOf(list).getNextStartedActivity());
		((EditText) add.findViewById(R.id.title)).setText("离线反馈");
		((EditText) add.findViewById(R.id.content)).setText("发不出去");
		// The submit runs while the server cannot be reached; the screen must report it with a
		// toast.
		Screens.serverDown(() -> {
			assertEquals("当前网络不可用", Screens.clickForToast(add, R.id.submit));
			return null;
		});
		// A failed submit leaves the form open so nothing typed is lost.
		assertFalse(add.isFinishing());
	}

	@Test
	public void sentFeedbackShowsInTheListAndItsDetail() throws Exception {
		final FeedBackListActivity list = (FeedBackListActivity) Screens.open(Screens.home("zhangsan", "123456"),
				"FeedBackList");
		list.findViewById(R.id.add).performClick();
		final FeedBackApplicationActivity add = Screens.start(shadowOf(list).getNextStartedActivity());
		((EditText) add.findViewById(R.id.title)).setText("打卡页面太慢");
		((EditText) add.findViewById(R.id.content)).setText("每天早上打卡要等十几秒");
		add.findViewById(R.id.submit).performClick();
		// A successful submit finishes the form; the success toast is checked after it.
		Screens.waitFor(() -> add.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		final ListView rows = (ListView) list.findViewById(R.id.feedbacklistview);
		((XListView) rows).startRefresh();
		afterDelay();
		Screens.waitFor(() -> Screens.texts(rows).contains("打卡页面太慢"));
		// Position 1 is the first row after the header, the newest feedback, which is the one just
		// sent.
		rows.performItemClick(null, 1, 0);
		final FeedBackDetailActivity detail = Screens.start(shadowOf(list).getNextStartedActivity());
		Screens.waitFor(() -> ((TextView) detail.findViewById(R.id.title)).getText().length() > 0);
		assertEquals("打卡页面太慢", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertEquals("张三", ((TextView) detail.findViewById(R.id.user_name)).getText().toString());
		assertEquals("每天早上打卡要等十几秒", ((TextView) detail.findViewById(R.id.content)).getText().toString());
		// add_time is set by the server when the feedback is stored, so it starts with today's
		// date.
		assertTrue(((TextView) detail.findViewById(R.id.add_time)).getText().toString()
				.startsWith(java.time.LocalDate.now().toString()));
	}

	@Test
	public void emptyOrBlankFeedbackIsRefused() throws Exception {
		FeedBackListActivity list = (FeedBackListActivity) Screens.open(Screens.home("admin", "123456"),
				"FeedBackList");
		list.findViewById(R.id.add).performClick();
		final FeedBackApplicationActivity add = Screens.start(shadowOf(list).getNextStartedActivity());
		EditText title = (EditText) add.findViewById(R.id.title);
		EditText content = (EditText) add.findViewById(R.id.content);
		// Toasts from earlier steps still count, so later checks compare against this baseline.
		final int toasts = ShadowToast.shownToastCount();
		add.findViewById(R.id.submit).performClick();
		assertEquals("请填写投诉主题", ShadowToast.getTextOfLatestToast());
		title.setText("建议");
		add.findViewById(R.id.submit).performClick();
		assertEquals("请填写投诉内容", ShadowToast.getTextOfLatestToast());
		// Exactly two toasts: both empty-field refusals came straight from the screen.
		assertEquals(toasts + 2, ShadowToast.shownToastCount());

		// blank text passes the screen's check; the server refuses it and the screen stays
		content.setText("   ");
		title.setText("   ");
		add.findViewById(R.id.submit).performClick();
		// The third toast comes later, with the server's reply, hence the wait rather than a
		// direct check.
		Screens.waitFor(() -> ShadowToast.shownToastCount() == toasts + 3);
		assertEquals("请填写投诉主题和内容", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}

	/** Opens a home-menu entry, keeping its controller (to leave and come back). */
	private static <T extends android.app.Activity> ActivityController<T> entry(CameraActivity home, Class<T> screen) {
		home.open(home.screens.indexOf(screen));
		return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup();
	}

	/** Runs a step and waits until the list shows a new reply. */
	private static void reload(final ListView list, Runnable step) throws Exception {
		// Each reply installs a new adapter object, so a changed reference signals that the step's
		// reply has arrived.
		final Object before = list.getAdapter();
		step.run();
		Screens.waitFor(() -> list.getAdapter() != before);
	}

	private static Map<String, Object> addNotice(List<Map<String, Object>> added, String title) {
		Map<String, Object> n = new LinkedHashMap<>();
		// Ids continue from Screens.stub.nextId, offset by the notices already added in this test,
		// so 11 calls give 11 distinct ids.
		n.put("id", Screens.stub.nextId("notices") + added.size());
		n.put("typeid", 2);
		n.put("title", title);
		// This date is later than every notice date asserted in this file, so added notices sort
		// first.
		n.put("add_time", "2024-08-01 09:00:00");
		n.put("content", title);
		added.add(n);
		return n;
	}

	@Test
	public void loadingMoreAfterAFailedFirstLoadKeepsTheScreen() throws Exception {
		NoticeStyleListViewActivity.selectedTypeId = 0;
		CameraActivity home = Screens.home("admin", "123456");
		// With the network off while the screen is created, its first load fails; loading more is
		// then tried with the network back on.
		Screens.network(false);
		NoticeActivity notice = entry(home, NoticeActivity.class).get();
		Screens.network(true);
		notice.onLoadMore();
		afterDelay();
		Screens.settle();
		assertFalse(notice.isFinishing());

		Screens.network(false);
		FeedBackListActivity feedback = entry(home, FeedBackListActivity.class).get();
		Screens.network(true);
		feedback.onLoadMore();
		afterDelay();
		Screens.settle();
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void comingBackAfterLoadingMoreShowsTheFirstPageOnce() throws Exception {
		NoticeStyleListViewActivity.selectedTypeId = 0;
		CameraActivity home = Screens.home("admin", "123456");
		// The returned list is the stub's live table: adding to it makes notices visible to the
		// next request.
		List<Map<String, Object>> table = Screens.stub().table("notices");
		List<Map<String, Object>> added = new ArrayList<>();
		try {
			ActivityController<NoticeActivity> c = entry(home, NoticeActivity.class);
			final ListView list = (ListView) c.get().findViewById(R.id.noticelist);
			Screens.waitFor(() -> rows(list) == 10);
			reload(list, () -> {
				c.get().onLoadMore();
				afterDelay();
			});
			assertEquals(12, rows(list));
			// addNotice also records the notice in added, so the finally block can remove it.
			table.add(addNotice(added, "新增的公告"));
			// Resuming reloads only the first page: 10 rows instead of 12 plus the new one,
			// starting at the header with the new notice in it.
			reload(list, () -> c.pause().resume());
			assertEquals(10, rows(list));
			assertTrue(Screens.texts(list).startsWith("下拉刷新") && Screens.texts(list).contains("新增的公告"));

			// feedback: more than a page of it, loaded further, then back from a detail
			int before = Screens.stub.table("feedback").size();
			for (int i = 0; i < 12; i++) {
				// Twelve more feedbacks make sure a second page exists whatever was there before.
				Screens.post(home, "add_feedback", "title", "反馈" + i, "remarks", "内容" + i);
			}
			ActivityController<FeedBackListActivity> f = entry(home, FeedBackListActivity.class);
			final ListView rows = (ListView) f.get().findViewById(R.id.feedbacklistview);
			Screens.waitFor(() -> rows(rows) == 10);
			reload(rows, () -> {
				f.get().onLoadMore();
				afterDelay();
			});
			// Two pages hold at most 20 rows; with fewer stored, all are shown, e.g. before = 3
			// gives 15.
			assertEquals(Math.min(20, before + 12), rows(rows));
			reload(rows, () -> f.pause().resume());
			assertEquals(10, rows(rows));
		} finally {
			// Removal holds the stub's lock, as other code touching Screens.stub may synchronize
			// on it.
			synchronized (Screens.stub) {
				table.removeAll(added);
			}
		}
	}

	@Test
	public void searchesReplaceThePagedListAndKeepTheirFiltersWhenPagedOrResumed() throws Exception {
		NoticeStyleListViewActivity.selectedTypeId = 0;
		CameraActivity home = Screens.home("admin", "123456");
		List<Map<String, Object>> table = Screens.stub().table("notices");
		List<Map<String, Object>> added = new ArrayList<>();
		try {
			// Eleven notices share a keyword, one more than a page, so paging a keyword search can
			// be checked.
			for (int i = 0; i < 11; i++) {
				addNotice(added, "安全检查通知" + i);
			}
			table.addAll(added);
			ActivityController<NoticeActivity> c = entry(home, NoticeActivity.class);
			final NoticeActivity notice = c.get();
			final ListView list = (ListView) notice.findViewById(R.id.noticelist);
			Screens.waitFor(() -> rows(list) == 10);
			reload(list, () -> {
				notice.onLoadMore();
				afterDelay();
			});
			// Two full pages: 10 + 10.
			assertEquals(20, rows(list));

			View popup = searchPopup(notice);
			((EditText) popup.findViewById(R.id.titleedittext)).setText("放假");
			// The search result replaces the 20 paged rows instead of being added to them.
			reload(list, () -> popup.findViewById(R.id.okbutton).performClick());
			assertEquals(4, rows(list));
			// Resuming must repeat the search with the same keyword, not fall back to the
			// unfiltered first page.
			reload(list, () -> c.pause().resume());
			assertEquals(4, rows(list));
			assertFalse(Screens.texts(list).contains("安全检查"));

			View popup2 = searchPopup(notice);
			((EditText) popup2.findViewById(R.id.titleedittext)).setText("安全检查");
			reload(list, () -> popup2.findViewById(R.id.okbutton).performClick());
			// 11 matches give a full first page of 10.
			assertEquals(10, rows(list));
			reload(list, () -> {
				notice.onLoadMore();
				afterDelay();
			});
			// Loading more keeps the keyword: it adds only the eleventh match and no unrelated
			// notice.
			assertEquals(11, rows(list));
			assertFalse(Screens.texts(list).contains("新员工入职培训"));
		} finally {
			synchronized (Screens.stub) {
				table.removeAll(added);
			}
		}
	}
}
