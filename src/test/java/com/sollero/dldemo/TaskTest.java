/*
 * Tests for the task screens: adding, to-do, done, handed-up and search lists, details, reporting
 * a result, and paging, all run through the real screens against the stub. addTask() fills and
 * submits the add screen and returns the stub's stored row, found by its content. Each test makes
 * its content unique with System.nanoTime(), so the shared tables can be searched without clashing
 * with rows from other tests. menu() opens a list through the QuestMain screen, open() clicks a
 * row's detail view, and report() picks a result, stores a photo file and submits. Lists are read
 * as text through Screens.texts().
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.diling_sollero.R;
import com.sollero.dldemo.view.XListView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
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
public class TaskTest {

	@Test
	public void addATaskForAnotherUserPickedWithSelectUser() throws Exception {
		String content = "add " + System.nanoTime();
		Map<String, Object> task = addTask("admin", "张三", content);
		assertEquals("任务已下达", ShadowToast.getTextOfLatestToast());
		// transactor is the picked person's user id, 2, and userid is the giver's, 1. Checking the
		// first radio button gives priority 2.
		assertEquals(2, ((Number) task.get("transactor")).intValue());
		assertEquals(1, ((Number) task.get("userid")).intValue());
		assertEquals(2, ((Number) task.get("priority")).intValue());
		assertEquals(1, ((Number) task.get("status")).intValue());
	}

	@Test
	public void theHandlerSeesItToDoReportsAResultAndBothSidesSeeItDone() throws Exception {
		String content = "report " + System.nanoTime();
		addTask("admin", "张三", content);
		CameraActivity zhangsan = Screens.home("zhangsan", "123456");
		Activity todo = menu(zhangsan, R.id.todoquest);
		waitForText(todo, content);
		assertTrue(text(todo).contains("管理员"));
		ToDoQuestDetailActivity detail = open(todo, content);
		waitForText(detail, content);
		// Row 0 of the result list is the done result; the detail screen closes after the server
		// accepts the report.
		report(detail, 0, "办好了");
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());

		Activity done = menu(zhangsan, R.id.donequest);
		waitForText(done, content);
		DoneQuestDetailActivity shown = open(done, content);
		waitForText(shown, "办好了");
		assertTrue(text(shown).contains("已办"));
		// The stored photo name must end in .jpeg; clicking it must open a screen that loads the
		// image.
		String img = ((TextView) shown.findViewById(R.id.img_url)).getText().toString();
		assertTrue(img, img.endsWith(".jpeg"));
		shown.findViewById(R.id.img_url).performClick();
		final ImgViewActivity photo = Screens.start(shadowOf(shown).getNextStartedActivity());
		Screens.waitFor(() -> ((ImageView) photo.findViewById(R.id.iv)).getDrawable() != null);

		// The giver's handed-up list shows the same task with the handler's name.
		Activity handedUp = menu(Screens.home("admin", "123456"), R.id.handupquest);
		waitForText(handedUp, content);
		DoneQuestDetailActivity given = open(handedUp, content);
		waitForText(given, "办好了");
		assertTrue(text(given).contains("张三"));
	}

	@Test
	public void aRefusalIsShownAsRefusedOnTheDoneSide() throws Exception {
		String content = "refuse " + System.nanoTime();
		addTask("admin", "李四", content);
		CameraActivity lisi = Screens.home("lisi", "123456");
		ToDoQuestDetailActivity detail = open(menu(lisi, R.id.todoquest), content);
		// Row 1 is the refusal.
		report(detail, 1, "不办");
		Activity shown = open(menu(lisi, R.id.donequest), content);
		waitForText(shown, "不办");
		assertTrue(text(shown).contains("回绝"));
	}

	@Test
	public void aTaskStillToDoOpensReadOnlyFromHandedUp() throws Exception {
		String content = "readonly " + System.nanoTime();
		addTask("admin", "王五", content);
		ToDoQuestDetailActivity detail = open(menu(Screens.home("admin", "123456"), R.id.handupquest), content);
		waitForText(detail, content);
		// The giver opens a task that is still to do without the submit button and with the
		// content field disabled.
		assertEquals(View.GONE, detail.findViewById(R.id.submit).getVisibility());
		assertFalse(detail.findViewById(R.id.content).isEnabled());
	}

	@Test
	public void searchTheToDoListByKeywordAndDates() throws Exception {
		String word = "kw" + System.nanoTime();
		addTask("admin", "张三", word + " one");
		addTask("admin", "张三", "other " + System.nanoTime());
		ToDoQuestListActivity todo = (ToDoQuestListActivity) menu(Screens.home("zhangsan", "123456"), R.id.todoquest);
		waitForText(todo, word);
		todo.findViewById(R.id.search).performClick();
		// The keyword field stays filled, so the second search below combines the keyword with a
		// new start date.
		todo.titleedittext.setText(word);
		todo.begindate.setText("2024-03-01");
		todo.enddate.setText("2024-03-31");
		todo.okbutton.performClick();
		Screens.waitFor(() -> !text(todo).contains("other "));
		assertTrue(text(todo).contains(word + " one"));
		todo.findViewById(R.id.search).performClick();
		// Starting after the tasks' March dates hides the keyword's task too; the end date is left
		// at the end of March.
		todo.begindate.setText("2024-04-01");
		todo.okbutton.performClick();
		Screens.waitFor(() -> !text(todo).contains(word));
	}

	@Test
	public void filterTheDoneListByPersonThroughQuestPersonList() throws Exception {
		String content = "person " + System.nanoTime();
		addTask("admin", "王五", content + " from admin");
		addTask("lisi", "王五", content + " from lisi");
		CameraActivity wangwu = Screens.home("wangwu", "123456");
		report(open(menu(wangwu, R.id.todoquest), content + " from admin"), 0, "ok");
		report(open(menu(wangwu, R.id.todoquest), content + " from lisi"), 0, "ok");
		DoneQuestListActivity done = (DoneQuestListActivity) menu(wangwu, R.id.donequest);
		waitForText(done, content + " from lisi");
		done.findViewById(R.id.search).performClick();
		done.transactor.performClick();
		Activity people = Screens.start(shadowOf(done).getNextStartedActivity());
		waitForText(people, "李四");
		// The person list offers the givers of the current user's tasks, not the user himself.
		assertFalse(text(people).contains("王五"));
		pick((ListView) people.findViewById(R.id.questpersonlistview), "李四");
		// The picked name is written back into the search form's transactor field.
		assertEquals("李四", done.transactor.getText().toString());
		done.okbutton.performClick();
		Screens.waitFor(() -> !text(done).contains(content + " from admin"));
		assertTrue(text(done).contains(content + " from lisi"));
	}

	@Test
	public void addingWithoutPersonOrContentShowsTheScreensMessage() throws Exception {
		QuestAddActivity add = (QuestAddActivity) menu(Screens.home("admin", "123456"), R.id.addquest);
		add.submit.performClick();
		// The checks come in this order: dates first, then the person, then the content; each
		// failed check leaves the screen open.
		assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
		add.questdate.setText("2024-03-10");
		add.questenddate.setText("2024-03-12");
		add.submit.performClick();
		assertEquals("请选择办理人", ShadowToast.getTextOfLatestToast());
		pickPerson(add, "李四");
		add.submit.performClick();
		assertEquals("请填写任务内容", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}

	@Test
	public void reportingNeedsAResultAndAPhotoAndOnlyTheHandlerMayReport() throws Exception {
		String content = "notmine " + System.nanoTime();
		addTask("admin", "张三", content);
		Activity search = menu(Screens.home("admin", "123456"), R.id.searchquest);
		waitForText(search, content);
		ToDoQuestDetailActivity detail = open(search, content);
		waitForText(detail, content);
		detail.submit.performClick();
		assertEquals("请选择处理结果", ShadowToast.getTextOfLatestToast());
		// styletext is a static field, so setting it directly skips the result list and reaches
		// the photo check.
		ToDoQuestDetailActivity.styletext.setText("已办");
		detail.submit.performClick();
		assertEquals("请拍照", ShadowToast.getTextOfLatestToast());
		report(detail, 0, "admin tries");
		// The server's refusal, shown when someone other than the handler reports, keeps the
		// screen open.
		assertEquals("只有办理人可以办理该任务", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void screensOpenedOfflineStopTheirDialogAndAPullOrTapThenDoesNotCrash() throws Exception {
		String content = "offline " + System.nanoTime();
		CameraActivity lisi = Screens.home("lisi", "123456");
		// The task is made by a direct request, since no list may be opened online before each
		// offline open; transactor 3 is 李四 (lisi).
		Screens.post(Screens.home("admin", "123456"), "add_tasks", "startdate", "2024-03-10", "enddate", "2024-03-12",
				"transactor", 3, "remarks", content, "priority", 1);
		// Each list is opened offline and must drop its dialog; it is then pulled online to check
		// that a pull after the failed first load runs through.
		for (int button : new int[] {R.id.todoquest, R.id.donequest, R.id.handupquest}) {
			Screens.network(false);
			Activity list = menu(lisi, button);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			Screens.network(true);
			((XListView.IXListViewListener) list).onLoadMore();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		}
		Activity todo = menu(lisi, R.id.todoquest);
		waitForText(todo, content);
		Screens.network(false);
		open(todo, content);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Screens.network(true);
		// The task is marked done by a direct request, so it appears in the done list.
		Screens.post(lisi, "update_tasks", "id", Screens.stub().find("tasks", "remarks", content).get("id"),
				"status", 2, "summary", "ok", "images", "");
		Activity done = menu(lisi, R.id.donequest);
		waitForText(done, content);
		Screens.network(false);
		Activity detail = open(done, content);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		detail.findViewById(R.id.img_url).performClick();
		// Offline, tapping the photo on the done detail must not start the image screen.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void aSubmitTheServerNeverAnsweredSaysSo() throws Exception {
		String content = "down " + System.nanoTime();
		QuestAddActivity add = (QuestAddActivity) menu(Screens.home("admin", "123456"), R.id.addquest);
		add.questdate.setText("2024-03-10");
		add.questenddate.setText("2024-03-12");
		pickPerson(add, "张三");
		add.questcontent.setText(content);
		Screens.serverDown(() -> {
			// clickForToast waits for the new toast, so the failed request has fully come back
			// before the server setting is restored.
			assertEquals("当前网络不可用", Screens.clickForToast(add, R.id.submit));
			return null;
		});
		assertFalse(add.isFinishing());
		// After a failed submit the same content can still be added normally.
		addTask("admin", "张三", content);
		ToDoQuestDetailActivity detail = open(menu(Screens.home("zhangsan", "123456"), R.id.todoquest), content);
		waitForText(detail, content);
		Screens.serverDown(() -> {
			report(detail, 0, "办好了");
			return null;
		});
		// report() waits for the toast inside the block, so it is the failure's toast that is read
		// here.
		assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void theToDoListPagesResumesAndSearchesWithoutRepeats() throws Exception {
		CameraActivity admin = Screens.home("admin", "123456");
		// Tasks are given to user 3, so they fill lisi's to-do list.
		pagesResumesAndSearches(Screens.home("lisi", "123456"), R.id.todoquest, remarks -> Screens.post(admin,
				"add_tasks", "startdate", "2024-03-10", "enddate", "2024-03-12", "transactor", 3, "remarks", remarks,
				"priority", 1));
	}

	@Test
	public void theDoneListPagesResumesAndSearchesWithoutRepeats() throws Exception {
		CameraActivity admin = Screens.home("admin", "123456");
		CameraActivity wangwu = Screens.home("wangwu", "123456");
		// Each record is given to user 4 and then reported by wangwu, so it lands in his done
		// list.
		pagesResumesAndSearches(wangwu, R.id.donequest, remarks -> {
			Screens.post(admin, "add_tasks", "startdate", "2024-03-10", "enddate", "2024-03-12", "transactor", 4,
					"remarks", remarks, "priority", 1);
			Screens.post(wangwu, "update_tasks", "id", Screens.stub().find("tasks", "remarks", remarks).get("id"),
					"status", 2, "summary", "ok", "images", "");
		});
	}

	@Test
	public void theHandedUpListPagesResumesAndSearchesWithoutRepeats() throws Exception {
		CameraActivity zhangsan = Screens.home("zhangsan", "123456");
		// zhangsan gives the tasks, so they fill his handed-up list.
		pagesResumesAndSearches(zhangsan, R.id.handupquest, remarks -> Screens.post(zhangsan, "add_tasks",
				"startdate", "2024-03-10", "enddate", "2024-03-12", "transactor", 4, "remarks", remarks, "priority", 1));
	}

	/**
	 * Creates one record with the given content in whichever list is under test.
	 */
	private interface Make {
		void record(String remarks) throws Exception;
	}

	/**
	 * An older and a newer other task around twelve found by a word: the list pages once without repeats, a resume
	 * reloads it from the top, a search after paging shows only what it finds, pages on with it and keeps it on resume.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private void pagesResumesAndSearches(CameraActivity home, int button, Make make) throws Exception {
		// Fourteen records are made in order: other 1, twelve keyword rows a0 to a11, then other
		// 2. The assertions below expect the newest first, in pages of 10.
		String word = "pg" + System.nanoTime();
		String other = "other" + System.nanoTime();
		make.record(other + " 1");
		for (int i = 0; i < 12; i++) {
			make.record(word + " a" + i);
		}
		make.record(other + " 2");
		Activity main = Screens.open(home, "QuestMain");
		main.findViewById(button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<Activity> c = Robolectric.buildActivity(
				(Class) Class.forName(intent.getComponent().getClassName()), intent).setup();
		Activity list = c.get();
		// The first page shows other 2 and a11 down to a3.
		waitForText(list, word + " a11");
		loadMore(list, other + " 1");
		// All twelve keyword rows must be shown once, with no repeats.
		assertEquals(12, rows(list, word).size());
		make.record(word + " new");
		c.pause().resume();
		waitForText(list, word + " new");
		// A resume reloads only the first page: the new row, other 2, and a11 down to a4, which
		// makes 9 keyword rows.
		assertEquals(9, rows(list, word).size());
		loadMore(list, other + " 1");
		list.findViewById(R.id.search).performClick();
		((EditText) field(list, "titleedittext")).setText(word);
		((View) field(list, "okbutton")).performClick();
		Screens.waitFor(() -> !text(list).contains(other));
		loadMore(list, word + " a0");
		assertFalse(text(list).contains(other));
		// The search finds 13 rows (twelve plus the new one), over two pages.
		assertEquals(13, rows(list, word).size());
		c.pause().resume();
		// A resume keeps the search and shows its first page of 10.
		Screens.waitFor(() -> rows(list, word).size() == 10);
		assertFalse(text(list).contains(other));
	}

	/** Pulls the list up, waits for the text and checks that no row shows twice. */
	private static void loadMore(Activity list, String text) throws Exception {
		((XListView.IXListViewListener) list).onLoadMore();
		// This runs main-looper tasks that were posted with a delay of up to 2.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		waitForText(list, text);
		List<String> rows = rows(list, "");
		// Every task row in the list must be distinct, so a page that repeats rows fails here.
		assertEquals(rows.toString(), new HashSet<>(rows).size(), rows.size());
	}

	private static List<String> rows(Activity list, String word) {
		List<String> rows = new ArrayList<>();
		for (String line : text(list).split("\n")) {
			// Only lines starting with this helper's prefixes count as task rows; an empty word
			// matches all of them.
			if (line.contains(word) && (line.startsWith("pg") || line.startsWith("other"))) {
				rows.add(line);
			}
		}
		return rows;
	}

	private static Object field(Activity screen, String name) throws Exception {
		java.lang.reflect.Field f = screen.getClass().getDeclaredField(name);
		// The fields may be private, so access is forced before reading.
		f.setAccessible(true);
		return f.get(screen);
	}

	/** Logs in as giver, fills QuestAdd (high priority), picks the person with SelectUser, submits. */
	private Map<String, Object> addTask(String giver, String person, String content) throws Exception {
		QuestAddActivity add = (QuestAddActivity) menu(Screens.home(giver, "123456"), R.id.addquest);
		add.questdate.setText("2024-03-10");
		// The start and end times are set as well as the dates, though the stored row is checked
		// only for person, giver, priority and status.
		add.questtime.setText("9:30");
		add.questenddate.setText("2024-03-12");
		add.questendtime.setText("18:0");
		pickPerson(add, person);
		add.questcontent.setText(content);
		add.rb1.setChecked(true);
		add.submit.performClick();
		// Finishing is the success signal; if the server refuses the task, this times out after 15
		// s.
		Screens.waitFor(add::isFinishing);
		// The content is unique per test, so it finds this task's row.
		Map<String, Object> task = Screens.stub().find("tasks", "remarks", content);
		assertNotNull(task);
		return task;
	}

	private void pickPerson(QuestAddActivity add, String name) throws Exception {
		add.questperson.performClick();
		Intent request = shadowOf(add).getNextStartedActivity();
		Activity select = Screens.start(request);
		waitForText(select, name);
		pick((ListView) select.findViewById(R.id.personlistview), name);
		// The result intent must carry return_get_type 2 before it is handed back to the add
		// screen.
		assertEquals(2, shadowOf(select).getResultIntent().getIntExtra("return_get_type", 0));
		// Delivers the picked person to the add screen, as the system would on return.
		shadowOf(add).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals(name, add.questperson.getText().toString());
	}

	/** Picks result row 0 (已办) or 1 (回绝), takes a photo, writes the summary and submits. */
	private void report(ToDoQuestDetailActivity detail, int result, String summary) throws Exception {
		// Lets the detail load finish before the report form is used.
		Screens.settle();
		detail.stylebutton.performClick();
		ResultListActivity results = Screens.start(shadowOf(detail).getNextStartedActivity());
		ListView list = (ListView) results.findViewById(R.id.resultlistview);
		list.performItemClick(null, result, result);
		detail.camera.performClick();
		Intent capture = shadowOf(detail).getNextStartedActivity();
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The screen asks the camera to write to EXTRA_OUTPUT, so an 8 by 8 JPEG is written to
		// that path to stand for the photo.
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		// The result carries no data; the screen has to read the photo from the file written
		// above.
		shadowOf(detail).receiveResult(capture, Activity.RESULT_OK, null);
		detail.content.setText(summary);
		// The toast count is taken before submitting, so only a toast from this submit ends the
		// wait, whether it reports success or failure.
		int toasts = ShadowToast.shownToastCount();
		detail.submit.performClick();
		Screens.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		Screens.settle();
	}

	private static Activity menu(CameraActivity home, int button) throws Exception {
		// Every list is reached through QuestMain, whose buttons start the list screens.
		Activity main = Screens.open(home, "QuestMain");
		main.findViewById(button).performClick();
		return Screens.start(shadowOf(main).getNextStartedActivity());
	}

	/** Clicks the list row showing the text and starts the detail screen it opens. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity screen, String text) throws Exception {
		waitForText(screen, text);
		// The first ListView found in the window is used.
		ListView list = findList(screen.getWindow().getDecorView());
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// Header and footer rows have no detail view and are skipped.
			if (row.findViewById(R.id.detail) != null && Screens.texts(row).contains(text)) {
				// The click goes to a freshly built row, so it relies on the listener the adapter
				// sets on that view.
				row.findViewById(R.id.detail).performClick();
				return (T) Screens.start(shadowOf(screen).getNextStartedActivity());
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static ListView findList(View view) {
		// The search is depth first, so a ListView found earlier wins over one nested later; null
		// means there is no ListView.
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView found = findList(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void pick(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (Screens.texts(list.getAdapter().getView(i, null, list)).contains(name)) {
				// The first row containing the name is clicked, with id equal to its position.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no person " + name);
	}

	private static String text(Activity screen) {
		return Screens.texts(screen.getWindow().getDecorView());
	}

	private static void waitForText(Activity screen, String text) throws Exception {
		Screens.waitFor(() -> text(screen).contains(text));
	}
}
