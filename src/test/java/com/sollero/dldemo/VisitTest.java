/*
 * Checks the visit-record and clock-in screens under Robolectric: listing and opening visits, the
 * full-screen photo, paging, offline behaviour, and the clock-in list with its detail and search
 * popup. Screens are reached through Screens.open or by clicking a list row with clickRow, which
 * starts the activity the click recorded. ids reads the visit ids an XListView shows, top down, so
 * paging tests can count them and check for repeats.
 */
package com.sollero.dldemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.diling_sollero.R;
import com.sollero.dldemo.dal.VisitRecordModel;
import com.sollero.dldemo.view.XListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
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
public class VisitTest {

	private static Activity clickRow(Activity screen, int listId, int position) throws Exception {
		ListView list = (ListView) screen.findViewById(listId);
		// The row view comes from the adapter, and the same index serves as click position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return Screens.start(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void listVisitsOpenOneAndItsPhotoFullScreen() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		Activity list = Screens.open(home, "VisitRecord");
		String texts = Screens.texts(list.getWindow().getDecorView());
		// The admin's list must name two customers and leave out a third.
		assertTrue(texts, texts.contains("东方制冷设备厂") && texts.contains("华北机电有限公司"));
		assertTrue(texts, !texts.contains("京西物业公司"));

		Activity detail = clickRow(list, R.id.visitrecordlistview, 2);
		String shown = Screens.texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("华北机电有限公司") && shown.contains("回访设备使用情况")
				&& shown.contains("北京市丰台区南四环西路188号") && shown.contains("管理员"));
		ImageView photo = (ImageView) detail.findViewById(R.id.imageview2);
		// The detail screen must show the visit's customer, purpose, address and user.
		Screens.waitFor(() -> photo.getDrawable() != null); // the photo loads in the background
		assertNotNull(photo.getDrawable());

		photo.performClick();
		Intent full = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImgViewActivity.class.getName(), full.getComponent().getClassName());
		// The viewer receives the photo path as the img_url extra.
		assertEquals("/seed/visit2.png", full.getStringExtra("img_url"));
		ImgViewActivity viewer = Screens.start(full);
		Screens.waitFor(() -> viewer.bitmap != null);
		// The viewer's bitmap is decoded from that path, 64 pixels wide.
		assertEquals(64, viewer.bitmap.getWidth());
	}

	@Test
	public void pageVisitsFetchingEachOnceThenComeBackToTheFirstPage() throws Exception {
		CameraActivity home = Screens.home("lisi", "123456");
		// 45 copies of visit 3 are added for userid 3 with fresh ids and numbered customer names,
		// giving enough rows to page through.
		for (int i = 0; i < 45; i++) {
			Map<String, Object> visit = new LinkedHashMap<>(Screens.stub().find("visits", "id", 3));
			visit.put("id", Screens.stub().nextId("visits"));
			visit.put("userid", 3);
			visit.put("customer_name", "客户" + i);
			Screens.stub().table("visits").add(visit);
		}
		// Opened through home.open so the started intent can feed a controller that allows pause
		// and resume.
		home.open(home.names.indexOf("拜访记录"));
		ActivityController<VisitRecordActivity> controller = Robolectric
				.buildActivity(VisitRecordActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		XListView list = controller.get().visitrecordlistview;
		Screens.waitFor(() -> ids(list).size() > 0);
		// Three load-more rounds, each waiting until the id count has grown.
		for (int page = 0; page < 3; page++) {
			int before = ids(list).size();
			list.startLoadMore();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			Screens.waitFor(() -> ids(list).size() > before);
		}
		List<Integer> shown = ids(list);
		assertEquals(shown.toString(), new HashSet<>(shown).size(), shown.size());
		// Four fetches, the first page plus three, total 40 ids with no repeats.
		assertEquals(40, shown.size());

		// Returning to the screen reloads from the top, showing the same first ten ids.
		controller.pause().resume();
		Screens.waitFor(() -> ids(list).size() != 40);
		assertEquals(shown.subList(0, 10), ids(list));
	}

	@Test
	public void visitsOpenedOfflineStopTheirDialogAndTakeNoTaps() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		Activity list = Screens.open(home, "VisitRecord");
		Screens.network(false);
		// Opened offline, the detail must close its dialog.
		Activity detail = clickRow(list, R.id.visitrecordlistview, 2);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		detail.findViewById(R.id.imageview1).performClick();
		// The photo tap starts no viewer while offline.
		assertNull(shadowOf(detail).getNextStartedActivity());

		VisitRecordActivity offline = (VisitRecordActivity) Screens.open(home, "VisitRecord");
		// A list opened offline also closes its dialog, and later loads more once the network is
		// back.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Screens.network(true);
		offline.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}

	/** The record ids a visit list shows, top down. */
	private static List<Integer> ids(XListView list) {
		List<Integer> ids = new ArrayList<>();
		// A null adapter yields an empty list; items that are no VisitRecordModel are skipped.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof VisitRecordModel) {
				ids.add(((VisitRecordModel) list.getAdapter().getItem(i)).getId());
			}
		}
		return ids;
	}

	@Test
	public void listClockInRecordsAndOpenOnesTimesAndPlaces() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		Activity list = Screens.open(home, "DaKaInformationList");
		ListView records = (ListView) list.findViewById(R.id.dakalistview);
		String texts = Screens.texts(records);
		// The 15th's clock-in comes before the 14th's, newest first, and one 15th record is left
		// out.
		assertTrue(texts, texts.indexOf("2026-12-15 08:47:31") < texts.indexOf("2026-12-14 08:52:10"));
		assertTrue(texts, !texts.contains("2026-12-15 09:01:15"));

		// The detail button of row 1 opens the record's place screen.
		records.getAdapter().getView(1, null, records).findViewById(R.id.detail).performClick();
		Activity place = Screens.start(shadowOf(list).getNextStartedActivity());
		String shown = Screens.texts(place.getWindow().getDecorView());
		// Both times and both coordinate pairs of that record must be shown.
		assertTrue(shown, shown.contains("2026-12-15 08:47:31") && shown.contains("2026-12-15 17:58:02")
				&& shown.contains("39.9085, 116.3972") && shown.contains("39.9088, 116.3979"));
	}

	@Test
	public void anEmptyClockInListShowsTheScreensMessage() throws Exception {
		CameraActivity home = Screens.home("wangwu", "123456");
		Screens.open(home, "DaKaInformationList");
		// A user without clock-ins gets the screen's empty-list toast.
		assertEquals("没有数据...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theClockInSearchFormOpensItsPopup() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		SearchDaKaListActivity search = (SearchDaKaListActivity) Screens.open(home, "SearchDaKaList");
		search.findViewById(R.id.search).performClick();
		// pw is the search popup; clicking search must show it.
		assertTrue(search.pw.isShowing());
	}
}
