/*
 * Drives the contact screens in Robolectric against the server, checking each result on screen, in
 * the local tables or through the server's own API. It covers friend requests from web search to
 * agreement, answers arriving by push, the pinyin-sorted contact list and its letter bar, local
 * search, recommendations, contacts without a name, and deleting a friend. Each test makes fresh
 * users and seeds friendships or groups straight on the server, then signs in and walks the
 * screens. A test switches user by signing in again, and calls connectPush after signing in when
 * pushes must reach the local tables. Loading is asynchronous, so assertions follow waitFor polls
 * on the adapters or tables.
 */
package com.jalnovel.gxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnovel.gxt.activity.ChatActivity;
import com.jalnovel.gxt.activity.ChatDetailActivity;
import com.jalnovel.gxt.activity.ContentActivity;
import com.jalnovel.gxt.activity.FindFriendActivity;
import com.jalnovel.gxt.activity.FriendDetailActivity;
import com.jalnovel.gxt.activity.GroupChatActivity;
import com.jalnovel.gxt.activity.NewFriendActivity;
import com.jalnovel.gxt.activity.RecommendFriendsActivity;
import com.jalnovel.gxt.activity.SearchContactActivity;
import com.jalnovel.gxt.activity.SearchContactOnWebActivity;
import com.jalnovel.gxt.activity.SelectTranspondActivity;
import com.jalnovel.gxt.activity.StartChatActivity;
import com.jalnovel.gxt.db.AddFriendDBHelper;
import com.jalnovel.gxt.db.ContactDBHelper;
import com.jalnovel.gxt.db.GroupDBHelper;
import com.jalnovel.gxt.service.BackgroundService;
import com.jalnovel.gxt.widget.SideBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;


/**
 * The two helpers below are steps shared by several tests. SCHOOL1 is also used as a plain friend,
 * listed as 实验小学 under S.
 */
public class ContactsTest extends AppTest {
	/** The second school's own account, seeded with its password: a user named in Chinese (第一中学, pinyin D). */
	static final String SCHOOL2 = "10000000002", SCHOOL1 = "10000000001";

	/** ContentActivity with its contacts tab shown, once the contact list came from the server. */
	static ListView contacts(ContentActivity c, String name) {
		// The click shows the contacts tab. The wait then polls the row names until the server's
		// list has filled in, so a caller can pass a contact it has just made in order to sync on
		// it.
		c.findViewById(R.id.btn_contact).performClick();
		ListView lv = c.findViewById(R.id.country_lvcountry);
		waitFor(() -> rows(lv, R.id.tv_name).contains(name));
		return lv;
	}

	@Test
	public void twoUsersBecomeFriendsThroughTheScreens() throws Exception {
		String a = newUser();
		String b = SCHOOL2;
		// a: 找朋友, search by phone, the profile, the request with its verification text
		signIn(a, "pw");
		ContentActivity home = start(ContentActivity.class);
		// The path to the web search is the contacts tab, the add icon, then the search entry of
		// FindFriendActivity. Each next call picks up the activity that the click before it
		// started.
		home.findViewById(R.id.btn_contact).performClick();
		home.findViewById(R.id.iv_add_contact).performClick();
		next(FindFriendActivity.class).findViewById(R.id.tv_search).performClick();
		SearchContactOnWebActivity search = next(SearchContactOnWebActivity.class);
		((TextView) search.findViewById(R.id.ed_search)).setText(b);
		// The pull-to-refresh list wraps the match between its header and footer rows, so one
		// match gives a count of 3 and sits at position 1.
		ListView found = ((PullToRefreshListView) search.findViewById(R.id.lv_contact)).getRefreshableView();
		waitFor(() -> found.getAdapter().getCount() == 3);
		found.performItemClick(null, 1, 0);
		FriendDetailActivity detail = next(FriendDetailActivity.class);
		TextView button = detail.findViewById(R.id.btn_do);
		// The label comes with the profile from the server. 添加好友 means b is not yet a's friend,
		// unlike 发起聊天 in the next test.
		waitFor(() -> text(button).equals("添加好友"));
		assertEquals("第一中学", text(detail, R.id.tv_name));
		button.performClick();
		// The request form opens in a popup window, not an activity, so its view comes from the
		// application's latest popup.
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.btn_submit).performClick();
		// An empty verification text is refused with a toast. Only the second submit, with text
		// filled in, reaches 验证信息已发送.
		assertTrue(ShadowToast.showedToast("验证信息不能为空..."));
		((TextView) popup.findViewById(R.id.ed_verify_content)).setText("我是" + a);
		popup.findViewById(R.id.btn_submit).performClick();
		toasted("验证信息已发送...");

		// b: the request arrives by push 3, marks 新的朋友, and b agrees in NewFriendActivity
		signIn(b, "school2");
		// With push connected as b, the pending request lands in b's local request table, which
		// the wait below polls.
		connectPush();
		AddFriendDBHelper requests = new AddFriendDBHelper(app(), id(b));
		waitFor(() -> requests.getAllAddFriendData().stream().anyMatch(f -> f.getName().equals(a)));
		home = start(ContentActivity.class);
		home.findViewById(R.id.btn_contact).performClick();
		ListView lv = home.findViewById(R.id.country_lvcountry);
		// The row is at index 2 because the fixed rows 学校群 and 群 come first, as the sorted-list
		// check further down shows. The visible iv_have_message marker is the effect of the push.
		assertEquals("新的朋友", rows(lv, R.id.tv_name).get(2));
		assertEquals(View.VISIBLE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.iv_have_message).getVisibility());
		lv.performItemClick(null, 2, 2);
		NewFriendActivity newFriends = next(NewFriendActivity.class);
		ListView asks = newFriends.findViewById(R.id.lv_friend);
		// lastIndexOf takes a's latest row in case the list holds more than one. The same index
		// then reads that row's verification text and state.
		int row = rows(asks, R.id.tv_name).lastIndexOf(a);
		assertEquals("我是" + a, rows(asks, R.id.tv_class).get(row));
		asks.getAdapter().getView(row, null, asks).findViewById(R.id.btn_agree).performClick();
		waitFor(() -> rows(asks, R.id.tv_state).get(row).equals("已同意"));
		// The server must also have queued a push numbered 5 for a, the requester.
		assertNotNull(lastPush(id(a), 5));
		// Reusing contacts waits until a shows up in b's own contact list after agreeing.
		contacts(home, a);

		// a: the contact list, sorted by pinyin under its letters (第一中学 D before 实验小学 S), and the letter bar
		request(a, SCHOOL1, "1");
		for (int i = 0; i < 8; i++) request(a, newUser(), "1");
		signIn(a, "pw");
		home = start(ContentActivity.class);
		ListView aList = contacts(home, "实验小学");
		List<String> names = rows(aList, R.id.tv_name);
		// The three fixed rows come before any friend, and friends follow by the pinyin initial of
		// their names.
		assertEquals(List.of("学校群", "群", "新的朋友", "第一中学", "实验小学"), names.subList(0, 5));
		List<String> letters = rows(aList, R.id.catalog);
		// A letter shows only on the first row of its section. The fixed rows and the second # row
		// therefore read empty, and the # section starts at index 5.
		assertEquals(List.of("", "", "", "D", "S", "#", ""), letters.subList(0, 7));
		SideBar bar = home.findViewById(R.id.sidrbar);
		// This is the middle of the last letter slot. With 27 letters on a 540-pixel bar, for
		// example, y = 26.5 / 27 × 540 = 530, inside the bottom slot of 20 pixels.
		float y = (SideBar.letters.length - 0.5f) / SideBar.letters.length * bar.getHeight();
		// Pressing on the bar selects that letter, shows it in the dialog view and scrolls the
		// list to the first row of the section, which is position 5.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("#", text(home, R.id.dialog));
		waitFor(() -> aList.getFirstVisiblePosition() == 5);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.dialog).getVisibility());
		// 刷新 fetches a friend made meanwhile
		String late = newUser();
		// late becomes a's friend on the server after a's list has loaded, so only the refresh
		// button btn_left can bring late in.
		request(late, a, "1");
		home.findViewById(R.id.btn_left).performClick();
		waitFor(() -> rows(aList, R.id.tv_name).contains(late));
	}

	/**
	 * a hears both answers by push. b's acceptance adds b to a's contacts and c's refusal does
	 * not. The profile checks then follow.
	 */
	@Test
	public void theSenderHearsAgreementAndRefusalByPush() throws Exception {
		String a = newUser(), b = newUser(), c = newUser(), bId = id(b), cId = id(c);
		signIn(a, "pw");
		connectPush();
		request(a, b, "1");
		request(a, c, "2");
		AddFriendDBHelper heard = new AddFriendDBHelper(app(), id(a));
		ContactDBHelper contacts = new ContactDBHelper(app(), id(a));
		// Both answers must be stored, and b saved as a contact, before the screen opens, or the
		// rows read below would be missing.
		waitFor(() -> heard.getAllAddFriendData().size() == 2 && contacts.checkContactIsExists(bId));
		assertFalse(contacts.checkContactIsExists(cId));
		NewFriendActivity screen = start(NewFriendActivity.class);
		ListView lv = screen.findViewById(R.id.lv_friend);
		List<String> names = rows(lv, R.id.tv_name), states = rows(lv, R.id.tv_state);
		assertEquals("对方已同意", states.get(names.indexOf(b)));
		assertEquals("已被对方拒绝", states.get(names.indexOf(c)));
		// Opening the screen marks every entry as read.
		assertEquals(0, heard.getNoReadCount());
		// Clearing empties both the adapter and the local request table.
		screen.findViewById(R.id.btn_clear).performClick();
		assertTrue(ShadowToast.showedToast("已清空..."));
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(0, heard.getAllAddFriendData().size());
		// a friend's profile offers a chat instead of a request, and its album shows the picture of the friend's moment
		post("writei/userWrite.do", "mobileNumber", b, "text", "[{\"type\":\"image\",\"data\":\"avatar.png\"},{\"type\":\"text\",\"data\":\"春游\"}]");
		FriendDetailActivity detail = start(FriendDetailActivity.class, "phone", bId, "userType", "normal");
		TextView button = detail.findViewById(R.id.btn_do);
		waitFor(() -> text(button).equals("发起聊天"));
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.ll_photo)).getChildCount());
		// On a friend's profile the button opens a one-to-one chat keyed by the friend's id.
		button.performClick();
		assertEquals(bId, next(ChatActivity.class).getIntent().getStringExtra("chatId"));
		// a profile opened without its user type still loads
		FriendDetailActivity untyped = start(FriendDetailActivity.class, "phone", cId);
		// The name c shows is the phone string c itself, since c never set another name.
		waitFor(() -> text(untyped, R.id.tv_name).equals(c));
		// and one's own profile none
		FriendDetailActivity own = start(FriendDetailActivity.class, "phone", id(a), "userType", "normal");
		waitFor(() -> !text(own, R.id.tv_name).isEmpty());
		assertEquals(View.INVISIBLE, own.findViewById(R.id.btn_do).getVisibility());
	}

	/**
	 * b has two requests. c's was already answered on the server, so agreeing to it is refused.
	 * a's is still pending, and refusing it informs a and leaves a without friends.
	 */
	@Test
	public void theReceiverRefusesAndTheServersRefusalIsShown() throws Exception {
		String a = newUser(), b = newUser(), c = newUser();
		signIn(b, "pw");
		connectPush();
		// A null answer leaves the request pending, unlike "1".
		request(a, b, null);
		request(c, b, "1"); // answered on another device already
		AddFriendDBHelper heard = new AddFriendDBHelper(app(), id(b));
		waitFor(() -> heard.getAllAddFriendData().size() == 2);
		NewFriendActivity screen = start(NewFriendActivity.class);
		ListView lv = screen.findViewById(R.id.lv_friend);
		int fromA = rows(lv, R.id.tv_name).indexOf(a), fromC = rows(lv, R.id.tv_name).indexOf(c);
		lv.getAdapter().getView(fromC, null, lv).findViewById(R.id.btn_agree).performClick();
		toasted("该请求已处理");
		// A refused agreement leaves the state text empty instead of showing a result.
		assertEquals("", rows(lv, R.id.tv_state).get(fromC));
		lv.getAdapter().getView(fromA, null, lv).findViewById(R.id.btn_repulse).performClick();
		waitFor(() -> rows(lv, R.id.tv_state).get(fromA).equals("已拒绝"));
		// The server queued a push numbered 4 for a.
		assertNotNull(lastPush(id(a), 4));
		// a's address book on the server is empty, because the refusal made no friendship.
		assertEquals("[]", JSON.parseObject(post("friendi/addrbookList.do", "mobileNumber", a)).getString("data"));
	}

	@Test
	public void localSearchFindsContactsAndGroupsByNameOrPinyin() throws Exception {
		String a = newUser(), aId = id(a);
		request(a, SCHOOL2, "1");
		post("groupi/createGroup.do", "mobileNumber", a, "type", "1", "addUsers", id(SCHOOL2), "groupName", "春游小组");
		signIn(a, "pw");
		// Both tables are filled from the server first, and the wait confirms that each holds
		// exactly one row.
		BackgroundService.getContactListRequest(app(), a, false);
		BackgroundService.getGroupListRequest(app(), a);
		waitFor(() -> new GroupDBHelper(app(), aId).getGroupList("1").size() == 1 && new ContactDBHelper(app(), aId).getAllContact().size() == 1);
		// search_all makes one keyword search both contacts and groups.
		SearchContactActivity search = start(SearchContactActivity.class, "saerch_type", "search_all");
		TextView keyword = search.findViewById(R.id.ed_search);
		ListView lv = search.findViewById(R.id.lv_contact);
		// A Chinese substring and the full pinyin each match the contact alone. The group 春游小组
		// matches neither.
		for (String k : new String[] {"中学", "yizhong"}) {
			keyword.setText(k);
			assertEquals(List.of("第一中学"), rows(lv, R.id.tv_name));
		}
		// cy, the pinyin initials of 春游, matches only the group.
		keyword.setText("cy");
		assertEquals(List.of("春游小组"), rows(lv, R.id.tv_name));
		lv.performItemClick(null, 0, 0);
		// Opening a group found this way carries group_type groupNormal.
		Intent group = opened(GroupChatActivity.class);
		assertEquals("groupNormal", group.getStringExtra("group_type"));
		keyword.setText("xyz");
		assertEquals(0, lv.getAdapter().getCount());
		keyword.setText("第一");
		// Picking a contact opens a one-to-one chat with that contact's id.
		lv.performItemClick(null, 0, 0);
		assertEquals(id(SCHOOL2), next(ChatActivity.class).getIntent().getStringExtra("chatId"));
	}

	/**
	 * This checks three recommendation lists: classmates, the school and linked users. A user
	 * outside any school gets none.
	 */
	@Test
	public void recommendedListsBySchoolClassAndLinks() throws Exception {
		// a guest of no school has no classmates
		signIn(newUser(), "pw");
		start(FindFriendActivity.class).findViewById(R.id.ll_classmates).performClick();
		next(RecommendFriendsActivity.class);
		toasted("暂时没有好友可以推荐...");
		// the student 李明 of class 1, school 1
		post("useri/register.do", "mobileNumber", "13800000001", "password", "123456");
		post("useri/register.do", "mobileNumber", "13800000002", "password", "123456");
		signInRoster("13800000003");
		FindFriendActivity find = start(FindFriendActivity.class);
		find.findViewById(R.id.ll_classmates).performClick();
		RecommendFriendsActivity classmates = next(RecommendFriendsActivity.class);
		assertEquals("找朋友", text(classmates, R.id.tv_title));
		GridView grid = classmates.findViewById(R.id.gv_friend);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		List<String> names = rows(grid, R.id.tv_name);
		// The class list holds the teacher and the parent, but neither the signed-in student 李明
		// nor the school account. The failure message prints the names.
		assertTrue(names.toString(), names.containsAll(List.of("王老师", "李明家长")) && !names.contains("李明") && !names.contains("实验小学"));
		// Asking for another batch reports that nobody is left, since every candidate has already
		// been shown.
		classmates.findViewById(R.id.btn_change).performClick();
		toasted("已经没有其他朋友可以推荐了...");
		grid.performItemClick(null, names.indexOf("王老师"), 0);
		FriendDetailActivity teacher = next(FriendDetailActivity.class);
		waitFor(() -> text(teacher, R.id.tv_name).equals("王老师"));
		// The alumni list adds the school account next to the teacher, and the linked list must
		// hold the school too.
		find.findViewById(R.id.ll_alumni).performClick();
		GridView school = next(RecommendFriendsActivity.class).findViewById(R.id.gv_friend);
		waitFor(() -> rows(school, R.id.tv_name).containsAll(List.of("王老师", "实验小学")));
		find.findViewById(R.id.ll_friends_associated).performClick();
		GridView linked = next(RecommendFriendsActivity.class).findViewById(R.id.gv_friend);
		waitFor(() -> rows(linked, R.id.tv_name).contains("实验小学"));
	}

	@Test
	public void aContactWithNoNameIsListedUnderHash() throws Exception {
		String a = newUser(), b = newUser();
		request(a, b, "1");
		// b's name is empty on the server
		records("users", "mobileNumber", b).get(0).put("realName", "");
		signIn(a, "pw");
		ContentActivity home = start(ContentActivity.class);
		home.findViewById(R.id.btn_contact).performClick();
		ListView lv = home.findViewById(R.id.country_lvcountry);
		// Four rows appear: the three fixed entries, then b under # at index 3.
		waitFor(() -> lv.getAdapter().getCount() == 4);
		assertEquals("#", rows(lv, R.id.catalog).get(3));
		// the pickers of 发起聊天 and 转发 list it too
		ListView start = start(StartChatActivity.class).findViewById(R.id.country_lvcountry);
		waitFor(() -> start.getAdapter().getCount() == 3);
		assertEquals("#", rows(start, R.id.catalog).get(2));
		ListView forward = start(SelectTranspondActivity.class).findViewById(R.id.country_lvcountry);
		waitFor(() -> forward.getAdapter().getCount() == 3);
		assertEquals("#", rows(forward, R.id.catalog).get(2));
	}

	@Test
	public void deletingAFriendRemovesItOnBothSides() throws Exception {
		String a = newUser(), b = newUser(), c = newUser(), bId = id(b), cId = id(c);
		request(a, b, "1");
		request(a, c, "1");
		signIn(a, "pw");
		BackgroundService.getContactListRequest(app(), a, false);
		ContactDBHelper contacts = new ContactDBHelper(app(), id(a));
		waitFor(() -> contacts.getAllContact().size() == 2);
		// c drops a only on the server. a's local table still lists c, so deleting c later meets
		// the server's refusal.
		post("friendi/removeFriend.do", "mobileNumber", c, "uid", id(a)); // c dropped a meanwhile
		ChatActivity chat = deleteFriend(bId);
		toasted("该好友已经删除...");
		assertFalse(contacts.checkContactIsExists(bId));
		// A successful delete also finishes the chat screen behind the detail.
		assertTrue(chat.isFinishing());
		// b's address book on the server is empty too, so the deletion took effect for both sides.
		assertEquals("[]", JSON.parseObject(post("friendi/addrbookList.do", "mobileNumber", b)).getString("data"));
		deleteFriend(cId);
		toasted("对方不是你的好友");
		// After the server's refusal, c stays in a's local table.
		assertTrue(contacts.checkContactIsExists(cId));
	}

	/** 删除好友 from the chat's detail screen, confirmed; the chat screen. */
	static ChatActivity deleteFriend(String friendId) {
		// The helper opens the chat with the friend, reaches its detail screen through iv_contact,
		// taps 删除好友 and confirms. The confirm action is on the dialog's negative button.
		ChatActivity chat = start(ChatActivity.class, "chatId", friendId);
		chat.findViewById(R.id.iv_contact).performClick();
		next(ChatDetailActivity.class).findViewById(R.id.btn_del_friend).performClick();
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		return chat;
	}
}
