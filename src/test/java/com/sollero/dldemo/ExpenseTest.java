/*
 * Drives the expense screens end to end under Robolectric against the stub service: applying
 * through a form and its pickers, listing one's own applications, approving or sending back as
 * another user, reimbursing, filtering, and paging lists loaded offline and then online. Setup
 * that is not under test posts straight to the service through Screens.post; everything under test
 * taps real views. Results are checked in three places: the adapter rows, the toasts and the
 * stub's "expenses" table. Several screens keep their picks in static fields, so freshStart clears
 * them before each test. List screens swap in a new adapter object on each reply, and the helpers
 * wait for that swap before reading rows.
 */
package com.sollero.dldemo;

import static com.sollero.dldemo.Screens.clickForToast;
import static com.sollero.dldemo.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.diling_sollero.R;
import com.sollero.dldemo.dal.ExpenseModel;
import com.sollero.dldemo.view.XListView;
import com.sollero.stub.MobileService;

import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExpenseTest {

	/** Nothing picked, no screen open: as on a fresh start of the app. */
	@Before
	public void freshStart() {
		// These statics hold selections made in picker screens and outlive the screen that set
		// them; clearing them keeps one test's picks from prefilling the next test's forms.
		ExpenseStyleActivity.selectedExpenseListStyleId = 0;
		DailyWorkListViewActivity.selectedIndex = 0;
		StuffListActivity.selectedStuffId = 0;
		ProvinceListActivity.expenseDepartureProvinceId = 0;
		ExpenseApplicationActivity.expensestyle = null;
		UpdateExpenseApplicationActivity.expensestyle = null;
		ExpenseApplicationListActivity.style = null;
		ExpenseApproveListActivity.style = null;
	}

	@Test
	public void applyWithACategoryAndACityThenSeeItAndItsDetail() throws Exception {
		CameraActivity home = Screens.home("zhangsan", "123456");
		// apply() returns the stored record, so the area the city picker chose can be checked
		// directly in the table.
		assertEquals(302, MobileService.intOf(apply(home, "深圳展会差旅", "差旅费", "广东省", "深圳市", "3200").get("area_id")));

		ExpenseApplicationListActivity list = mine(home);
		View item = item(list, "深圳展会差旅", 0);
		assertEquals("张三", text(item, R.id.user_name));
		assertEquals("未审核", text(item, R.id.reviewtext));
		// item() with action 0 only selects the row, which is enough to reveal its action bar.
		assertEquals(View.VISIBLE, item.findViewById(R.id.layoutchoosen).getVisibility());
		Activity detail = detail(list, "深圳展会差旅");
		assertEquals("深圳市", text(detail, R.id.area_name));
		assertEquals("差旅费", text(detail, R.id.category));
		assertEquals("3200", text(detail, R.id.budget));
		assertEquals("销售部", text(detail, R.id.department));
		assertEquals("未审核", text(detail, R.id.status));
		// The approval block (layout3) stays hidden when applicants view their own application.
		assertEquals(View.GONE, detail.findViewById(R.id.layout3).getVisibility());
	}

	@Test
	public void theFormAsksForWhatIsMissingInOrder() throws Exception {
		ExpenseApplicationActivity form = form(Screens.home("zhangsan", "123456")).get();
		// Each empty submit names the first missing field, so filling fields one at a time walks
		// through the validation order.
		assertEquals("请填写项目名称", clickForToast(form, R.id.submit));
		((EditText) form.findViewById(R.id.title)).setText("空预算的申请");
		assertEquals("请选择地点", clickForToast(form, R.id.submit));
		form.findViewById(R.id.departurecity).performClick();
		// Tapping the city field before a province only shows a toast and starts no picker.
		assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
		pick(form, R.id.departureprovinces, "浙江省");
		pick(form, R.id.departurecity, "杭州市");
		assertEquals("请填写预算", clickForToast(form, R.id.submit));
		assertFalse(form.isFinishing());
		// The form never submitted, so nothing with this title reached the table.
		assertNull(stored("空预算的申请"));
	}

	@Test
	public void editAnApplication() throws Exception {
		CameraActivity home = Screens.home("zhangsan", "123456");
		apply(home, "杭州客户招待", "招待费", "浙江省", "杭州市", "800");
		ExpenseApplicationListActivity list = mine(home);
		item(list, "杭州客户招待", R.id.change);
		final UpdateExpenseApplicationActivity form = Screens.start(shadowOf(list).getNextStartedActivity());
		// The edit form loads the application asynchronously, so pickers and fields are read only
		// after the title arrives.
		Screens.waitFor(() -> text(form, R.id.title).length() > 0);
		assertEquals("浙江省", text(form, R.id.departureprovinces));
		assertEquals("招待费", text(form, R.id.expensestyle));

		pick(form, R.id.expensestyle, "交通费");
		((EditText) form.findViewById(R.id.title)).setText("杭州客户接送");
		((EditText) form.findViewById(R.id.budget)).setText("650");
		assertEquals("修改成功", clickForToast(form, R.id.submit));
		assertTrue(form.isFinishing());
		Map<String, Object> row = stored("杭州客户接送");
		assertEquals(650, MobileService.intOf(row.get("budget")));
		// The stored category and area ids follow the picks; the area stays the one picked when
		// applying, since only the category changed.
		assertEquals(2, MobileService.intOf(row.get("category_id")));
		assertEquals(401, MobileService.intOf(row.get("area_id")));
	}

	@Test
	public void deleteAnApplication() throws Exception {
		CameraActivity home = Screens.home("zhangsan", "123456");
		apply(home, "作废的打车费", "交通费", "北京市", "朝阳区", "60");
		final ExpenseApplicationListActivity list = mine(home);
		item(list, "作废的打车费", R.id.delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除么？", shadowOf(confirm).getMessage().toString());
		// Waiting on the toast count instead of the text ensures the result toast is a new one,
		// not an older one with the same text.
		final int toasts = ShadowToast.shownToastCount();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(stored("作废的打车费"));
		// The list reloads after the toast, so the removal is awaited separately.
		Screens.waitFor(() -> !titles(list.expenseadapter).contains("作废的打车费"));
	}

	@Test
	public void anApproverApprovesFromTheApprovalListAndTheStateChanges() throws Exception {
		CameraActivity zhangsan = Screens.home("zhangsan", "123456");
		apply(zhangsan, "成都培训住宿", "差旅费", "四川省", "成都市", "1500");
		// Opened as admin, whose detail view shows the approval block.
		Activity detail = approval(Screens.home("admin", "123456"), "成都培训住宿");
		assertEquals("张三", text(detail, R.id.user_name));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout3).getVisibility());
		((EditText) detail.findViewById(R.id.newremarks)).setText("同意");
		assertEquals("审批通过", clickForToast(detail, R.id.okbutton));
		assertTrue(detail.isFinishing());
		// The approver's name is stored on the record alongside the new state.
		assertEquals("管理员", stored("成都培训住宿").get("audit_name"));

		ExpenseApplicationListActivity list = mine(zhangsan);
		assertEquals("已通过", text(item(list, "成都培训住宿", 0), R.id.reviewtext));
		Activity own = detail(list, "成都培训住宿");
		assertEquals("通过", text(own, R.id.status));
		assertEquals("管理员", text(own, R.id.audit_name));
	}

	@Test
	public void withoutTheRightTheApprovalIsRefusedAndASentBackOneCanBeChanged() throws Exception {
		CameraActivity zhangsan = Screens.home("zhangsan", "123456");
		apply(zhangsan, "宁波样品快递", "办公用品", "浙江省", "宁波市", "120");
		// The applicant reaches the same approval detail but is refused on submit; the stored
		// status stays 0.
		Activity detail = approval(zhangsan, "宁波样品快递");
		assertEquals("没有审批权限", clickForToast(detail, R.id.okbutton));
		assertFalse(detail.isFinishing());
		assertEquals(0, MobileService.intOf(stored("宁波样品快递").get("status")));

		// cancelbutton sends the application back; after that the applicant's row offers change
		// again, which the listener check confirms.
		assertEquals("已打回", clickForToast(approval(Screens.home("admin", "123456"), "宁波样品快递"), R.id.cancelbutton));
		View item = item(mine(zhangsan), "宁波样品快递", 0);
		assertEquals("被打回", text(item, R.id.reviewtext));
		assertTrue(item.findViewById(R.id.change).hasOnClickListeners());
	}

	@Test
	public void theApplicantReimbursesFromTheReimbursementListKeepingTheRealCost() throws Exception {
		CameraActivity zhangsan = Screens.home("zhangsan", "123456");
		apply(zhangsan, "上海年会场地", "招待费", "上海市", "浦东新区", "5000");
		assertEquals("审批通过", clickForToast(approval(Screens.home("admin", "123456"), "上海年会场地"), R.id.okbutton));

		final ExpenseReimbursementListActivity list = (ExpenseReimbursementListActivity) Screens.open(zhangsan, "ExpenseReimbursementList");
		Screens.waitFor(() -> list.expenseadapter != null);
		View item = row(list.expenseadapter, list.costapplicationlistview, "上海年会场地");
		assertEquals("已通过", text(item, R.id.reviewtext));
		final Activity detail = opened(list, item);
		// Only an approved application opens with real_expenses editable.
		assertTrue(detail.findViewById(R.id.real_expenses).isEnabled());
		// An empty real cost is refused with a toast before anything is sent.
		assertEquals("请正确填写预算", clickForToast(detail, R.id.submit));
		((EditText) detail.findViewById(R.id.real_expenses)).setText("4680");
		detail.findViewById(R.id.submit).performClick();
		// Both conditions are awaited because the screen closes and the stored status reaches 3
		// through separate asynchronous steps.
		Screens.waitFor(() -> detail.isFinishing() && MobileService.intOf(stored("上海年会场地").get("status")) == 3);
		assertEquals(4680, MobileService.intOf(stored("上海年会场地").get("real_expenses")));

		ExpenseApplicationListActivity mine = mine(zhangsan);
		assertEquals("已完成", text(item(mine, "上海年会场地", 0), R.id.reviewtext));
		Activity done = detail(mine, "上海年会场地");
		assertEquals("4680", text(done, R.id.real_expenses));
		assertEquals("完成", text(done, R.id.status));
	}

	@Test
	public void filterMyListByCategoryStatusAndStaffMember() throws Exception {
		CameraActivity zhangsan = Screens.home("zhangsan", "123456");
		apply(zhangsan, "绵阳出差车票", "交通费", "四川省", "绵阳市", "300");
		apply(zhangsan, "绵阳出差餐费", "招待费", "四川省", "绵阳市", "200");
		apply(zhangsan, "绵阳出差油费", "交通费", "四川省", "绵阳市", "150");
		assertEquals("审批通过", clickForToast(approval(Screens.home("admin", "123456"), "绵阳出差车票"), R.id.okbutton));

		final ExpenseApplicationListActivity list = mine(zhangsan);
		list.findViewById(R.id.search).performClick();
		// The filter form lives in the list's popup window; its views are searched there, not in
		// the activity.
		View popup = list.pw.getContentView();
		assertEquals(View.VISIBLE, popup.findViewById(R.id.applicator).getVisibility());
		pick(list, popup, R.id.style, "交通费");
		pick(list, popup, R.id.status, "通过");
		pick(list, popup, R.id.applicatortext, "张三");
		popup.findViewById(R.id.okbutton).performClick();
		Screens.waitFor(() -> !titles(list.expenseadapter).contains("绵阳出差油费"));
		// Of the three applications only the approved travel-category one passes all three
		// filters; titles() ends every title with a newline.
		assertEquals("绵阳出差车票\n", titles(list.expenseadapter)); // his only approved 交通费
	}

	@Test
	public void myListOpenedOfflineThenPagedReturnedToSearchedAndDeletedFrom() throws Exception {
		final CameraActivity lisi = Screens.home("lisi", "123456");
		// Three records that do not match the later keyword, then twelve that do, the layout
		// pageReturnAndSearch expects.
		for (int i = 1; i <= 3; i++) {
			post(lisi, "李四杂费" + i);
		}
		for (int i = 1; i <= 12; i++) {
			post(lisi, "李四会务" + i);
		}
		final ExpenseApplicationListActivity list = pageReturnAndSearch(lisi, ExpenseApplicationListActivity.class,
				l -> l.expenseadapter, l -> l.pw, "李四会务", () -> post(lisi, "李四新增"));
		item(list, "李四会务3", R.id.delete);
		final BaseAdapter shown = list.expenseadapter;
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete reply swaps the adapter; rows are read only after that.
		Screens.waitFor(() -> list.expenseadapter != shown);
		noRepeats(list.expenseadapter);
		assertFalse(titles(list.expenseadapter).contains("李四会务3\n"));

		item(list, "李四会务4", R.id.delete);
		final int toasts = ShadowToast.shownToastCount();
		// Runs the delete with the server unavailable; the record must stay stored and a toast
		// reports the failure.
		Screens.serverDown(() -> {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Screens.waitFor(() -> ShadowToast.shownToastCount() > toasts);
			return null;
		});
		assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
		assertTrue(stored("李四会务4") != null);
	}

	@Test
	public void approvalListOpenedOfflineThenPagedReturnedToAndSearched() throws Exception {
		final CameraActivity wangwu = Screens.home("wangwu", "123456");
		for (int i = 1; i <= 3; i++) {
			post(wangwu, "王五杂费" + i);
		}
		for (int i = 1; i <= 12; i++) {
			post(wangwu, "王五待审" + i);
		}
		// The same paging checks run for admin's approval list of wangwu's pending applications.
		pageReturnAndSearch(Screens.home("admin", "123456"), ExpenseApproveListActivity.class, l -> l.expenseadapter,
				l -> l.pw, "王五待审", () -> post(wangwu, "王五新增"));
	}

	@Test
	public void reimbursementListOpenedOfflineThenPagedReturnedToAndSearched() throws Exception {
		final CameraActivity wangwu = Screens.home("wangwu", "123456");
		final CameraActivity admin = Screens.home("admin", "123456");
		for (int i = 1; i <= 15; i++) {
			// Every record is approved, since only approved ones reach the reimbursement list; the
			// first three use a title without the search keyword.
			approved(wangwu, admin, (i <= 3 ? "王五杂项" : "王五报销") + i);
		}
		final ExpenseReimbursementListActivity list = pageReturnAndSearch(wangwu,
				ExpenseReimbursementListActivity.class, l -> l.expenseadapter, l -> l.pw, "王五报销",
				() -> approved(wangwu, admin, "王五已批新增"));
		Screens.network(false);
		row(list.expenseadapter, list.costapplicationlistview, "王五报销4").findViewById(R.id.detail).performClick();
		Screens.start(shadowOf(list).getNextStartedActivity());
		// Opening a detail offline must not leave its loading dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void detailAndEditOpenedOfflineLetGoOfTheDialogAndAnEditOutlastsAReturn() throws Exception {
		CameraActivity home = Screens.home("zhangsan", "123456");
		apply(home, "温州展位布置", "办公用品", "浙江省", "温州市", "900");
		ExpenseApplicationListActivity list = mine(home);
		Screens.network(false);
		item(list, "温州展位布置", R.id.change);
		Screens.start(shadowOf(list).getNextStartedActivity());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		row(list.expenseadapter, list.costapplicationlistview, "温州展位布置").findViewById(R.id.detail).performClick();
		Screens.start(shadowOf(list).getNextStartedActivity());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Screens.network(true);

		row(list.expenseadapter, list.costapplicationlistview, "温州展位布置").findViewById(R.id.change).performClick();
		ActivityController<UpdateExpenseApplicationActivity> edit = Robolectric
				.buildActivity(UpdateExpenseApplicationActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		final UpdateExpenseApplicationActivity form = edit.get();
		Screens.waitFor(() -> text(form, R.id.title).length() > 0);
		((EditText) form.findViewById(R.id.title)).setText("温州展位搭建");
		// Opens the category picker and leaves it without a pick; the form must keep its category
		// through the restart below.
		form.findViewById(R.id.expensestyle).performClick(); // the category picker, left without a pick
		// A full stop and restart must not reload the application over the typed title or the kept
		// category.
		edit.pause().stop().restart().start().resume();
		Screens.settle();
		assertEquals("温州展位搭建", text(form, R.id.title));
		assertEquals("办公用品", text(form, R.id.expensestyle));
	}

	/**
	 * A list screen opened offline, then online: load more, come back after a record was added, load more, search
	 * and load more of the results. Posted before: 3 older records, then 12 whose titles hold words.
	 */
	private static <T extends Activity & XListView.IXListViewListener> T pageReturnAndSearch(CameraActivity home,
			Class<T> type, final Function<T, BaseAdapter> rows, Function<T, PopupWindow> popup, final String words,
			Callable<String> add) throws Exception {
		// Starting offline makes the first load fail and leave the adapter null.
		Screens.network(false);
		T offline = controller(home, type).get();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Screens.network(true);
		// more() skips waiting when the adapter is null, since no reply will swap it.
		more(offline, rows); // nothing was loaded: no crash

		ActivityController<T> screen = controller(home, type);
		final T list = screen.get();
		Screens.waitFor(() -> rows.apply(list) != null);
		more(list, rows);
		// A record added between paging and coming back must appear at the top after the reload.
		String added = add.call();
		final BaseAdapter paged = rows.apply(list);
		// The restart reloads the list, replacing the two paged pages with a fresh first page.
		screen.pause().stop().restart().start().resume();
		Screens.waitFor(() -> rows.apply(list) != paged);
		noRepeats(rows.apply(list));
		// The message argument prints the titles when the check fails.
		assertTrue(titles(rows.apply(list)), titles(rows.apply(list)).startsWith(added + "\n"));
		more(list, rows);

		list.findViewById(R.id.search).performClick();
		View form = popup.apply(list).getContentView();
		((EditText) form.findViewById(R.id.title)).setText(words);
		final BaseAdapter before = rows.apply(list);
		form.findViewById(R.id.okbutton).performClick();
		Screens.waitFor(() -> rows.apply(list) != before);
		// The 12 matching records fill one page of 10 after the search and 12 after one more page.
		assertEquals(10, matching(rows.apply(list), words));
		more(list, rows);
		assertEquals(12, matching(rows.apply(list), words));
		return list;
	}

	private static <T extends Activity> ActivityController<T> controller(CameraActivity home, Class<T> type) {
		// Screens are found by class in the home screen's list, so the test opens the entry that
		// starts this type.
		home.open(home.screens.indexOf(type));
		return Robolectric.buildActivity(type, shadowOf(home).getNextStartedActivity()).setup();
	}

	/** Pulls up to load more; waits for the next page when the list has one. */
	private static <T extends Activity & XListView.IXListViewListener> void more(final T list,
			final Function<T, BaseAdapter> rows) throws Exception {
		final BaseAdapter before = rows.apply(list);
		list.onLoadMore();
		// Advances the main looper past the list's load-more delay, as in the report tests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		if (before != null) {
			Screens.waitFor(() -> rows.apply(list) != before);
		}
	}

	/** The number of rows, each shown once and each with words in its title. */
	private static int matching(BaseAdapter adapter, String words) {
		noRepeats(adapter);
		// titles() ends with a newline; split drops the trailing empty string, so only real titles
		// are checked. An empty adapter leaves one empty title, which fails unless words is empty.
		for (String title : titles(adapter).split("\n")) {
			assertTrue(titles(adapter), title.contains(words));
		}
		return adapter.getCount();
	}

	private static void noRepeats(BaseAdapter adapter) {
		Set<Integer> ids = new HashSet<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// HashSet.add returns false for an id already seen, which fails the assertion on the
			// first repeat.
			assertTrue("shown twice: " + titles(adapter), ids.add(((ExpenseModel) adapter.getItem(i)).getId()));
		}
	}

	private static String post(CameraActivity home, String title) throws Exception {
		// Posts straight to the service as the given user, skipping the form, with a fixed area,
		// category 1 and budget 100.
		Screens.post(home, "add_expenses", "title", title, "toarea", 302, "categoryid", 1, "budget", 100, "remarks", "按公司标准");
		return title;
	}

	/** Applies as the applicant; the approver approves it. */
	private static String approved(CameraActivity applicant, CameraActivity approver, String title) throws Exception {
		post(applicant, title);
		// Sets the stored record's status to 1 as the approver, using the id read back from the
		// stub.
		Screens.post(approver, "update_expenses_audit", "id", stored(title).get("id"), "status", 1, "remarks", "");
		return title;
	}

	private static ActivityController<ExpenseApplicationActivity> form(CameraActivity home) throws Exception {
		home.open(home.screens.indexOf(ExpenseApplicationActivity.class));
		return Robolectric.buildActivity(ExpenseApplicationActivity.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	/** Applies through the form and its pickers; returns the record the stub stored. */
	private static Map<String, Object> apply(CameraActivity home, String title, String category, String province,
			String city, String budget) throws Exception {
		ActivityController<ExpenseApplicationActivity> screen = form(home);
		ExpenseApplicationActivity form = screen.get();
		pick(form, R.id.expensestyle, category);
		pick(form, R.id.departureprovinces, province);
		pick(form, R.id.departurecity, city);
		((EditText) form.findViewById(R.id.title)).setText(title);
		((EditText) form.findViewById(R.id.budget)).setText(budget);
		((EditText) form.findViewById(R.id.remarks)).setText("按公司标准");
		assertEquals("提交成功", clickForToast(form, R.id.submit));
		assertTrue(form.isFinishing());
		// Closes the finished form as the system would, so later screens start from a clean state.
		screen.pause().stop().destroy(); // as the system does with a finished screen
		return stored(title);
	}

	private static void pick(Activity form, int field, String name) throws Exception {
		// Searches the whole window for fields that sit directly in the activity; popups pass
		// their own content view instead.
		pick(form, form.getWindow().getDecorView(), field, name);
	}

	/** Taps a field that opens a picker, and the picker's row with this text. */
	private static void pick(Activity screen, View in, int field, String name) throws Exception {
		in.findViewById(field).performClick();
		Activity picker = Screens.start(shadowOf(screen).getNextStartedActivity());
		View found = picker.findViewById(R.id.citylist);
		// City pickers use citylist and the other pickers noticestylelistview; whichever exists is
		// used.
		final ListView list = (ListView) (found != null ? found : picker.findViewById(R.id.noticestylelistview));
		Screens.waitFor(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// texts() ends every text with a newline, so a row matches only when its whole text
			// equals the name.
			if (Screens.texts(list.getAdapter().getView(i, null, list)).equals(name + "\n")) {
				list.performItemClick(null, i, i);
				assertTrue(picker.isFinishing());
				// The picked value must be written back into the field on the calling screen or
				// popup.
				assertEquals(name, ((TextView) in.findViewById(field)).getText().toString());
				return;
			}
		}
		// Reaching here means no row carried the name.
		throw new AssertionError("no " + name);
	}

	private static ExpenseApplicationListActivity mine(CameraActivity home) throws Exception {
		final ExpenseApplicationListActivity list = (ExpenseApplicationListActivity) Screens.open(home, "ExpenseApplicationList");
		Screens.waitFor(() -> list.expenseadapter != null);
		return list;
	}

	/** The row of the application with this title. */
	private static View row(BaseAdapter adapter, ListView list, String title) {
		return adapter.getView(index(adapter, title), null, list);
	}

	private static int index(BaseAdapter adapter, String title) {
		// A newline is put in front so that the first title also sits between newlines and a title
		// cannot match the tail of another title.
		int i = ("\n" + titles(adapter)).indexOf("\n" + title + "\n");
		assertTrue("not listed: " + title, i >= 0);
		// Counts the titles before the match. For titles "A\nB\nC\n" and "B": i is 2, the prefix
		// "A\n" splits into two parts, so the index is 1. The -1 limit keeps the trailing empty
		// part that counting needs.
		return titles(adapter).substring(0, i).split("\n", -1).length - 1;
	}

	/** The approval list's row with this title: its detail opened. */
	private static Activity approval(CameraActivity home, String title) throws Exception {
		final ExpenseApproveListActivity list = (ExpenseApproveListActivity) Screens.open(home, "ExpenseApproveList");
		Screens.waitFor(() -> list.expenseadapter != null);
		return opened(list, row(list.expenseadapter, list.costapplicationlistview, title));
	}

	/** Taps the row's detail; returns the detail screen, loaded. */
	private static Activity opened(Activity list, View row) throws Exception {
		row.findViewById(R.id.detail).performClick();
		final Activity detail = Screens.start(shadowOf(list).getNextStartedActivity());
		// The detail loads asynchronously; a non-empty title marks the reply as arrived.
		Screens.waitFor(() -> text(detail, R.id.title).length() > 0);
		return detail;
	}

	/** In my list: the row with this title, tapped open; then its action (change, delete) clicked. */
	private static View item(ExpenseApplicationListActivity list, String title, int action) {
		View row = row(list.expenseadapter, list.costapplicationlistview, title);
		// Position is the adapter index plus one, for the header row; the id argument is unused
		// and passed as 0.
		list.costapplicationlistview.performItemClick(row, index(list.expenseadapter, title) + 1, 0); // 0: the header
		// 0 means only select the row, as no view id is 0.
		if (action != 0) {
			row.findViewById(action).performClick();
		}
		return row;
	}

	private static Activity detail(ExpenseApplicationListActivity list, String title) throws Exception {
		Activity detail = opened(list, row(list.expenseadapter, list.costapplicationlistview, title));
		assertEquals(title, text(detail, R.id.title));
		return detail;
	}

	private static String titles(BaseAdapter adapter) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each title is followed by a newline, the form the index and matching helpers rely
			// on.
			sb.append(((ExpenseModel) adapter.getItem(i)).getTitle()).append('\n');
		}
		return sb.toString();
	}

	private static Map<String, Object> stored(String title) throws Exception {
		// Returns the first record with this title, or null when none exists, so titles in a test
		// must be unique.
		for (Map<String, Object> row : Screens.stub().table("expenses")) {
			if (title.equals(row.get("title"))) {
				return row;
			}
		}
		return null;
	}
}
