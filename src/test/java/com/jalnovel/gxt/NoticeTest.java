/*
 * Robolectric tests for school notices: they are published through the release screens, delivered
 * by push into the recipient's local NoticeDBHelper database, and read on the notice, homework
 * book, calendar and collected screens. A typical test signs in as the sender, publishes, then
 * signs in as the recipient, connects push and waits until the notice is in the local database.
 * Only then does it build the screen that the app's notification would open. As these tests read
 * the database, type 1 holds class notices, 2 homework and 10 urgent notices. Other tests insert
 * notices straight into the database to check paging and the calendar without the server.
 */
package com.jalnovel.gxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalnovel.gxt.activity.CollectNoticeActivity;
import com.jalnovel.gxt.activity.GeneralActivity;
import com.jalnovel.gxt.activity.NoticeActivity;
import com.jalnovel.gxt.activity.ReleaseNoticeActivity;
import com.jalnovel.gxt.activity.ReleaseUrgentNotice;
import com.jalnovel.gxt.activity.ReleaseWorkActivity;
import com.jalnovel.gxt.activity.SelectClassActivity;
import com.jalnovel.gxt.activity.WorkBookActivity;
import com.jalnovel.gxt.activity.WorkCalendarActivity;
import com.jalnovel.gxt.activity.feizhuliutongzhiActivity;
import com.jalnovel.gxt.db.NoticeDBHelper;
import com.jalnovel.gxt.model.Notice;
import com.jalnovel.gxt.model.SchoolClass;
import com.jalnovel.gxt.widget.calendar.MyDay;
import com.jalnovel.gxt.widget.chattool.ChatToolWindow;
import com.jalnovel.gxt.widget.imagelayout.ImageLayout;
import com.jalnovel.gxt.widget.noticeview.NoticeView;
import com.qh.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.Push;

/** Issue 9: class notices, homework, urgent notices, the homework book and calendar, collected notices, push 11. */
public class NoticeTest extends AppTest {
	/**
	 * Two roster phones, a teacher's and a parent's, and the school's own account.
	 */
	private static final String TEACHER = "13800000001", PARENT = "13800000002", RECTOR = "10000000001";

	/** Signs in as a seeded member: the school's account as seeded; a roster phone registered once, with a known password. */
	private static User as(String phone) throws Exception {
		// The school account signs in with its seeded password; roster phones go through
		// signInRoster.
		if (phone.equals(RECTOR)) return signIn(RECTOR, "school1");
		return signInRoster(phone);
	}

	private static String unique(String text) {
		// The nanoTime suffix keeps text from earlier runs or tests on the same server from
		// matching.
		return text + System.nanoTime();
	}

	private static boolean dialogSays(String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a null message into text and lets a styled CharSequence compare
		// equal to the plain string.
		return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
	}

	/** Taps the row that opens SelectClassActivity and gives that screen once its list has loaded. */
	private static SelectClassActivity select(Activity from, int row) {
		from.findViewById(row).performClick();
		// peek leaves the started intent queued, so confirm can later take the same intent with
		// getNextStartedActivity.
		SelectClassActivity s = Robolectric.buildActivity(SelectClassActivity.class, shadowOf(from).peekNextStartedActivity()).setup().get();
		ListView lv = s.findViewById(R.id.lv_select_class);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		return s;
	}

	private static void tap(SelectClassActivity s, String name) {
		ListView lv = s.findViewById(R.id.lv_select_class);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Every row with a matching name is clicked, not only the first; the null view is
			// passed because only the position is used for the lookup.
			if (((SchoolClass) lv.getAdapter().getItem(i)).getSchoolClassName().equals(name)) lv.performItemClick(null, i, 0);
		}
	}

	/** Confirms the choice and hands SelectClassActivity's result back to the screen that opened it. */
	private static void confirm(Activity from, SelectClassActivity s) {
		s.findViewById(R.id.btn_ok).performClick();
		// The result is delivered by hand because separately built activities do not pass results
		// to each other.
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	/** Picks a picture from the album through the screen's add-image button. */
	private static void addPicture(Activity a) {
		a.findViewById(R.id.iv_add_image).performClick();
		pickPicture(a, false);
		ImageLayout images = a.findViewById(R.id.imageLyout1);
		// Waits for exactly one picture, so this only works on a screen that had none before.
		waitFor(() -> images.getImageList().size() == 1);
	}

	private static Notice find(List<Notice> list, String text) {
		for (Notice n : list) {
			// Matches by contains because the stored content is a JSON array of parts, not the
			// bare text.
			if (n.getNotice_content().contains(text)) return n;
		}
		return null;
	}

	/** What tapping the app's notification with this id opens. */
	private static Intent notification(int id) {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The saved intent is the one inside the notification's PendingIntent, so screens built
		// from it start as a tap would start them.
		return shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntent();
	}

	/** The notice card showing this text in the list, as the list lays it out. */
	private static NoticeView card(ListView lv, String text) {
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			View v = ad.getView(i, null, lv).findViewById(R.id.noticeView1);
			// Rows without a notice card give null and are skipped.
			if (v != null && ((NoticeView) v).getNoticeText().equals(text)) return (NoticeView) v;
		}
		return null;
	}

	/** The calendar's cell of this day of the month shown, or null before the month is drawn. */
	private static MyDay day(Activity c, String text) {
		for (MyDay d : all(c.findViewById(R.id.myCalendar), MyDay.class, new ArrayList<>())) {
			if (d.getDayText().equals(text)) return d;
		}
		return null;
	}

	private static <T extends View> List<T> all(View root, Class<T> type, List<T> found) {
		// Depth-first walk that adds every view of the type to found and returns that same list.
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all(((ViewGroup) root).getChildAt(i), type, found);
		}
		return found;
	}

	@Test
	public void teacherPublishesClassNoticeAndParentReadsIt() throws Exception {
		String body = unique("周五下午开家长会");
		as(TEACHER);
		ReleaseNoticeActivity a = start(ReleaseNoticeActivity.class);
		// An empty title is refused first.
		a.findViewById(R.id.btn_right).performClick();
		assertEquals("标题不能为空...", toast());
		((EditText) a.findViewById(R.id.ed_notice_title)).setText("家长会");
		((EditText) a.findViewById(R.id.ed_notice_content)).setText(body);
		a.findViewById(R.id.btn_right).performClick();
		// With a title and content but no class, the send is still refused.
		assertEquals("你还没有选择班级...", toast());
		addPicture(a);
		SelectClassActivity s = select(a, R.id.ll_class);
		s.findViewById(R.id.ll_all_select).performClick();
		// Selecting all switches the label to cancel-all; deselecting one class switches it back.
		assertEquals("取消全选", text(s, R.id.tv_all_select));
		tap(s, "一年级二班");
		assertEquals("全选", text(s, R.id.tv_all_select));
		confirm(a, s);
		// With 一年级二班 taken out, only 一年级一班 is left chosen.
		assertEquals("一年级一班", text(a, R.id.tv_class));
		a.findViewById(R.id.btn_right).performClick();
		waitFor(() -> dialogSays("通知提交成功..."));

		User parent = as(PARENT);
		connectPush();
		NoticeDBHelper db = new NoticeDBHelper(app(), parent.getId());
		// The screen is built only after the notice is stored locally, since the screen reads from
		// the database.
		waitFor(() -> find(db.getNoticeList(1, 0, 1000), body) != null);
		NoticeActivity n = Robolectric.buildActivity(NoticeActivity.class, notification(3)).setup().get();
		assertEquals("班级通知", text(n, R.id.tv_title));
		NoticeView card = card(list(n, R.id.lv_notice), body);
		assertEquals("王老师", text(card, R.id.tv_name));
		assertEquals(1, ((ViewGroup) card.findViewById(R.id.ll_image)).getChildCount());
		// Opening the notice screen leaves no unread type 1 notices.
		assertEquals(0, db.getNoReadNoticeCount(1));
	}

	@Test
	public void teacherPublishesHomeworkAndParentSeesItTodayAndOnTheCalendar() throws Exception {
		String body = unique("抄写生字两遍");
		as(TEACHER);
		ReleaseWorkActivity a = start(ReleaseWorkActivity.class);
		a.findViewById(R.id.ll_subject).performClick();
		// The subject row is refused until a class has been chosen.
		assertEquals("请先选择班级...", toast());
		SelectClassActivity s = select(a, R.id.ll_class);
		tap(s, "一年级一班");
		confirm(a, s);
		// The same selection screen is reused for subjects.
		s = select(a, R.id.ll_subject);
		assertEquals("选择科目", text(s, R.id.tv_title));
		tap(s, "语文");
		confirm(a, s);
		assertEquals("语文", text(a, R.id.tv_subject));
		((EditText) a.findViewById(R.id.ed_content)).setText(body);
		a.findViewById(R.id.btn_right).performClick();
		waitFor(() -> dialogSays("作业发送成功..."));

		User parent = as(PARENT);
		connectPush();
		NoticeDBHelper db = new NoticeDBHelper(app(), parent.getId());
		// The whole time range from 0 to Long.MAX_VALUE is searched, so the notice's stored date
		// does not matter.
		waitFor(() -> find(db.getNoticeByTime(0, Long.MAX_VALUE, 2), body) != null);
		WorkBookActivity book = Robolectric.buildActivity(WorkBookActivity.class, notification(4)).setup().get();
		// The tip is hidden when the book has homework to show.
		assertEquals(View.GONE, book.findViewById(R.id.tv_tip).getVisibility());
		assertNotNull(card(list(book, R.id.lv_work), body));

		book.findViewById(R.id.iv_calendar).performClick();
		WorkCalendarActivity c = next(WorkCalendarActivity.class);
		String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		waitFor(() -> day(c, today) != null);
		// The dot marks a day that has homework.
		assertEquals(View.VISIBLE, day(c, today).findViewById(R.id.iv_point1).getVisibility());
		day(c, today).performClick();
		waitFor(() -> card(list(c, R.id.lv_work), body) != null);
		c.findViewById(R.id.iv_next_calendar).performClick();
		Calendar next = Calendar.getInstance();
		// Going to day 1 before adding a month avoids an overflow: January 31 plus one month would
		// otherwise roll into March.
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		assertEquals(new SimpleDateFormat("yyyy.MM").format(next.getTime()), text(c, R.id.tv_date));
		// The next month has no homework listed.
		assertEquals(0, list(c, R.id.lv_work).getAdapter().getCount());
	}

	@Test
	public void homeworkOfLastMonthShowsAfterGoingBackAMonth() throws Exception {
		User me = signIn(newPhone(), "pw");
		Calendar last = Calendar.getInstance();
		// Day 15 exists in every month, so moving back a month keeps the 15th.
		last.set(Calendar.DAY_OF_MONTH, 15);
		last.add(Calendar.MONTH, -1);
		Notice n = new Notice();
		n.setNotice_id(unique("w"));
		n.setNotice_type(2);
		n.setNotice_content("[{\"type\":\"text\",\"data\":\"背诵课文\"}]");
		n.setDate(last.getTimeInMillis());
		n.setSend_user_id("1");
		n.setSend_user_name("王老师");
		n.setSend_user_pic("avatar.png");
		new NoticeDBHelper(app(), me.getId()).insertNewNotice(n);
		WorkCalendarActivity c = start(WorkCalendarActivity.class);
		// Waits until the current month is drawn before going back one.
		waitFor(() -> day(c, "1") != null);
		c.findViewById(R.id.iv_last_calendar).performClick();
		waitFor(() -> day(c, "15").findViewById(R.id.iv_point1).getVisibility() == View.VISIBLE);
		day(c, "15").performClick();
		waitFor(() -> card(list(c, R.id.lv_work), "背诵课文") != null);
		// Another day: its loading thread ends, and the list keeps the rows it was told of until that day's rows reach it.
		day(c, "16").performClick();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Finds threads whose classes are declared inside WorkCalendarActivity and waits for
			// each to end.
			if (t.getClass().getEnclosingClass() == WorkCalendarActivity.class) {
				t.join(5000);
				assertFalse(t.isAlive());
			}
		}
		// Right after the loading thread ends, the list's count and its adapter's count agree.
		assertEquals(count(list(c, R.id.lv_work)), list(c, R.id.lv_work).getAdapter().getCount());
		waitFor(() -> list(c, R.id.lv_work).getAdapter().getCount() == 0);
	}

	@Test
	public void schoolHeadsUrgentNoticeArrivesAndParentCollectsIt() throws Exception {
		String body = unique("暴雨停课一天");
		as(RECTOR);
		ReleaseUrgentNotice a = start(ReleaseUrgentNotice.class);
		a.findViewById(R.id.btn_right).performClick();
		assertEquals("您还没有输入通知内容...", toast());
		((EditText) a.findViewById(R.id.ed_content)).setText(body);
		a.findViewById(R.id.btn_right).performClick();
		waitFor(() -> dialogSays("紧急通知发送成功"));

		User parent = as(PARENT);
		connectPush();
		NoticeDBHelper db = new NoticeDBHelper(app(), parent.getId());
		waitFor(() -> find(db.getNoticeList(10, 0, 1000), body) != null);
		NoticeActivity n = Robolectric.buildActivity(NoticeActivity.class, notification(3)).setup().get();
		assertEquals("紧急通知", text(n, R.id.tv_title));
		NoticeView card = card(list(n, R.id.lv_notice), body);
		card.findViewById(R.id.ll_content).performLongClick();
		// A long press on the card opens the shared ChatToolWindow, whose collect item adds the
		// notice to the collected list.
		ChatToolWindow tools = ChatToolWindow.getInstance(n);
		assertTrue(tools.isShowing());
		tools.getContentView().findViewById(R.id.tv_collect).performClick();
		assertEquals("已经加入收藏...", toast());
		CollectNoticeActivity c = start(CollectNoticeActivity.class);
		assertNotNull(card(list(c, R.id.lv_notice), body));
	}

	@Test
	public void onlyTheSchoolHeadMaySendUrgentNotices() throws Exception {
		as(TEACHER);
		ReleaseUrgentNotice a = start(ReleaseUrgentNotice.class);
		((EditText) a.findViewById(R.id.ed_content)).setText(unique("明天放假"));
		a.findViewById(R.id.btn_right).performClick();
		// The send is refused for a teacher, and the refusal shows as a dialog.
		waitFor(() -> dialogSays("紧急通知发送失败"));
	}

	@Test
	public void urgentNoticesTurnedOffInSettingsAreDropped() throws Exception {
		String urgent = unique("紧急"), marker = unique("班级");
		post("useri/register.do", "mobileNumber", TEACHER, "password", "123456");
		User parent = as(PARENT);
		GeneralActivity g = start(GeneralActivity.class);
		CheckBox cb = g.findViewById(R.id.cb_push_message);
		assertTrue(cb.isChecked());
		// Unchecking turns push notices off and says so in a toast.
		cb.performClick();
		assertEquals("关闭了推送消息通知...", toast());
		try {
			post("msgi/sendSchoolNotice.do", "mobileNumber", RECTOR, "text", urgent);
			post("msgi/send.do", "mobileNumber", TEACHER, "msgType", "text", "sendType", "4", "sendTo", "1", "title", "t",
					"text", "[{\"type\":\"text\",\"data\":\"" + marker + "\"}]");
			connectPush();
			NoticeDBHelper db = new NoticeDBHelper(app(), parent.getId());
			// Waiting for the later class notice gives the earlier urgent one time to arrive, so
			// its absence is a real drop and not a delay.
			waitFor(() -> find(db.getNoticeList(1, 0, 1000), marker) != null);
			assertNull(find(db.getNoticeList(10, 0, 1000), urgent));
		} finally {
			// Switched back on in finally so later tests still receive pushes.
			cb.performClick();
		}
		assertEquals("打开了推送消息通知...", toast());
	}

	@Test
	public void noticeListsPageByTen() throws Exception {
		User parent = as(PARENT);
		NoticeDBHelper db = new NoticeDBHelper(app(), parent.getId());
		// 12 notices of each type 1 and 10, with dates one millisecond apart; every type 10 notice
		// is also collected.
		for (int i = 0; i < 12; i++) {
			for (int type : new int[] {1, 10}) {
				Notice n = new Notice();
				n.setNotice_id(unique("n"));
				n.setNotice_type(type);
				n.setNotice_content("[{\"type\":\"text\",\"data\":\"第" + i + "条\"}]");
				n.setDate(System.currentTimeMillis() + i);
				n.setSend_user_id("1");
				n.setSend_user_name("王老师");
				n.setSend_user_pic("avatar.png");
				db.insertNewNotice(n);
				if (type == 10) db.collectNotice(n.getNotice_id(), 1);
			}
		}
		NoticeActivity n = Robolectric.buildActivity(NoticeActivity.class, new Intent().putExtra("noticeType", 1)).setup().get();
		ListView lv = list(n, R.id.lv_notice);
		// The first page holds 10; one refresh adds the remaining 2, and a further refresh shows
		// the end toast.
		assertEquals(10, count(lv));
		n.onRefresh(n.findViewById(R.id.lv_notice));
		assertEquals(12, count(lv));
		n.onRefresh(n.findViewById(R.id.lv_notice));
		assertEquals("\u5df2\u7ecf\u6ca1\u6709\u66f4\u591a\u901a\u77e5\u4e86...", toast());

		CollectNoticeActivity c = start(CollectNoticeActivity.class);
		lv = list(c, R.id.lv_notice);
		// The collected list pages the same way, and 第0条, the earliest inserted, appears only
		// after its second page.
		assertEquals(10, count(lv));
		c.onRefresh(c.findViewById(R.id.lv_notice));
		assertEquals(12, count(lv));
		assertNotNull(card(lv, "第0条"));
	}

	@Test
	public void infoNoticePopsUpAndClosesOnlyAfterFiveSeconds() throws Exception {
		User u = signIn(newPhone(), "pw");
		connectPush();
		String body = unique("今晚系统维护");
		Push.info(u.getId(), "系统通知", body);
		// The push opens this screen on its own, with no tap needed.
		feizhuliutongzhiActivity f = next(feizhuliutongzhiActivity.class);
		assertEquals("系统通知", text(f, R.id.tv_title));
		assertEquals(body, text(f, R.id.tv_notice));
		f.findViewById(R.id.btn_ok).performClick();
		// Closing before 5 seconds have passed is refused with a toast.
		assertEquals("必须在此页面停留5秒钟...", toast());
		assertFalse(f.isFinishing());
		// Advances the main looper's clock by 5 seconds so the screen may close.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		f.findViewById(R.id.btn_ok).performClick();
		assertTrue(f.isFinishing());
	}
}
