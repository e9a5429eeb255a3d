/*
 * Tests for the department list, the colleagues screen and a colleague's details, run through the
 * real screens against the stub's seeded departments and users tables. colleagues() opens the
 * colleagues screen and waits for both lists to load. detailOf() picks the second department and
 * opens a person's details. rows() reads a list's rows without its header and footer. reload() and
 * loadMore() wait until the screen sets a new adapter on the people list. Tests that add rows to
 * the stub tables remove them in finally, so later tests see the seeded data.
 */
package com.sollero.dldemo;

import static com.sollero.dldemo.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.diling_sollero.R;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StaffTest {

	@Test
	public void theDepartmentListShowsEverySeededDepartment() throws Exception {
		// The menu entry is picked by its label, since open() also compares labels.
		DepartmentListActivity screen = (DepartmentListActivity) Screens.open(Screens.home("admin", "123456"), "部门");
		ListView list = (ListView) screen.findViewById(R.id.questpersonlistview);
		Screens.waitFor(() -> list.getAdapter() != null);
		String texts = Screens.texts(list);
		int seeded = Screens.stub().table("departments").size();
		// The adapter must hold exactly one row per seeded department, with no extra or missing
		// rows.
		assertEquals(seeded, list.getAdapter().getCount());
		for (Map<String, Object> department : Screens.stub().table("departments")) {
			assertTrue(texts, texts.contains((String) department.get("name")));
		}
	}

	@Test
	public void pickingADepartmentShowsItsPeople() throws Exception {
		OtherCustomerListActivity screen = colleagues();
		ListView people = (ListView) screen.findViewById(R.id.personlistview);
		// 首次打开: 第一个部门(总经办)的人员
		assertEquals("管理员\n010-65000001\n", rows(people));

		ListView departments = (ListView) screen.findViewById(R.id.departmentlistview);
		// Position 1 with id 1 selects the second department in the list.
		departments.performItemClick(null, 1, 1);
		Screens.waitFor(() -> rows(people).contains("张三"));
		assertEquals("张三\n010-65000002\n李四\n010-65000003\n", rows(people));
		// 选中的部门高亮
		TextView picked = (TextView) departments.getAdapter().getView(1, null, departments).findViewById(R.id.textview);
		assertEquals(Color.WHITE, picked.getCurrentTextColor());
		// The title is laid out one character per line, each followed by CRLF.
		assertEquals("销\r\n售\r\n部\r\n", picked.getText().toString());
	}

	@Test
	public void aColleaguesDetailsShowWhatTheServerKeeps() throws Exception {
		// User id 3 is the second person row of the department at position 1 (see detailOf).
		StuffDetailActivity detail = detailOf(3);
		assertEquals("李四", text(detail, R.id.true_name));
		assertEquals("010-65000003", text(detail, R.id.telphone));
		assertEquals("13800000003", text(detail, R.id.mobile));
		assertEquals("女", text(detail, R.id.sex));
		assertEquals("lisi@example.com", text(detail, R.id.email));
		assertEquals("销售部", text(detail, R.id.group));
		assertEquals("1990-09-09", text(detail, R.id.birthday));
	}

	@Test
	public void onlyAnAllDigitNumberIsOfferedForACall() throws Exception {
		StuffDetailActivity detail = detailOf(2);
		// 带 "-" 的座机号码不拨打
		detail.findViewById(R.id.telphone).performClick();
		assertEquals("号码不对", ShadowToast.getTextOfLatestToast());
		// pw stays null because the dashed number is refused before any popup is made.
		assertNull(detail.pw);

		detail.findViewById(R.id.mobile).performClick();
		PopupWindow pw = detail.pw;
		assertTrue(pw.isShowing());
		View dialog = pw.getContentView();
		assertEquals("确定要拨打该客户的电话吗？", ((TextView) dialog.findViewById(R.id.dialogtext)).getText().toString());
		dialog.findViewById(R.id.cancelbutton).performClick();
		assertFalse(pw.isShowing());
		// Cancel only dismisses the popup; nothing is started.
		assertNull(shadowOf(detail).getNextStartedActivity());

		detail.findViewById(R.id.mobile).performClick();
		pw = detail.pw;
		pw.getContentView().findViewById(R.id.okbutton).performClick();
		assertFalse(pw.isShowing());
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		// Confirming starts a direct call to the mobile number of user 2.
		assertEquals("tel:13800000002", call.getDataString());
	}

	/** The colleagues screen, loaded. */
	private OtherCustomerListActivity colleagues() throws Exception {
		OtherCustomerListActivity screen = (OtherCustomerListActivity) Screens.open(Screens.home("admin", "123456"), "同事");
		ListView people = (ListView) screen.findViewById(R.id.personlistview);
		ListView departments = (ListView) screen.findViewById(R.id.departmentlistview);
		// Both lists must have loaded; the people list starts with the first department's rows.
		Screens.waitFor(() -> departments.getAdapter() != null && !rows(people).isEmpty());
		return screen;
	}

	/** Opens a colleague's details from the colleagues screen: the department of the user, then the user's row. */
	private StuffDetailActivity detailOf(int id) throws Exception {
		OtherCustomerListActivity screen = colleagues();
		ListView people = (ListView) screen.findViewById(R.id.personlistview);
		ListView departments = (ListView) screen.findViewById(R.id.departmentlistview);
		departments.performItemClick(null, 1, 1);
		Screens.waitFor(() -> rows(people).contains("张三"));
		// 行号从 1 起: 第 0 行是下拉刷新的表头
		people.performItemClick(null, id - 1, id - 1);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(StuffDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The detail screen gets the user id as an int extra named "id".
		assertEquals(id, intent.getExtras().getInt("id"));
		StuffDetailActivity detail = Screens.start(intent);
		// An empty name field means the details have not arrived yet.
		Screens.waitFor(() -> text(detail, R.id.true_name).length() > 0);
		return detail;
	}

	/** The texts of a list's rows (not its header and footer). */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Header positions come first and footer positions last, so only the rows in between
			// are appended; getView is still called for every position.
			if (i >= list.getHeaderViewsCount() && i < list.getAdapter().getCount() - list.getFooterViewsCount()) {
				sb.append(Screens.texts(row));
			}
		}
		return sb.toString();
	}

	/** Runs a step and waits until the people list shows a new reply. */
	private static void reload(final ListView list, Runnable step) throws Exception {
		final Object before = list.getAdapter();
		step.run();
		// This compares object identity: the wait ends only when the screen installs a new adapter
		// object, and it times out after 15 s if the screen refreshes the old one instead.
		Screens.waitFor(() -> list.getAdapter() != before);
	}

	private static void loadMore(OtherCustomerListActivity screen, ListView people) throws Exception {
		reload(people, () -> {
			screen.onLoadMore();
			// Advancing the main looper's clock by 2.1 s runs tasks that were posted with a delay
			// up to that long.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		});
	}

	@Test
	public void aShortDepartmentTitleAndAFailedFirstLoadKeepTheScreen() throws Exception {
		List<Map<String, Object>> departments = Screens.stub().table("departments");
		Map<String, Object> short2 = new LinkedHashMap<>();
		short2.put("id", 90);
		short2.put("name", "财务");
		try {
			departments.add(short2);
			// A two-character name must still produce the vertical title without breaking the
			// screen.
			OtherCustomerListActivity screen = colleagues();
			assertTrue(Screens.texts(screen.findViewById(R.id.departmentlistview)).contains("财\r\n务\r\n"));
		} finally {
			// The row is removed in finally, so a failed assertion does not leave the extra
			// department behind for later tests.
			synchronized (Screens.stub) {
				departments.remove(short2);
			}
		}

		CameraActivity home = Screens.home("admin", "123456");
		// The network is turned off before the colleagues screen is built, so its first load
		// fails; it is turned back on before the pull.
		Screens.network(false);
		home.open(home.names.indexOf("同事"));
		OtherCustomerListActivity screen = Robolectric.buildActivity(OtherCustomerListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		Screens.network(true);
		screen.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Screens.settle();
		// Both the failed first load and the pull that follows must leave the screen open.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void loadingMorePeopleStaysInTheDepartment() throws Exception {
		List<Map<String, Object>> users = Screens.stub().table("users");
		List<Map<String, Object>> added = new ArrayList<>();
		try {
			// Twelve extra users in department 2 (ids 100 to 111) join its two seeded people, for
			// 14 in all.
			for (int i = 0; i < 12; i++) {
				Map<String, Object> u = new LinkedHashMap<>();
				u.put("id", 100 + i);
				u.put("nick_name", "销售" + i);
				// For example, i = 11 gives 010-65100021, the last row checked below.
				u.put("telephone", "010-651000" + (10 + i));
				u.put("groupid", 2);
				added.add(u);
			}
			users.addAll(added);
			CameraActivity home = Screens.home("admin", "123456");
			home.open(home.names.indexOf("同事"));
			ActivityController<OtherCustomerListActivity> c = Robolectric.buildActivity(OtherCustomerListActivity.class,
					shadowOf(home).getNextStartedActivity()).setup();
			OtherCustomerListActivity screen = c.get();
			ListView people = (ListView) screen.findViewById(R.id.personlistview);
			ListView departments = (ListView) screen.findViewById(R.id.departmentlistview);
			Screens.waitFor(() -> departments.getAdapter() != null && rows(people).contains("管理员"));
			reload(people, () -> departments.performItemClick(null, 1, 1));
			// The 2 is the header and footer, so this is a first page of 10 people.
			assertEquals(10, people.getAdapter().getCount() - 2);
			loadMore(screen, people);
			// The second page brings the remaining 4, for 14 people in total.
			assertEquals(14, people.getAdapter().getCount() - 2);
			assertTrue(rows(people).endsWith("销售11\n010-65100021\n"));

			// back from a colleague's details: the department's first page, once
			reload(people, () -> c.pause().resume());
			assertEquals(10, people.getAdapter().getCount() - 2);
			assertTrue(rows(people).startsWith("张三\n"));

			// another department after paging shows only its own people
			loadMore(screen, people);
			// Picking department 0 after paging must drop the paged people of department 2.
			reload(people, () -> departments.performItemClick(null, 0, 0));
			assertEquals("管理员\n010-65000001\n", rows(people));
		} finally {
			synchronized (Screens.stub) {
				// Removed in finally, so the extra users never reach later tests.
				users.removeAll(added);
			}
		}
	}

	@Test
	public void aColleaguesDetailsOpenedOfflineDoNotKeepLoading() throws Exception {
		OtherCustomerListActivity screen = colleagues();
		Screens.network(false);
		((ListView) screen.findViewById(R.id.personlistview)).performItemClick(null, 1, 1);
		StuffDetailActivity detail = Screens.start(shadowOf(screen).getNextStartedActivity());
		assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
		// The loading dialog must not be left showing after the offline refusal.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(detail.isFinishing());
	}
}
