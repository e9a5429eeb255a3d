package com.sollero.dldemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.diling_sollero.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VisitTest {

	private static Activity clickRow(Activity screen, int listId, int position) throws Exception {
		ListView list = (ListView) screen.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return Screens.start(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void listVisitsOpenOneAndItsPhotoFullScreen() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		Activity list = Screens.open(home, "VisitRecord");
		String texts = Screens.texts(list.getWindow().getDecorView());
		assertTrue(texts, texts.contains("东方制冷设备厂") && texts.contains("华北机电有限公司"));
		assertTrue(texts, !texts.contains("京西物业公司"));

		Activity detail = clickRow(list, R.id.visitrecordlistview, 2);
		String shown = Screens.texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("华北机电有限公司") && shown.contains("回访设备使用情况")
				&& shown.contains("北京市丰台区南四环西路188号") && shown.contains("管理员"));
		ImageView photo = (ImageView) detail.findViewById(R.id.imageview2);
		assertNotNull(photo.getDrawable());

		photo.performClick();
		Intent full = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImgViewActivity.class.getName(), full.getComponent().getClassName());
		assertEquals("/seed/visit2.png", full.getStringExtra("img_url"));
		ImgViewActivity viewer = Screens.start(full);
		Screens.waitFor(() -> viewer.bitmap != null);
		assertEquals(64, viewer.bitmap.getWidth());
	}

	@Test
	public void listClockInRecordsAndOpenOnesTimesAndPlaces() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		Activity list = Screens.open(home, "DaKaInformationList");
		ListView records = (ListView) list.findViewById(R.id.dakalistview);
		String texts = Screens.texts(records);
		assertTrue(texts, texts.indexOf("2026-12-15 08:47:31") < texts.indexOf("2026-12-14 08:52:10"));
		assertTrue(texts, !texts.contains("2026-12-15 09:01:15"));

		records.getAdapter().getView(1, null, records).findViewById(R.id.detail).performClick();
		Activity place = Screens.start(shadowOf(list).getNextStartedActivity());
		String shown = Screens.texts(place.getWindow().getDecorView());
		assertTrue(shown, shown.contains("2026-12-15 08:47:31") && shown.contains("2026-12-15 17:58:02")
				&& shown.contains("39.9085, 116.3972") && shown.contains("39.9088, 116.3979"));
	}

	@Test
	public void anEmptyClockInListShowsTheScreensMessage() throws Exception {
		CameraActivity home = Screens.home("wangwu", "123456");
		Screens.open(home, "DaKaInformationList");
		assertEquals("没有数据...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theClockInSearchFormOpensItsPopup() throws Exception {
		CameraActivity home = Screens.home("admin", "123456");
		SearchDaKaListActivity search = (SearchDaKaListActivity) Screens.open(home, "SearchDaKaList");
		search.findViewById(R.id.search).performClick();
		assertTrue(search.pw.isShowing());
	}
}
