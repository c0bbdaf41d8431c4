/*
 * Robolectric tests that drive the moments screens through their views and check the results both
 * on screen and in the server's JSON. They cover publishing, liking, commenting, collecting,
 * deleting, paging and the publish screen's limits. Server state is arranged directly with post
 * calls wrapped by friends, say and moments, and read back with serverMoments. The user signed in
 * last is the one the screens act for, so a test signs in again before opening a screen as someone
 * else. Anything that changes after a round trip to the server is awaited with waitFor rather than
 * asserted at once.
 */
package com.jalnovel.gxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnovel.gxt.activity.BigImageActivity;
import com.jalnovel.gxt.activity.FriendDetailActivity;
import com.jalnovel.gxt.activity.MomentsActivity;
import com.jalnovel.gxt.activity.MomentsCollectActivity;
import com.jalnovel.gxt.activity.MyMomentsActivity;
import com.jalnovel.gxt.activity.MySchoolFocusListActivity;
import com.jalnovel.gxt.activity.SchoolListActivity;
import com.jalnovel.gxt.activity.PublishStateActivity;
import com.qh.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;


public class MomentsTest extends AppTest {

	/** Two new users made friends on the server: a asks, b agrees; {a, b}. */
	static String[] friends() throws Exception {
		// Both users are new, so their feeds hold only what this test posts; index 0 of the result
		// is the one who asked.
		String a = newUser(), b = newUser();
		request(a, b, "1");
		return new String[] {a, b};
	}

	/** A moment posted straight to the server (arranging state). */
	static void say(String phone, String text) throws Exception {
		// The text goes into a one-part JSON array of typed parts, the same shape later tests
		// parse back from a moment's text field.
		post("writei/userWrite.do", "mobileNumber", phone, "text", "[{\"type\":\"text\",\"data\":\"" + text + "\"}]");
	}

	/** The server's moments of one user, as text. */
	static String serverMoments(String userId) throws Exception {
		// Offset and page size of -1 are used throughout to read a whole list;
		// pagesLoadOnPullUpUntilTheEnd relies on this returning all 21 of its moments.
		return post("writei/myMomentList.do", "userId", userId, "offset", "-1", "pageSize", "-1");
	}

	static JSONArray moments(String userId) throws Exception {
		// Unwraps the response with data and takes its data array, one JSON object per moment with
		// at least an id and a text.
		return data(serverMoments(userId)).getJSONArray("data");
	}

	/** Long-presses the list row of this item and gives the dialog it opened. */
	static AlertDialog longPress(ListView lv, int index) {
		// Adapter positions count the header views first, so with 2 headers item 0 is adapter
		// position 2.
		int at = lv.getHeaderViewsCount() + index;
		// Calls the long-click listener directly with a newly built row, so the item need not be
		// on screen or laid out.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(at, null, lv), at, 0);
		// The newest dialog is taken as the one this press opened; if the press opened none, an
		// older dialog or null comes back.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static <T extends Activity> T feed(Class<T> type, String momentsId, int category) {
		Intent i = new Intent(app(), type).putExtra("momentsId", momentsId).putExtra("moment_categroy", category);
		// setup() takes the activity through create, start and resume, so its first load has begun
		// before this returns; every caller passes category 0.
		return Robolectric.buildActivity(type, i).setup().get();
	}

	static ListView list(Activity a) {
		// lv_moments is the list id on the feed, my-moments and collected-moments screens alike.
		return list(a, R.id.lv_moments);
	}

	/** The view that the list shows for this item (it must be on screen). */
	static View shown(ListView lv, int index) {
		// getChildAt indexes only laid-out rows from the first visible position, so with 3
		// headers, first visible 0 and item 1, child 4 is returned; an off-screen item gives null.
		return lv.getChildAt(lv.getHeaderViewsCount() + index - lv.getFirstVisiblePosition());
	}

	static String item(ListView lv, int index) {
		int at = lv.getHeaderViewsCount() + index;
		// Builds a fresh row from the adapter, so the text reflects the adapter's data even for
		// rows scrolled away, unlike shown.
		return texts(lv.getAdapter().getView(at, null, lv));
	}

	/** The soft keyboard opening or closing: the window's content (ll_root) shrinks by its height or grows back. */
	static void keyboard(Activity a, boolean shown) {
		View root = a.findViewById(R.id.ll_root);
		// Imitates a keyboard by making ll_root 250 px shorter than the root view; MATCH_PARENT
		// restores the full height.
		root.getLayoutParams().height = shown ? root.getRootView().getHeight() - 250 : ViewGroup.LayoutParams.MATCH_PARENT;
		root.requestLayout();
		// Running the main looper lets the layout pass and any layout listeners react before the
		// caller checks visibility.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static PopupWindow latestPopup() {
		return shadowOf(app()).getLatestPopupWindow();
	}

	/** Picks one picture from the album on the publish screen: the add button, the album, the picked image handed back. */
	static void pick(PublishStateActivity p) {
		p.findViewById(R.id.iv_add_image).performClick();
		ViewGroup images = p.findViewById(R.id.ll_content);
		// The count is taken before picking so the wait ends exactly when one more picture view
		// appears, whatever was already there.
		int before = images.getChildCount();
		pickPicture(p, false);
		waitFor(() -> images.getChildCount() == before + 1);
	}

	/** Takes a picked picture back: a long press shows its delete badge, then a tap on the badge. */
	static void unpick(View picture) {
		// Both views are looked up inside the given picture, so it is that picture's own badge
		// that gets tapped.
		picture.findViewById(R.id.iv_image).performLongClick();
		picture.findViewById(R.id.iv_delete).performClick();
	}

	/** Publishes text with one picture, through PublishStateActivity. */
	static void publish(PublishStateActivity p, String text) {
		((EditText) p.findViewById(R.id.ed_state)).setText(text);
		pick(p);
		p.findViewById(R.id.btn_right).performClick();
		// A finishing publish screen is what the callers treat as a completed send.
		waitFor(p::isFinishing);
	}

	@Test
	public void publishSeenLikedAndCommentedByFriend() throws Exception {
		String[] f = friends();
		String a = f[0], b = f[1];
		User ua = signIn(a, "pw");
		MomentsActivity mine = feed(MomentsActivity.class, ua.getId(), 0);
		// Two header views mean the feed screen has finished setting up its list; the my-moments
		// screen has three.
		waitFor(() -> list(mine).getHeaderViewsCount() == 2);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_right).getVisibility());
		mine.findViewById(R.id.btn_right).performClick();
		// The publish screen is built from the exact intent the feed started for a result, so its
		// extras match.
		Intent publishIntent = shadowOf(mine).getNextStartedActivityForResult().intent;
		PublishStateActivity p = Robolectric.buildActivity(PublishStateActivity.class, publishIntent).setup().get();
		publish(p, "春游照片");
		assertEquals("成功发表...", toast());
		// The publish screen ends with result code 888, which is then handed to the feed by hand
		// because separately built activities do not pass results to each other.
		assertEquals(888, shadowOf(p).getResultCode());
		shadowOf(mine).receiveResult(publishIntent, 888, shadowOf(p).getResultIntent());
		// The feed only shows the new moment after receiving that result.
		waitFor(() -> count(list(mine)) == 1);
		assertTrue(item(list(mine), 0).contains("春游照片"));

		User ub = signIn(b, "pw");
		MomentsActivity theirs = feed(MomentsActivity.class, ub.getId(), 0);
		waitFor(() -> count(list(theirs)) == 1);
		ListView lv = list(theirs);
		// The row is built once and kept, so both popup actions below are anchored on the same
		// iv_more view.
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		row.findViewById(R.id.iv_more).performClick();
		latestPopup().getContentView().findViewById(R.id.ib_moment_good).performClick();
		// The liker's phone b appears in the row once the like has gone through.
		waitFor(() -> item(lv, 0).contains(b));
		row.findViewById(R.id.iv_more).performClick();
		latestPopup().getContentView().findViewById(R.id.ib_moment_comment).performClick();
		EditText comment = (EditText) theirs.findViewById(R.id.ed_comment);
		// The comment input's hint names the moment's author a.
		assertEquals("回复:" + a, comment.getHint().toString());
		keyboard(theirs, true);
		// The comment bar is visible only while the imitated keyboard is up, and turns invisible
		// again once it goes down.
		assertEquals(View.VISIBLE, ((View) comment.getParent()).getVisibility());
		comment.setText("真好看");
		theirs.findViewById(R.id.btn_send).performClick();
		waitFor(() -> item(lv, 0).contains("真好看"));
		// A successful send clears the input.
		assertEquals("", comment.getText().toString());
		keyboard(theirs, false);
		assertEquals(View.INVISIBLE, ((View) comment.getParent()).getVisibility());
		// the picture: stored on the server, and a tap opens it full screen
		View picture = ((ViewGroup) ((ViewGroup) row.findViewById(R.id.momentImageLayout1)).getChildAt(0)).getChildAt(0);
		picture.performClick();
		Intent big = opened(BigImageActivity.class);
		String url = big.getStringExtra("imageUrl");
		// Reading the URL over the network proves the uploaded picture is stored and served, not
		// just shown from memory.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(url, in.readAllBytes().length > 0);
		}

		// Signing in as a again makes the next screen load as the author.
		signIn(a, "pw");
		MomentsActivity again = feed(MomentsActivity.class, ua.getId(), 0);
		waitFor(() -> count(list(again)) == 1);
		String seen = item(list(again), 0);
		assertTrue(seen, seen.contains(b) && seen.contains("真好看") && seen.contains("春游照片"));
	}

	@Test
	public void unlikeAMomentLikedBefore() throws Exception {
		String a = newPhone();
		User ua = signIn(a, "pw");
		say(a, "今天天气好"); // and liked it on another phone
		String id = moments(ua.getId()).getJSONObject(0).getString("id");
		// The like is posted straight to the server so the feed opens on a moment that is already
		// liked.
		post("commenti/praise.do", "mobileNumber", a, "commentWriteid", id, "praiseType", "praise");
		ListView lv = list(feed(MomentsActivity.class, ua.getId(), 0));
		waitFor(() -> count(lv) == 1);
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_praise).getVisibility());
		row.findViewById(R.id.iv_more).performClick();
		ImageButton good = latestPopup().getContentView().findViewById(R.id.ib_moment_good);
		// A liked moment's popup shows the cancel-like icon, so the same button undoes the like.
		assertEquals(R.drawable.ic_moment_cancel_good, shadowOf(good.getDrawable()).getCreatedFromResId());
		good.performClick();
		waitFor(() -> lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.ll_praise).getVisibility() == View.GONE);
		// After the unlike, the server's praises array for the moment is empty.
		assertTrue(serverMoments(ua.getId()).contains("\"praises\":[]"));
	}

	@Test
	public void collectOthersAndDeleteOwnByLongPress() throws Exception {
		String[] f = friends();
		String a = f[0], b = f[1];
		say(a, "第一条");
		say(a, "第二条");
		User ub = signIn(b, "pw");
		MomentsActivity theirs = feed(MomentsActivity.class, ub.getId(), 0);
		waitFor(() -> count(list(theirs)) == 2);
		// The list shows the newest first, so with two posts index 1 is 第一条, the earlier one.
		AlertDialog d = longPress(list(theirs), 1);
		assertEquals(2, shadowOf(d).getItems().length); // 收藏, 取消: only the author may delete
		// Item 0 of this dialog is the collect action.
		shadowOf(d).clickOnItem(0);
		toasted("收藏成功...");
		String collected = post("favoritei/favoriteList.do", "mobileNumber", b, "type", "3", "offset", "-1", "pageSize", "-1");
		assertTrue(collected, collected.contains("第一条") && !collected.contains("第二条"));

		User ua = signIn(a, "pw");
		MomentsActivity mine = feed(MomentsActivity.class, ua.getId(), 0);
		waitFor(() -> count(list(mine)) == 2);
		// For the author, item 0 is 第二条 and the dialog's item 1 is delete.
		d = longPress(list(mine), 0);
		assertEquals("删除", shadowOf(d).getItems()[1].toString());
		shadowOf(d).clickOnItem(1);
		waitFor(() -> count(list(mine)) == 1);
		assertTrue(item(list(mine), 0).contains("第一条"));
		// The deleted moment is gone from the server, not only from the list.
		assertTrue(!serverMoments(ua.getId()).contains("第二条"));
	}

	@Test
	public void myMomentsWithTodayHeader() throws Exception {
		String a = newPhone();
		User ua = signIn(a, "pw");
		say(a, "早上好");
		say(a, "晚上好");
		MomentsActivity feed = feed(MomentsActivity.class, ua.getId(), 0);
		waitFor(() -> count(list(feed)) == 2);
		// Adapter position 1 is a header view here, and its user image opens the author's own
		// moments.
		list(feed).getAdapter().getView(1, null, list(feed)).findViewById(R.id.iv_user_image).performClick();
		MyMomentsActivity my = next(MyMomentsActivity.class);
		ListView lv = list(my);
		waitFor(() -> count(lv) == 2);
		assertEquals("已经刷新...", toast());
		// My-moments has one more header than the feed, so item indices start at adapter position
		// 3.
		assertEquals(3, lv.getHeaderViewsCount());
		assertTrue(item(lv, 0).contains("晚上好") && item(lv, 1).contains("早上好"));
		// Adapter position 2 is the third header, whose text opens the publish screen.
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_text).performClick();
		opened(PublishStateActivity.class);
		// In my-moments, delete is item 0 of the long-press dialog, not item 1 as in the feed.
		shadowOf(longPress(lv, 0)).clickOnItem(0);
		waitFor(() -> count(lv) == 1);
		assertTrue(!serverMoments(ua.getId()).contains("晚上好"));
	}

	@Test
	public void collectedMomentsSearchAndDelete() throws Exception {
		String a = newPhone();
		User ua = signIn(a, "pw");
		say(a, "春天的花");
		say(a, "夏天的雨");
		for (Object m : moments(ua.getId())) {
			post("favoritei/addFavorite.do", "mobileNumber", a, "type", "3", "record", ((JSONObject) m).getString("id"));
		}
		MomentsCollectActivity c = start(MomentsCollectActivity.class);
		ListView lv = list(c);
		waitFor(() -> count(lv) == 2);
		((EditText) c.findViewById(R.id.ed_search)).setText("雨");
		// The search filters as soon as the text changes, with no wait and no server call.
		assertEquals(1, count(lv));
		assertTrue(item(lv, 0).contains("夏天的雨"));
		// Item 0 removes the favorite.
		shadowOf(longPress(lv, 0)).clickOnItem(0);
		toasted("删除成功...");
		assertEquals(0, count(lv));
		((EditText) c.findViewById(R.id.ed_search)).setText("");
		// Clearing the search shows the remaining favorite only; the deleted one does not come
		// back.
		assertEquals(1, count(lv));
		assertTrue(item(lv, 0).contains("春天的花"));
		String left = post("favoritei/favoriteList.do", "mobileNumber", a, "type", "3", "offset", "-1", "pageSize", "-1");
		assertTrue(left, left.contains("春天的花") && !left.contains("夏天的雨"));
	}

	@Test
	public void schoolsSearchFollowAndFollowedList() throws Exception {
		// Posted under an account whose moments later show in the followed school's feed.
		say("10000000002", "运动会开幕");
		String me = newPhone();
		signIn(me, "pw");
		SchoolListActivity s = start(SchoolListActivity.class);
		ListView lv = s.findViewById(R.id.lv_school);
		// The school list starts with two schools.
		waitFor(() -> lv.getCount() == 2);
		((EditText) s.findViewById(R.id.ed_search)).setText("没有这所学校");
		s.findViewById(R.id.iv_search).performClick();
		// A search that matches nothing shows a toast instead of emptying the list.
		toasted("抱歉,没有数据返回...");
		((EditText) s.findViewById(R.id.ed_search)).setText("一中");
		s.findViewById(R.id.iv_search).performClick();
		waitFor(() -> lv.getCount() == 1);
		assertEquals("第一中学", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_name)).getText().toString());
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent detail = opened(FriendDetailActivity.class);
		// The detail screen is told it shows a school, not a person.
		assertEquals("school", detail.getStringExtra("userType"));

		FriendDetailActivity d = Robolectric.buildActivity(FriendDetailActivity.class, detail).setup().get();
		Button follow = d.findViewById(R.id.btn_do);
		waitFor(() -> "加关注".equals(follow.getText().toString()));
		assertEquals("第一中学", text(d, R.id.tv_name));
		follow.performClick();
		waitFor(() -> "取消关注".equals(follow.getText().toString()));
		// A second screen built from the same intent must read the follow state back from the
		// server.
		FriendDetailActivity d2 = Robolectric.buildActivity(FriendDetailActivity.class, detail).setup().get();
		waitFor(() -> "取消关注".equals(((Button) d2.findViewById(R.id.btn_do)).getText().toString()));

		// btn_right on the school list opens the list of followed schools.
		s.findViewById(R.id.btn_right).performClick();
		MySchoolFocusListActivity f = next(MySchoolFocusListActivity.class);
		ListView fl = f.findViewById(R.id.lv_school);
		waitFor(() -> fl.getCount() == 1);
		assertEquals("第一中学", ((TextView) fl.getAdapter().getView(0, null, fl).findViewById(R.id.tv_name)).getText().toString());
		fl.performItemClick(fl.getAdapter().getView(0, null, fl), 0, 0);
		MomentsActivity school = next(MomentsActivity.class);
		assertEquals("校园风采", text(school, R.id.tv_title));
		waitFor(() -> count(list(school)) == 1);
		assertTrue(item(list(school), 0).contains("运动会开幕"));
		// The school's feed hides the publish button.
		assertEquals(View.INVISIBLE, school.findViewById(R.id.btn_right).getVisibility());

		// The first detail screen's button still toggles, and after the unfollow the type 4
		// favorite list on the server is empty.
		follow.performClick();
		waitFor(() -> "加关注".equals(follow.getText().toString()));
		assertTrue(post("favoritei/favoriteList.do", "mobileNumber", me, "type", "4", "offset", "-1", "pageSize", "-1").contains("\"data\":[]"));
	}

	@Test
	public void strangerSeesMomentsOnlyThroughTheAlbum() throws Exception {
		String a = newPhone(), c = newPhone();
		User ua = signIn(a, "pw");
		say(a, "只给朋友看");
		User uc = signIn(c, "pw");
		MomentsActivity own = feed(MomentsActivity.class, uc.getId(), 0);
		waitFor(() -> list(own).getHeaderViewsCount() == 2);
		// The stranger's own feed shows none of a's moments because they are not friends.
		assertEquals(0, count(list(own)));

		// The detail is opened with a's user id passed under the phone key.
		FriendDetailActivity d = start(FriendDetailActivity.class, "phone", ua.getId(), "userType", "normal");
		waitFor(() -> "添加好友".equals(((Button) d.findViewById(R.id.btn_do)).getText().toString()));
		d.findViewById(R.id.ll_album).performClick();
		MomentsActivity album = next(MomentsActivity.class);
		waitFor(() -> count(list(album)) == 1);
		assertTrue(item(list(album), 0).contains("只给朋友看"));
		assertEquals(View.INVISIBLE, album.findViewById(R.id.btn_right).getVisibility());
		// Only two dialog items, because a stranger may not delete.
		assertEquals(2, shadowOf(longPress(list(album), 0)).getItems().length);
	}

	@Test
	public void emptyPostAndEmptyCommentAreCaught() throws Exception {
		String a = newPhone();
		User ua = signIn(a, "pw");
		PublishStateActivity p = start(PublishStateActivity.class);
		// Publishing with neither text nor pictures is refused with a toast, and the screen stays
		// open.
		p.findViewById(R.id.btn_right).performClick();
		assertEquals("您还没有输入要发表的内容...", toast());
		assertTrue(!p.isFinishing());
		say(a, "一条");
		MomentsActivity feed = feed(MomentsActivity.class, ua.getId(), 0);
		waitFor(() -> count(list(feed)) == 1);
		// Sending an empty comment is refused before anything reaches the server, as the two reads
		// below confirm.
		feed.findViewById(R.id.btn_send).performClick();
		assertEquals("评论内容不能为空...", toast());
		assertTrue(serverMoments(ua.getId()).contains("\"comments\":[]"));
		assertTrue(!serverMoments(ua.getId()).contains("\"data\":\"\""));
	}

	@Test
	public void refusalsOfAGoneMomentAreShown() throws Exception {
		String a = newPhone();
		User ua = signIn(a, "pw");
		say(a, "马上删除");
		MomentsActivity feed = feed(MomentsActivity.class, ua.getId(), 0);
		ListView lv = list(feed);
		waitFor(() -> count(lv) == 1);
		String id = moments(ua.getId()).getJSONObject(0).getString("id");
		// The moment is removed on the server after the feed loaded it, so the row is now stale.
		post("writei/remove.do", "mobileNumber", a, "id", id);
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.iv_more).performClick();
		latestPopup().getContentView().findViewById(R.id.ib_moment_good).performClick();
		toasted("该说说已被删除");
		// The reset keeps the second check from matching the toast left by the first refusal.
		ShadowToast.reset();
		// Item 1 is delete for the author; the server refuses it as well.
		shadowOf(longPress(lv, 0)).clickOnItem(1);
		toasted("该说说已被删除");
		assertEquals(1, count(lv));
		// The refused like leaves the row showing no praises.
		assertEquals(View.GONE, lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.ll_praise).getVisibility());
	}

	/** Pulls the list from its end (up) as a finger would: to the last row, then drag up and let go. */
	static void pullUp(PullToRefreshListView ptr) {
		// Selecting the second-to-last adapter position scrolls the list to its end, so the drag
		// counts as a pull from the bottom.
		ptr.getRefreshableView().setSelection(ptr.getRefreshableView().getCount() - 2);
		// Running the looper lets the new selection be laid out before the touches arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// The finger starts mid-width, 10 px above the bottom edge.
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 10;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of 40 px each, 10 ms apart, drag 400 px upward over 100 ms.
		for (int i = 1; i <= 10; i++) ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	/** Pulls the list from its start (down) as a finger would: drag down from the top and let go. */
	static void pullDown(PullToRefreshListView ptr) {
		// The list is expected to be at its top already, so the drag starts 10 px below the top
		// edge and moves down 400 px.
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f, y = 10;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + 400, 0));
	}

	@Test
	public void pagesLoadOnPullUpUntilTheEnd() throws Exception {
		String a = newPhone();
		User ua = signIn(a, "pw");
		// 21 moments: the feed loads 20 per page, so the second page holds just the oldest one,
		// 第1条.
		for (int i = 1; i <= 21; i++) say(a, "第" + i + "条");
		MomentsActivity feed = feed(MomentsActivity.class, ua.getId(), 0);
		waitFor(() -> count(list(feed)) == 20);
		pullUp(feed.findViewById(R.id.lv_moments));
		waitFor(() -> count(list(feed)) == 21);
		assertTrue(item(list(feed), 20).contains("第1条"));

		MyMomentsActivity my = start(MyMomentsActivity.class);
		// My-moments loads 10 per page: 10, then 20, then 21, and a fourth pull only shows the end
		// toast.
		waitFor(() -> count(list(my)) == 10);
		pullUp(my.findViewById(R.id.lv_moments));
		waitFor(() -> count(list(my)) == 20);
		assertTrue(item(list(my), 0).contains("第21条") && item(list(my), 19).contains("第2条"));
		pullUp(my.findViewById(R.id.lv_moments));
		waitFor(() -> count(list(my)) == 21);
		pullUp(my.findViewById(R.id.lv_moments));
		toasted("已经没有更多数据了");
		assertEquals(21, count(list(my)));

		// collected moments: the second page joins the first (no repeats) and a row of it deletes its own favorite
		JSONArray moments = moments(ua.getId());
		// Favorites are added from the end of the array backwards; after both pages the collected
		// list shows 第1条 last, at index 20.
		for (int i = moments.size() - 1; i >= 0; i--) {
			post("favoritei/addFavorite.do", "mobileNumber", a, "type", "3", "record", moments.getJSONObject(i).getString("id"));
		}
		MomentsCollectActivity c = start(MomentsCollectActivity.class);
		waitFor(() -> count(list(c)) == 20);
		pullUp(c.findViewById(R.id.lv_moments));
		waitFor(() -> count(list(c)) == 21);
		assertTrue(item(list(c), 20).contains("第1条"));
		// Deleting a row that came with the second page removes its own favorite, leaving 20.
		shadowOf(longPress(list(c), 20)).clickOnItem(0);
		waitFor(() -> count(list(c)) == 20);
		String left = post("favoritei/favoriteList.do", "mobileNumber", a, "type", "3", "offset", "-1", "pageSize", "-1");
		assertTrue(!left.contains("第1条") && left.contains("第2条") && left.contains("第21条"));
	}

	@Test
	public void publishKeepsToFourHundredCharactersAndFivePictures() throws Exception {
		String a = newPhone();
		User ua = signIn(a, "pw");
		PublishStateActivity p = start(PublishStateActivity.class);
		EditText text = p.findViewById(R.id.ed_state);
		// 450 characters are entered; the field keeps 400 and shows a toast.
		text.setText(new String(new char[450]).replace('\0', '字'));
		assertEquals(400, text.length());
		assertEquals("您已经输入了400个字,不能再输入...", toast());
		// After five pictures the add button is hidden.
		for (int i = 0; i < 5; i++) pick(p);
		assertEquals(View.GONE, p.findViewById(R.id.iv_add_image).getVisibility());
		p.findViewById(R.id.btn_right).performClick();
		waitFor(p::isFinishing);
		JSONObject moment = moments(ua.getId()).getJSONObject(0);
		JSONArray parts = JSON.parseArray(moment.getString("text"));
		// Six parts: the text first, then the five pictures.
		assertEquals(6, parts.size());
		assertEquals(400, parts.getJSONObject(0).getString("data").length());
		assertEquals("image", parts.getJSONObject(5).getString("type"));
	}

	@Test
	public void picturesTakenBackAndARefusedSendAreNotPublished() throws Exception {
		String a = newPhone();
		User ua = signIn(a, "pw");
		PublishStateActivity p = start(PublishStateActivity.class);
		ViewGroup images = p.findViewById(R.id.ll_content);
		for (int i = 0; i < 3; i++) pick(p);
		// A reference to the second picture is kept to check later that it is the very view that
		// survives.
		View second = images.getChildAt(1);
		// Picture views [p1, p2, p3] become [p2, p3] here, then [p2] after the next removal; a new
		// pick makes [p2, p4] and the last removal leaves [p2].
		unpick(images.getChildAt(0));
		unpick(images.getChildAt(1)); // the third
		pick(p);
		unpick(images.getChildAt(1)); // the one just picked
		assertEquals(1, images.getChildCount());
		assertSame(second, images.getChildAt(0));
		((EditText) p.findViewById(R.id.ed_state)).setText("留一张");
		Map<String, Object> me = records("users", "mobileNumber", a).get(0); // the server refuses the first send: it knows the phone no more
		// Changing the stored phone makes the server stop knowing this user; the finally block
		// restores it so the retry and later tests see the real record.
		me.put("mobileNumber", "0" + a);
		try {
			p.findViewById(R.id.btn_right).performClick();
			toasted("用户不存在");
		} finally {
			me.put("mobileNumber", a);
		}
		// A refused send keeps the publish screen open, so the same screen can send again.
		assertTrue(!p.isFinishing());
		p.findViewById(R.id.btn_right).performClick();
		waitFor(p::isFinishing);
		JSONArray parts = JSON.parseArray(moments(ua.getId()).getJSONObject(0).getString("text"));
		// Only the kept picture and the text are published.
		assertEquals(parts.toString(), 2, parts.size());
		assertEquals("留一张", parts.getJSONObject(0).getString("data"));
		assertEquals("image", parts.getJSONObject(1).getString("type"));
	}

	@Test
	public void myMomentsRowsShowTheirOwnDayAndText() throws Exception {
		String a = newPhone();
		User ua = signIn(a, "pw");
		// A moment with one picture and no text part.
		post("writei/userWrite.do", "mobileNumber", a, "text", "[{\"type\":\"image\",\"data\":\"p1.png\"}]");
		// 86400000 ms is 24 hours, so the time is formatted as this moment one day ago, in the
		// server's date pattern.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 86400000L));
		// Only the picture moment exists yet, so it alone is moved to yesterday.
		for (Map<String, Object> m : records("moments", "writeUserid", ua.getId())) m.put("writeTime", yesterday);
		say(a, "今天");
		MyMomentsActivity my = start(MyMomentsActivity.class);
		ListView lv = list(my);
		waitFor(() -> count(lv) == 2);
		// Running the looper lays the rows out, which shown needs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// the rows as the list shows them, also when drawn again after a pull down: today's moment shows no day (the
		// 今天 row above has it), yesterday's does
		assertEquals(View.INVISIBLE, shown(lv, 0).findViewById(R.id.ll_date).getVisibility());
		assertEquals(View.VISIBLE, shown(lv, 1).findViewById(R.id.ll_date).getVisibility());
		ShadowToast.reset();
		pullDown(my.findViewById(R.id.lv_moments));
		toasted("已经刷新...");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.INVISIBLE, shown(lv, 0).findViewById(R.id.ll_date).getVisibility());
		assertEquals(View.VISIBLE, shown(lv, 1).findViewById(R.id.ll_date).getVisibility());
		// today's moment deleted: its row is drawn again with the picture-only moment, which has no text
		shadowOf(longPress(lv, 0)).clickOnItem(0);
		waitFor(() -> count(lv) == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The row reused for the picture-only moment must not keep the deleted moment's text.
		assertEquals("", text(shown(lv, 0), R.id.tv_content));
		assertEquals(View.VISIBLE, shown(lv, 0).findViewById(R.id.ll_date).getVisibility());
	}

	@Test
	public void longTextExpandsOnTap() throws Exception {
		String a = newPhone();
		User ua = signIn(a, "pw");
		String text = new String(new char[150]).replace('\0', '长');
		say(a, text);
		MomentsActivity feed = feed(MomentsActivity.class, ua.getId(), 0);
		waitFor(() -> count(list(feed)) == 1);
		View row = list(feed).getAdapter().getView(list(feed).getHeaderViewsCount(), null, list(feed));
		TextView content = row.findViewById(R.id.tv_content), expand = row.findViewById(R.id.tv_expand);
		// Collapsed text shows the first 96 characters followed by "...".
		assertEquals(text.substring(0, 96) + "...", content.getText().toString());
		expand.performClick();
		assertEquals(text, content.getText().toString());
		assertEquals("收缩", expand.getText().toString());
	}
}
