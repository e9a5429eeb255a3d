/*
 * Robolectric tests for the customer screens reached from the home menu: the add and edit forms
 * with their province and city pickers and optional camera photo, the customer lists (manage,
 * mine, tag, phone book, picker), the customer tabs, contacts, location tagging, paging on the
 * XListView lists, and failure paths with the network off or the server down. Each test drives
 * screens the way a user would, through the helpers at the bottom (type, click, pick, tap, panel,
 * tab). It then checks both what the screens show and the rows kept in the tables of
 * Screens.stub(). Stub data carry over between tests, so each test uses its own customer name and
 * finds rows by title. The statically held area choices are cleared before each test.
 */
package com.sollero.dldemo;

import static com.sollero.dldemo.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.diling_sollero.R;
import com.sollero.dldemo.dal.CityModel;
import com.sollero.dldemo.dal.ContactDetailModel;
import com.sollero.dldemo.dal.CustomerModel;
import com.sollero.dldemo.view.XListView;
import com.sollero.stub.MobileService;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

	@Before
	public void forgetPickedAreas() {
		// These static picks persist across activities and tests; without the reset a form could
		// open with the previous test's province or city already chosen.
		ProvinceListActivity.customerProvinceId = 0;
		CityListActivity.customerAreaId = 0;
	}

	@Test
	public void addACustomerWithAPhotoAndSeeItInMyListAndTheManageList() throws Exception {
		CameraActivity home = admin();
		Map<String, Object> c = add(home, "朝阳贸易公司", true);
		assertEquals(102, MobileService.intOf(c.get("area_id")));
		// 照片存在服务器上, 以返回的路径取回
		String img = (String) c.get("img_url");
		assertTrue(img, img.startsWith("/upload/"));
		// Reading the stored path back proves the photo was uploaded with some content, not just
		// named.
		try (InputStream in = new URL("http://img.example" + img).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
		// The main contact typed into the add form is saved as a linkman row of the new customer.
		assertEquals("赵经理", linkmen(c).get(0).get("true_name"));

		// Admin added the customer, so it shows both in its own list and in the manage list.
		assertTrue(texts(Screens.open(home, "我的客户")).contains("朝阳贸易公司"));
		assertTrue(texts(Screens.open(home, "客户管理")).contains("朝阳贸易公司"));
	}

	@Test
	public void openACustomerFromTheManageListShowsItsDetailsContactsAndLocation() throws Exception {
		CameraActivity home = admin();
		add(home, "东城机电公司", false);
		MyCustomerActivity tabs = tabs(home, "东城机电公司");
		// Screens.texts ends every text with a newline, so matching the trailing newline checks
		// whole field values rather than substrings.
		String details = texts(tab(tabs, R.id.radio_button0));
		assertTrue(details, details.contains("东城机电公司\n") && details.contains("北京市 朝阳区\n")
				&& details.contains("建国路88号\n") && details.contains("010-66660000\n"));
		assertTrue(texts(tab(tabs, R.id.radio_button1)).contains("赵经理"));
		String location = texts(tab(tabs, R.id.radio_button2));
		// A customer without coordinates shows the not-yet-tagged text on the location tab.
		assertTrue(location, location.contains("北京市 朝阳区 建国路88号\n") && location.contains("尚未标注位置\n"));
	}

	@Test
	public void editACustomerFromMyList() throws Exception {
		CameraActivity home = admin();
		Map<String, Object> c = add(home, "海淀软件公司", true);
		// Kept so the edit without a new photo can be shown to leave the stored path unchanged.
		Object img = c.get("img_url");
		Activity mine = Screens.open(home, "我的客户");
		panel(mine, "海淀软件公司").findViewById(R.id.change).performClick();
		UpdateCustomerActivity form = Screens.start(shadowOf(mine).getNextStartedActivity());
		// The form is filled from the server's record, including the city names and the sex button
		// that fill chose.
		assertEquals("海淀软件公司", text(form, R.id.crsname));
		assertEquals("北京市", text(form, R.id.province));
		assertEquals("朝阳区", text(form, R.id.areaid));
		assertTrue(((RadioButton) form.findViewById(R.id.female)).isChecked());
		// 照片: 显示文件名, 点开是服务器上的图片
		assertEquals(((String) img).substring("/upload/".length()), text(form, R.id.images));
		click(form, R.id.images);
		// pw and imview are the form's popup and its image view; the image loads asynchronously,
		// hence the wait below.
		assertTrue(form.pw.isShowing());
		Screens.waitFor(() -> form.imview.getDrawable() != null);
		assertNotNull(((BitmapDrawable) form.imview.getDrawable()).getBitmap());
		form.pw.dismiss();

		// Province is picked before city because the city picker refuses to open without a
		// province.
		type(form, R.id.crsname, "浦东软件公司");
		pick(form, R.id.province, "上海市");
		pick(form, R.id.areaid, "浦东新区");
		type(form, R.id.linkman_mobile, "13955556666");
		click(form, R.id.submit);
		// Submitting is asynchronous, so the wait for the form to finish comes before the toast is
		// read.
		Screens.waitFor(form::isFinishing);
		assertEquals("修改成功", toast());
		// c is read again after the edit, so this relies on find having returned the stub's live
		// row rather than a copy.
		assertEquals("浦东软件公司", c.get("title"));
		assertEquals(202, MobileService.intOf(c.get("area_id")));
		assertEquals(img, c.get("img_url"));
		// The contact mobile typed in the customer form updates the first linkman of that
		// customer.
		assertEquals("13955556666", linkmen(c).get(0).get("mobile"));
	}

	@Test
	public void addAContactSeeItOnTheContactsTabOpenItAndEditIt() throws Exception {
		CameraActivity home = admin();
		Map<String, Object> c = add(home, "西城咨询公司", false);
		Activity mine = Screens.open(home, "我的客户");
		// The panel's add button opens the add-contact form for that customer.
		panel(mine, "西城咨询公司").findViewById(R.id.add).performClick();
		AddLinkManActivity form = Screens.start(shadowOf(mine).getNextStartedActivity());
		type(form, R.id.true_name, "钱主任");
		type(form, R.id.telphone, "13977778888");
		type(form, R.id.department, "采购部");
		click(form, R.id.submit);
		Screens.waitFor(form::isFinishing);
		assertEquals("添加成功", toast());
		// The new contact joins the main contact created with the customer, giving two.
		assertEquals(2, linkmen(c).size());

		mine = Screens.open(home, "我的客户");
		panel(mine, "西城咨询公司").findViewById(R.id.detail).performClick();
		LinkmanListActivity contacts = tab(Screens.start(shadowOf(mine).getNextStartedActivity()), R.id.radio_button1);
		ListView list = (ListView) contacts.findViewById(R.id.linkmanlistview);
		assertEquals("赵经理\n钱主任\n", Screens.texts(list));
		// The row is clicked first to reveal its buttons; only then is its detail button pressed.
		View row = list.getChildAt(1);
		list.performItemClick(row, 1, 1);
		row.findViewById(R.id.detail).performClick();
		LinkManDetailActivity detail = Screens.start(shadowOf(contacts).getNextStartedActivity());
		assertEquals("钱主任", text(detail, R.id.true_name));
		assertEquals("采购部", text(detail, R.id.department));
		assertEquals("13977778888", text(detail, R.id.mobile));

		// The change button on the detail screen opens the edit form already filled with the
		// contact.
		click(detail, R.id.change);
		UpdateLinkManActivity edit = Screens.start(shadowOf(detail).getNextStartedActivity());
		assertEquals("钱主任", text(edit, R.id.true_name));
		type(edit, R.id.telphone, "13900001111");
		type(edit, R.id.qq, "123456");
		click(edit, R.id.submit);
		Screens.waitFor(edit::isFinishing);
		assertEquals("修改成功", toast());
		// Index 1 is the contact added in this test, after the main contact in stub order.
		Map<String, Object> l = linkmen(c).get(1);
		assertEquals("13900001111", l.get("telphone"));
		assertEquals("123456", l.get("qq"));
	}

	@Test
	public void thePhoneListShowsContactsWithTheirCustomerAndOpensOne() throws Exception {
		CameraActivity home = admin();
		add(home, "丰台物流公司", false);
		Activity phones = Screens.open(home, "客户通讯录");
		ListView list = (ListView) phones.findViewById(R.id.customerphonelist);
		// 新加的联系人在最前
		assertTrue(Screens.texts(list).contains("赵经理\n丰台物流公司\n"));
		// Position 1 is the first data row, since position 0 is the list's pull-to-refresh header.
		list.performItemClick(null, 1, 1);
		CustomerPhoneInformationDetailActivity detail = Screens.start(shadowOf(phones).getNextStartedActivity());
		assertEquals("赵经理", text(detail, R.id.true_name));
		assertEquals("丰台物流公司", text(detail, R.id.crs_title));
		assertEquals("13911112222", text(detail, R.id.mobile));
	}

	@Test
	public void aCustomerWithoutANameOrCityIsStoppedByTheFormAndABlankNameByTheServer() throws Exception {
		AddCustomerActivity form = addForm(admin());
		// Counted first so the end of the test can show that the server stored nothing.
		int before = Screens.stub().table("customers").size();
		click(form, R.id.submit);
		assertEquals("请输入名称", toast());
		type(form, R.id.crsname, "无地区公司");
		click(form, R.id.submit);
		assertEquals("请选择城市", toast());
		// Tapping the city field before choosing a province shows a toast and opens no picker.
		click(form, R.id.areaid);
		assertEquals("请先选择省份", toast());
		assertEquals(null, shadowOf(form).getNextStartedActivity());
		// 只有空格的名称, 表单放行, 服务器拒绝
		fill(form, "   ").findViewById(R.id.submit).performClick();
		// The server's refusal arrives asynchronously, so the test waits for its toast.
		Screens.waitFor(() -> "请输入客户名称".equals(toast()));
		assertFalse(form.isFinishing());
		assertEquals(before, Screens.stub().table("customers").size());
	}

	@Test
	public void tagACustomersLocation() throws Exception {
		CameraActivity home = admin();
		Map<String, Object> c = add(home, "通州农贸公司", false);
		Activity tags = Screens.open(home, "客户标注");
		ListView list = (ListView) tags.findViewById(R.id.customertaglistview);
		// position skips the header, so the item click opens the map screen for the right
		// customer.
		list.performItemClick(null, position(list, "通州农贸公司"), 0);
		MapLabelingActivity map = Screens.start(shadowOf(tags).getNextStartedActivity());
		assertEquals("北京市 朝阳区 建国路88号", text(map, R.id.address));
		assertEquals("尚未标注位置", text(map, R.id.location));
		click(map, R.id.submit);
		// Submitting without coordinates is stopped by the form.
		assertEquals("请填写经纬度", toast());
		type(map, R.id.lat, "39.9");
		type(map, R.id.lng, "116.4");
		click(map, R.id.submit);
		Screens.waitFor(map::isFinishing);
		// Coordinates are stored as the strings typed in, not as numbers.
		assertEquals("39.9", c.get("lat"));
		assertEquals("116.4", c.get("lng"));

		tags = Screens.open(home, "客户标注");
		list = (ListView) tags.findViewById(R.id.customertaglistview);
		// getView builds the row directly, so the check works even if the row is scrolled out of
		// sight.
		View row = list.getAdapter().getView(position(list, "通州农贸公司"), null, list);
		assertEquals("已标注", ((TextView) row.findViewById(R.id.tagtext)).getText().toString());
		Activity location = tab(tabs(home, "通州农贸公司"), R.id.radio_button2);
		// The location tab shows the stored coordinates once the customer is tagged.
		assertEquals("纬度 39.9, 经度 116.4", text(location, R.id.location));
	}

	@Test
	public void anOrdinaryUserSeesOnlyTheCustomersTheyAdded() throws Exception {
		add(admin(), "管理员的客户", false);
		// The second account sees only the customers it added in 我的客户, while admin's manage list
		// shows both accounts' customers.
		CameraActivity home = Screens.home("zhangsan", "123456");
		add(home, "张三的客户", false);
		String mine = texts(Screens.open(home, "我的客户"));
		assertTrue(mine, mine.contains("张三的客户") && !mine.contains("管理员的客户"));
		String all = texts(Screens.open(admin(), "客户管理"));
		assertTrue(all, all.contains("张三的客户") && all.contains("管理员的客户"));
	}

	@Test
	public void theManageListLoadsTenMoreAtTheEnd() throws Exception {
		MobileService stub = Screens.stub();
		for (int i = 1; i <= 12; i++) {
			// Rows go straight into the stub table, bypassing the form, each with a fresh id so
			// the last one inserted is the newest.
			stub.table("customers").add(new LinkedHashMap<>(Map.of("id", stub.nextId("customers"), "userid", 1, "title", "批量客户" + i)));
		}
		CustomerManageActivity manage = (CustomerManageActivity) Screens.open(admin(), "客户管理");
		ListView list = (ListView) manage.findViewById(R.id.customermanagelistview);
		String first = Screens.texts(list);
		// Newest first, ten per page: batch 12 down to batch 3 show and batch 2 does not; the
		// trailing newline stops batch 12 from matching batch 2.
		assertTrue(first, first.contains("批量客户12") && first.contains("批量客户3") && !first.contains("批量客户2\n"));
		((XListView) list).startLoadMore();
		// Load-more work is delayed, so the looper is run two seconds ahead before waiting for the
		// reply.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Screens.waitFor(() -> Screens.texts(list).contains("批量客户1\n"));
		assertTrue(Screens.texts(list).contains("批量客户2\n"));
	}

	@Test
	public void tappingThePullToRefreshHeaderOpensNothingWhileARowStillOpens() throws Exception {
		CameraActivity home = admin();
		add(home, "密云果品公司", false);
		Activity manage = Screens.open(home, "客户管理");
		ListView list = (ListView) manage.findViewById(R.id.customermanagelistview);
		// A real finger tap on the header goes through ListView's own click handling, which skips
		// the non-selectable header.
		tap(list, 0);
		assertNull(shadowOf(manage).getNextStartedActivity());
		assertFalse(manage.isFinishing());
		// The same kind of tap on a customer row does open that customer's tabs.
		tap(list, position(list, "密云果品公司"));
		assertEquals(MyCustomerActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theCustomerPickerReturnsTheChosenCustomer() throws Exception {
		CameraActivity home = admin();
		Map<String, Object> c = add(home, "延庆旅游公司", false);
		Activity picker = Screens.open(home, "选择客户");
		ListView list = (ListView) picker.findViewById(R.id.customermanagelistview);
		// Position 0 is the newest customer, the one just added; the picker answers with a result
		// instead of opening anything.
		list.performItemClick(null, 0, 0);
		assertTrue(picker.isFinishing());
		// The result code and the id and name extras are what the calling screen reads back.
		assertEquals(1001, shadowOf(picker).getResultCode());
		assertEquals(MobileService.intOf(c.get("id")), shadowOf(picker).getResultIntent().getIntExtra("return_cus_id", 0));
		assertEquals("延庆旅游公司", shadowOf(picker).getResultIntent().getStringExtra("return_cus_name"));
	}

	@Test
	public void cancellingTheCameraOnTheEditFormKeepsThePhotoAndTheFormKnowsWhoEdits() throws Exception {
		CameraActivity home = admin();
		Map<String, Object> c = add(home, "顺义花卉公司", true);
		Object img = c.get("img_url");
		Activity mine = Screens.open(home, "我的客户");
		panel(mine, "顺义花卉公司").findViewById(R.id.change).performClick();
		Intent edit = shadowOf(mine).getNextStartedActivity();
		// The edit intent carries who is editing and their role, as the form needs them.
		assertEquals("admin", edit.getStringExtra("u_name"));
		assertEquals(1, edit.getIntExtra("roleid", 0));
		UpdateCustomerActivity form = Screens.start(edit);
		click(form, R.id.photographtextbutton);
		// A cancelled camera result must leave the existing photo in place on submit.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		click(form, R.id.submit);
		Screens.waitFor(form::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals(img, c.get("img_url"));
	}

	@Test
	public void theEditFormWithoutNetworkOrServerStopsLoadingAndSaysTheSaveFailed() throws Exception {
		CameraActivity home = admin();
		add(home, "怀柔山庄公司", false);
		Activity mine = Screens.open(home, "我的客户");
		panel(mine, "怀柔山庄公司").findViewById(R.id.change).performClick();
		Intent edit = shadowOf(mine).getNextStartedActivity();
		// With the network off, the loading dialog must be closed again rather than left spinning.
		Screens.network(false);
		Screens.start(edit);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Screens.network(true);
		// Screens.serverDown runs the block while the server fails; the block returns null only
		// because it must return a value.
		Screens.serverDown(() -> {
			UpdateCustomerActivity form = Screens.start(edit);
			// 资料没有取到, 点照片不出错
			click(form, R.id.images);
			type(form, R.id.crsname, "怀柔山庄公司");
			type(form, R.id.telphone, "010-66660000");
			type(form, R.id.linkman_name, "赵经理");
			type(form, R.id.linkman_mobile, "13911112222");
			// A failed save shows the failure toast and leaves the form open for another try.
			assertEquals("提交失败", Screens.clickForToast(form, R.id.submit));
			assertFalse(form.isFinishing());
			return null;
		});
	}

	@Test
	public void addingAContactOrACustomerWithoutTheServerSaysItFailed() throws Exception {
		CameraActivity home = admin();
		add(home, "平谷桃园公司", false);
		Activity mine = Screens.open(home, "我的客户");
		panel(mine, "平谷桃园公司").findViewById(R.id.add).performClick();
		AddLinkManActivity contact = Screens.start(shadowOf(mine).getNextStartedActivity());
		type(contact, R.id.true_name, "孙会计");
		type(contact, R.id.telphone, "13966667777");
		// Both forms are filled while the server is still up, so only their submits happen during
		// the outage.
		AddCustomerActivity customer = fill(addForm(home), "房山石材公司");
		Screens.serverDown(() -> {
			assertEquals("提交失败", Screens.clickForToast(contact, R.id.submit));
			assertEquals("提交失败", Screens.clickForToast(customer, R.id.submit));
			return null;
		});
		assertFalse(contact.isFinishing() || customer.isFinishing());
	}

	@Test
	public void theListsStopLoadingWhenTheFirstLoadFailsAndThenLoadMoreWithoutCrashing() throws Exception {
		CameraActivity home = admin();
		Screens.network(false);
		// The first pass opens each list offline and requires its loading dialog to be closed.
		for (String entry : new String[] {"客户管理", "客户标注", "客户通讯录", "选择客户"}) {
			Screens.open(home, entry);
			assertFalse(entry, ShadowDialog.getLatestDialog().isShowing());
		}
		Screens.network(true);
		List<Activity> lists = new ArrayList<>();
		// The second pass opens the lists while the server fails; these activities are kept for
		// the load-more pass below.
		Screens.serverDown(() -> {
			for (String entry : new String[] {"选择客户", "客户管理", "我的客户", "客户标注", "客户通讯录"}) {
				lists.add(Screens.open(home, entry));
				assertFalse(entry, ShadowDialog.getLatestDialog().isShowing());
			}
			return null;
		});
		// The picker, opened first, is left out of the load-more pass.
		for (Activity list : lists.subList(1, lists.size())) {
			((XListView.IXListViewListener) list).onLoadMore();
			// The 2100 ms idle passes the delay before the load starts; the failing load must not
			// crash or close the screen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			Screens.settle();
			assertFalse(list.isFinishing());
		}
	}

	@Test
	public void theContactScreensStopLoadingWhenOffline() throws Exception {
		CameraActivity home = admin();
		add(home, "昌平电子公司", false);
		Activity phones = Screens.open(home, "客户通讯录");
		((ListView) phones.findViewById(R.id.customerphonelist)).performItemClick(null, 1, 1);
		Intent phone = shadowOf(phones).getNextStartedActivity();
		MyCustomerActivity tabs = tabs(home, "昌平电子公司");
		((RadioButton) tabs.findViewById(R.id.radio_button1)).setChecked(true);
		// The tab's activity is started from its content intent, since the test needs that intent
		// to start the screen again offline.
		Intent contacts = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		LinkmanListActivity list = Screens.start(contacts);
		ListView rows = (ListView) list.findViewById(R.id.linkmanlistview);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		rows.getChildAt(0).findViewById(R.id.detail).performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		Screens.network(false);
		// Each of the three contact screens is started offline and must close its loading dialog.
		for (Intent screen : new Intent[] {phone, contacts, detail}) {
			Screens.start(screen);
			assertFalse(screen.getComponent().getShortClassName(), ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void theListsShowTheirFirstPageAgainWhenTheUserComesBackAfterLoadingMore() throws Exception {
		CameraActivity home = admin();
		for (int i = 1; i <= 21; i++) {
			// Twenty-one customers guarantee at least three pages of ten, so a load-more always
			// has more to fetch.
			addQuickly(home, "回访客户" + i, "回访联系人" + i);
		}
		Object[][] screens = {{"客户管理", R.id.customermanagelistview}, {"我的客户", R.id.customermanagelistview},
				{"客户标注", R.id.customertaglistview}, {"客户通讯录", R.id.customerphonelist}};
		for (Object[] screen : screens) {
			String entry = (String) screen[0];
			ActivityController<Activity> controller = controller(home, entry);
			ListView list = (ListView) controller.get().findViewById((Integer) screen[1]);
			((XListView.IXListViewListener) controller.get()).onLoadMore();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			// More than 12 entries (header, footer and over ten rows) proves that a second page
			// was appended.
			Screens.waitFor(() -> list.getCount() > 12);
			// 打开别的界面时新增了一个客户, 回来后列表从头显示
			addQuickly(home, "新客户" + entry, "新联系人" + entry);
			// Drives the activity off screen and back, which should make the list reload from its
			// first page.
			controller.pause().stop().restart().start().resume();
			Screens.waitFor(() -> Screens.texts(list).contains("新联系人" + entry) || Screens.texts(list).contains("新客户" + entry));
			Screens.settle();
			Set<Integer> ids = new HashSet<>();
			// Skips the header and footer positions; the set fails on any repeated id.
			for (int p = 1; p < list.getCount() - 1; p++) {
				Object row = list.getItemAtPosition(p);
				// The phone list holds ContactDetailModel rows; the other lists hold CustomerModel
				// rows.
				assertTrue(entry, ids.add(row instanceof CustomerModel ? ((CustomerModel) row).getId() : ((ContactDetailModel) row).getId()));
			}
		}
	}

	@Test
	public void aRecycledRowOfAnUnmarkedCustomerDoesNotSayMarked() throws Exception {
		CameraActivity home = admin();
		// Screens.post calls the server's add action directly; only the first customer gets
		// coordinates.
		Screens.post(home, "add_customer", "crsname", "已标注的客户", "areaid", 102, "lat", "39.9", "lng", "116.4");
		Screens.post(home, "add_customer", "crsname", "未标注的客户", "areaid", 102);
		Object[][] screens = {{"客户管理", R.id.customermanagelistview}, {"我的客户", R.id.customermanagelistview},
				{"客户标注", R.id.customertaglistview}};
		for (Object[] screen : screens) {
			ListView list = (ListView) Screens.open(home, (String) screen[0]).findViewById((Integer) screen[1]);
			View row = list.getAdapter().getView(position(list, "已标注的客户"), null, list);
			assertEquals("已标注", text(row, R.id.tagtext));
			// The marked customer's row is passed back as convertView, so a recycled row must have
			// its tag text cleared, not kept.
			row = list.getAdapter().getView(position(list, "未标注的客户"), row, list);
			assertEquals((String) screen[0], "", text(row, R.id.tagtext));
		}
	}

	/** Adds a customer through 我的客户's add form (北京市 朝阳区, main contact 赵经理); returns what the stub stored. */
	private Map<String, Object> add(CameraActivity home, String name, boolean photo) throws Exception {
		// Every customer gets the same area, address and main contact; only the name and the photo
		// vary.
		AddCustomerActivity form = fill(addForm(home), name);
		if (photo) {
			click(form, R.id.photographtextbutton);
			Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
			// Plays the camera: an 8x8 JPEG is written to the file the form asked for in
			// EXTRA_OUTPUT before the OK result is delivered.
			try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
			assertEquals("拍摄成功", toast());
		}
		click(form, R.id.submit);
		Screens.waitFor(form::isFinishing);
		assertEquals("添加成功", toast());
		// Looked up by title, so each test's customer name must be unique in the shared stub.
		Map<String, Object> c = Screens.stub().find("customers", "title", name);
		assertNotNull(c);
		return c;
	}

	/** Adds a customer with its main contact as the user, without the form. */
	private static void addQuickly(CameraActivity home, String name, String contact) throws Exception {
		// The main contact is sent as a one-element JSON array under linkman.
		Screens.post(home, "add_customer", "crsname", name, "areaid", 102,
				"linkman", new JSONArray().put(new JSONObject().put("true_name", contact)));
	}

	/** Opens the home menu's entry as Screens.open does, keeping the activity's controller. */
	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> controller(CameraActivity home, String entry) throws Exception {
		// The entry is opened by its index in home.names, the same list the home menu shows.
		home.open(home.names.indexOf(entry));
		Intent intent = shadowOf(home).getNextStartedActivity();
		ActivityController<Activity> controller = Robolectric
				.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		Screens.settle();
		return controller;
	}

	private static AddCustomerActivity addForm(CameraActivity home) throws Exception {
		Activity mine = Screens.open(home, "我的客户");
		click(mine, R.id.add);
		// The add button on 我的客户 opens the form, started here from the recorded intent.
		return Screens.start(shadowOf(mine).getNextStartedActivity());
	}

	private static AddCustomerActivity fill(AddCustomerActivity form, String name) throws Exception {
		// Leaves the photo alone and returns the form, so callers can submit it or add a photo
		// first.
		type(form, R.id.crsname, name);
		pick(form, R.id.province, "北京市");
		pick(form, R.id.areaid, "朝阳区");
		type(form, R.id.address, "建国路88号");
		type(form, R.id.telphone, "010-66660000");
		type(form, R.id.linkman_name, "赵经理");
		type(form, R.id.linkman_mobile, "13911112222");
		((RadioButton) form.findViewById(R.id.female)).setChecked(true);
		return form;
	}

	/** Clicks a province or city field, and the area of that name in the picker it opens. */
	private static void pick(Activity form, int field, String name) throws Exception {
		click(form, field);
		Activity picker = Screens.start(shadowOf(form).getNextStartedActivity());
		ListView areas = (ListView) picker.findViewById(R.id.citylist);
		// The area list loads asynchronously, so the loop waits for its adapter before searching
		// it.
		Screens.waitFor(() -> areas.getAdapter() != null);
		for (int i = 0; i < areas.getAdapter().getCount(); i++) {
			if (name.equals(((CityModel) areas.getAdapter().getItem(i)).getAreaName())) {
				// Clicking the matching area closes the picker and must write that name into the
				// form field.
				areas.performItemClick(null, i, i);
				assertEquals(name, text(form, field));
				return;
			}
		}
		fail("no area " + name);
	}

	/** The list position (after the pull-to-refresh header) of the customer of that name. */
	private static int position(ListView list, String name) {
		// Runs from 1 to getCount() - 2, skipping the XListView header and footer; each row is
		// assumed to be a CustomerModel.
		for (int p = 1; p < list.getCount() - 1; p++) {
			if (name.equals(((CustomerModel) list.getItemAtPosition(p)).getTitle())) {
				return p;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Taps the list's row at that position with a finger, as a person would. */
	private static void tap(ListView list, int p) {
		// getChildAt counts from the first visible row, so the position is offset by
		// getFirstVisiblePosition.
		View row = list.getChildAt(p - list.getFirstVisiblePosition());
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		// Down and up 50 ms apart at the row's centre count as a tap; idling a second then runs
		// the click that ListView posts.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps the customer's row in 我的客户, which opens its panel (详情, 修改, 添加联系人); returns the row. */
	private static View panel(Activity mine, String name) throws Exception {
		ListView list = (ListView) mine.findViewById(R.id.customermanagelistview);
		int p = position(list, name);
		View row = list.getChildAt(p - list.getFirstVisiblePosition());
		// Clicking a row in 我的客户 reveals its button panel instead of opening a screen, which the
		// visibility check confirms.
		list.performItemClick(row, p, p);
		Screens.settle();
		assertEquals(View.VISIBLE, row.findViewById(R.id.layoutchoosen).getVisibility());
		return row;
	}

	/** Opens the customer's tabs from 客户管理. */
	private static MyCustomerActivity tabs(CameraActivity home, String name) throws Exception {
		Activity manage = Screens.open(home, "客户管理");
		ListView list = (ListView) manage.findViewById(R.id.customermanagelistview);
		// In the manage list a row click opens the customer's tabs directly.
		list.performItemClick(null, position(list, name), 0);
		return Screens.start(shadowOf(manage).getNextStartedActivity());
	}

	/** Checks the tab's button and starts the screen of the tab it selects, as the tab host would. */
	private static <T extends Activity> T tab(MyCustomerActivity tabs, int button) throws Exception {
		((RadioButton) tabs.findViewById(button)).setChecked(true);
		// Checking the radio button switches the tab; its activity is then started by hand from
		// the tab's content intent.
		return Screens.start(shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
	}

	private static List<Map<String, Object>> linkmen(Map<String, Object> c) throws Exception {
		// equals compares boxed values, so the stub must store customer_id with the same type as
		// the customer's id.
		return Screens.stub().table("linkmen").stream().filter(l -> c.get("id").equals(l.get("customer_id"))).collect(Collectors.toList());
	}

	private static CameraActivity admin() throws Exception {
		// Logs in again on every call, returning a fresh home screen.
		return Screens.home("admin", "123456");
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String texts(Activity screen) {
		return Screens.texts(screen.getWindow().getDecorView());
	}
}
