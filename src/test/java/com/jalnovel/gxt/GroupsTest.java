/*
 * Drives the group screens in Robolectric against the server: creating a group and inviting by
 * push, talking in it, the detail screen's pin, clear, mute and accept switches, muting one
 * member, quitting and dissolving, and menus that depend on the role. Groups are usually seeded
 * through group(), and other members speak through send(), which posts straight to the server and
 * skips the app. The app's own side is checked through said() on the bubbles and heard() on the
 * queued pushes. A test switches user by signing in again, and the network can be cut to check how
 * failed sends and failed loads are handled.
 */
package com.jalnovel.gxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnovel.gxt.activity.FriendDetailActivity;
import com.jalnovel.gxt.activity.GroupChatActivity;
import com.jalnovel.gxt.activity.GroupChatDetailActivity;
import com.jalnovel.gxt.activity.GroupListActivity;
import com.jalnovel.gxt.activity.StartChatActivity;
import com.jalnovel.gxt.db.GroupDBHelper;
import com.jalnovel.gxt.db.GroupMsgDBHelper;
import com.jalnovel.gxt.db.RecentContactDBHelper;
import com.jalnovel.gxt.db.TopChatDBHelper;
import com.jalnovel.gxt.service.BackgroundService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class GroupsTest extends AppTest {
	/** A group the creator made on the server with these members; its id. */
	static String group(String creator, String name, String... members) throws Exception {
		// Members are passed as phone numbers and sent as their ids joined by commas. Type "1" is
		// the same value the tests use to query GroupDBHelper.getGroupList.
		List<String> ids = new ArrayList<>();
		for (String m : members) ids.add(id(m));
		return data(post("groupi/createGroup.do", "mobileNumber", creator, "type", "1", "addUsers", String.join(",", ids), "groupName", name)).getString("id");
	}

	/**
	 * The helper types into the input and presses send, so the message goes through the app's own
	 * sending path.
	 */
	static void say(GroupChatActivity chat, String text) {
		((TextView) chat.findViewById(R.id.ed_input)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	/** The texts of the chat's bubbles, each as "name: text". */
	static List<String> said(GroupChatActivity chat) {
		// Rows come straight from the adapter, so even rows that are not on screen are read.
		ListView lv = ((PullToRefreshListView) chat.findViewById(R.id.chat_list)).getRefreshableView();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// Rows without a chatMeView are not bubbles and are skipped.
			if (row.findViewById(R.id.chatMeView) == null) continue;
			// A visible chatMeView marks the user's own bubble, whose name and text sit in the _me
			// views. Otherwise the _other views hold them.
			boolean me = row.findViewById(R.id.chatMeView).getVisibility() == View.VISIBLE;
			texts.add(((TextView) row.findViewById(me ? R.id.tv_chat_name_me : R.id.tv_chat_name_other)).getText() + ": "
					+ ((TextView) row.findViewById(me ? R.id.tv_chat_text_me : R.id.tv_chat_text_other)).getText());
		}
		return texts;
	}

	/** The text of the group message in the server's last push 2 to the user. */
	static String heard(String userId) {
		// The push's msg text is JSON whose data field is JSON again, and its own data field holds
		// the message text, hence the two nested parses.
		return JSON.parseObject(JSON.parseObject(lastPush(userId, 2).getJSONObject("msg").getString("text")).getString("data")).getString("data");
	}

	static GroupChatDetailActivity detail(String groupId) {
		// The detail opens from the chat's iv_contact. A filled member count shows that the group
		// info has arrived from the server.
		start(GroupChatActivity.class, "chatId", groupId, "group_type", "groupNormal").findViewById(R.id.iv_contact).performClick();
		GroupChatDetailActivity d = next(GroupChatDetailActivity.class);
		waitFor(() -> !text(d, R.id.tv_group_member_number).isEmpty());
		return d;
	}

	/**
	 * Creating a group through the screens: b receives its invitation and a's words by push, and
	 * then replies.
	 */
	@Test
	public void threeUsersCreateAGroupAreInvitedByPushAndTalk() throws Exception {
		String a = newUser(), b = newUser(), c = newUser(), aId = id(a), bId = id(b), cId = id(c);
		request(a, b, "1");
		request(a, c, "1");
		// a: 群 → 发起 → 发起聊天, ticks b and c, names the group, and speaks in it
		signIn(a, "pw");
		GroupListActivity groups = start(GroupListActivity.class, "group_type", "groupNormal");
		groups.findViewById(R.id.btn_right).performClick();
		// The right button of the group list opens a menu popup, where ll_message starts a chat.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_message).performClick();
		StartChatActivity start = next(StartChatActivity.class);
		ListView contacts = start.findViewById(R.id.country_lvcountry);
		// Four rows appear: two fixed rows, then b and c, whose boxes at 2 and 3 are ticked.
		waitFor(() -> contacts.getAdapter().getCount() == 4);
		for (int i = 2; i < 4; i++) contacts.getAdapter().getView(i, null, contacts).findViewById(R.id.cb_select).performClick();
		start.findViewById(R.id.btn_ok).performClick();
		// Confirming asks for a group name in a popup. An empty name is refused before the group
		// is created.
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.btn_create).performClick();
		assertTrue(ShadowToast.showedToast("群名字不能为空..."));
		((TextView) popup.findViewById(R.id.ed_content)).setText("周末爬山");
		popup.findViewById(R.id.btn_create).performClick();
		GroupChatActivity chat = next(GroupChatActivity.class);
		assertEquals("周末爬山", text(chat, R.id.tv_title));
		// c's invitation, push 9, is queued when the group is created, before anyone speaks.
		assertNotNull(lastPush(cId, 9));
		say(chat, "大家好");
		waitFor(() -> lastPush(bId, 2) != null && lastPush(cId, 2) != null);
		assertEquals("大家好", heard(cId));
		// a's own bubble carries the name a.
		assertEquals(List.of(a + ": 大家好"), said(chat));

		// b: the invitation (push 9) and a's words (push 2) arrive; the group is listed; b answers
		signIn(b, "pw");
		connectPush();
		GroupMsgDBHelper messages = new GroupMsgDBHelper(app(), bId);
		// The group id comes from the JSON text of b's invitation push.
		String groupId = JSON.parseObject(lastPush(bId, 9).getJSONObject("msg").getString("text")).getString("id");
		// Two messages are stored: the invitation notice and a's greeting, both of which show in
		// b's chat below.
		waitFor(() -> messages.getGroupMsg(0, 15, groupId).size() == 2);
		GroupListActivity bGroups = start(GroupListActivity.class, "group_type", "groupNormal");
		ListView list = bGroups.findViewById(R.id.lv_group);
		waitFor(() -> rows(list, R.id.tv_group_name).equals(List.of("周末爬山")));
		list.performItemClick(null, 0, 0);
		GroupChatActivity bChat = next(GroupChatActivity.class);
		assertTrue(said(bChat).containsAll(List.of("群通知: 您已经被邀请入周末爬山群", a + ": 大家好")));
		say(bChat, "好的");
		// b's reply reaches both a and c.
		waitFor(() -> lastPush(aId, 2) != null);
		assertEquals("好的", heard(aId));
		assertEquals("好的", heard(cId));
	}

	@Test
	public void groupDetailShowsMembersAndSetsPinClearAcceptAndMuteAll() throws Exception {
		String a = newUser(), b = newUser(), c = newUser(), aId = id(a), cId = id(c);
		String g = group(a, "家长会", b, c);
		signIn(a, "pw");
		GroupChatActivity chat = start(GroupChatActivity.class, "chatId", g, "group_type", "groupNormal");
		say(chat, "开会了");
		GroupMsgDBHelper messages = new GroupMsgDBHelper(app(), aId);
		waitFor(() -> lastPush(cId, 2) != null);
		chat.findViewById(R.id.iv_contact).performClick();
		GroupChatDetailActivity d = next(GroupChatDetailActivity.class);
		TextView count = d.findViewById(R.id.tv_group_member_number);
		waitFor(() -> text(count).equals("3"));
		assertEquals("家长会", text(d, R.id.tv_group_name));
		// The creator is listed first, then the added members.
		assertEquals(List.of(a, b, c), rows(d.findViewById(R.id.gv_class_group_member), R.id.tv_name));
		// The creator is offered 解散群聊, while a plain member sees 退出群聊, as a later test checks.
		assertEquals("解散群聊", text(d, R.id.btn_quit_group));
		// pin, clear
		d.findViewById(R.id.cb_set_top_chat).performClick();
		assertTrue(new TopChatDBHelper(app(), aId).checkTopChatIsExist(g));
		d.findViewById(R.id.ll_clear_message).performClick();
		// The dialog's negative button is the one that confirms.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(ShadowToast.showedToast("数据已经清空..."));
		assertEquals(0, messages.getGroupMsg(0, 15, g).size());
		d.findViewById(R.id.btn_left).performClick();
		// Leaving after a clear sets the result code RESULT_CODE_DEL_ALL_CHAT for the chat screen
		// that started the detail.
		assertEquals(GroupChatDetailActivity.RESULT_CODE_DEL_ALL_CHAT, shadowOf(d).getResultCode());
		// mute all: the others are refused, and the accept-messages switch shows
		View accept = d.findViewById(R.id.ll_accept_msg);
		// The accept-messages row stays hidden until the whole group is muted.
		assertEquals(View.GONE, accept.getVisibility());
		d.findViewById(R.id.ll_all_banner).performClick();
		toasted("禁言成功...");
		waitFor(() -> accept.getVisibility() == View.VISIBLE);
		// While the group is muted, the server answers b's send with 您已被禁言.
		assertTrue(send(b, g, "x").contains("您已被禁言"));
		CheckBox acceptBox = d.findViewById(R.id.cb_accept_group_msg);
		assertTrue(acceptBox.isChecked());
		// Unticking turns a's messages for this group off, and the server confirms the change.
		acceptBox.performClick();
		toasted("请求成功");
		d.findViewById(R.id.ll_all_cancel_banner).performClick();
		toasted("取消禁言成功...");
		waitFor(() -> accept.getVisibility() == View.GONE);
		// b may speak again; a, who turned the group's messages off, is not told
		send(b, g, "收到");
		assertEquals("收到", heard(cId));
		// The null also shows that a's own 开会了 was never pushed back to a.
		assertNull(lastPush(aId, 2));
	}

	@Test
	public void theClassDirectorMutesOneMemberWhoIsThenRefused() throws Exception {
		String t = "13800000001", b = newUser(), c = newUser(), bId = id(b);
		signInRoster(t);
		String g = group(t, "班委", b, c);
		// the director mutes b from b's card in the member grid
		GroupChatDetailActivity d = detail(g);
		AdapterView<?> grid = d.findViewById(R.id.gv_class_group_member);
		// b's card opened from the grid carries the group context that shows the switch. The
		// drawable's resource id tells its state.
		grid.performItemClick(null, rows(grid, R.id.tv_name).indexOf(b), 0);
		ImageView speak = next(FriendDetailActivity.class).findViewById(R.id.iv_speak);
		assertEquals(View.VISIBLE, speak.getVisibility());
		assertEquals(R.drawable.ic_cb_can_speak, shadowOf(speak.getDrawable()).getCreatedFromResId());
		speak.performClick();
		// The switch turns to ic_cb_bann_speak once the server has accepted the mute.
		waitFor(() -> shadowOf(speak.getDrawable()).getCreatedFromResId() == R.drawable.ic_cb_bann_speak);
		// c, who is not muted, still gets status 1 from the server.
		assertTrue(send(c, g, "我能说话").contains("\"status\":1"));
		// b sees the refusal in the chat
		signIn(b, "pw");
		GroupChatActivity chat = start(GroupChatActivity.class, "chatId", g, "group_type", "groupNormal");
		say(chat, "我要发言");
		toasted("您已被禁言");
		// The refused message is stored locally but marked as not sent.
		assertFalse(new GroupMsgDBHelper(app(), bId).getGroupMsg(0, 1, g).get(0).isSendSuccess());
		// members who are not directors get the switch only while the whole group is muted
		assertEquals(View.GONE, card(id(c), "2", "2", g).getVisibility());
		assertEquals(View.VISIBLE, card(id(c), "2", "1", g).getVisibility());
		// a card given the ban flags without its group has none
		assertEquals(View.GONE, start(FriendDetailActivity.class, "phone", id(c), "userType", "normal", "userBanner", "2", "groupBanner", "1")
				.findViewById(R.id.iv_speak).getVisibility());
		// the director lets b speak again
		signInRoster(t);
		// Back as the director, b's card passes userBanner 1, and tapping the switch lifts the
		// mute.
		ImageView again = card(bId, "1", "2", g);
		again.performClick();
		waitFor(() -> shadowOf(again.getDrawable()).getCreatedFromResId() == R.drawable.ic_cb_can_speak);
		assertTrue(send(b, g, "谢谢").contains("\"status\":1"));
	}

	@Test
	public void aSendCutOffIsMarkedFailedAndKeepsItsPlaceAfterAPull() throws Exception {
		String a = newUser(), b = newUser(), aId = id(a);
		String g = group(a, "读书会", b);
		send(b, g, "先到");
		signIn(a, "pw");
		GroupChatActivity chat = start(GroupChatActivity.class, "chatId", g, "group_type", "groupNormal");
		// The network is restored before the pull so that the pull can reach the server.
		network(false);
		say(chat, "后发");
		waitFor(() -> ShadowToast.showedToast("由于网络原因无法链接到服务器..."));
		network(true);
		assertFalse(new GroupMsgDBHelper(app(), aId).getGroupMsg(0, 1, g).get(0).isSendSuccess());
		// b's message comes with the pull, once, and the failed one stays the newest
		ChatTest.pull(chat);
		waitFor(() -> said(chat).size() == 2);
		assertEquals(List.of(b + ": 先到", a + ": 后发"), said(chat));
	}

	@Test
	public void pinnedBeforeTheDetailsArrive() throws Exception {
		String a = newUser(), b = newUser(), aId = id(a);
		String g = group(a, "合唱团", b);
		signIn(a, "pw");
		BackgroundService.getGroupListRequest(app(), a);
		// The group must be in a's local table before the detail opens offline.
		waitFor(() -> new GroupDBHelper(app(), aId).getGroupList("1").size() == 1);
		start(GroupChatActivity.class, "chatId", g, "group_type", "groupNormal").findViewById(R.id.iv_contact).performClick();
		// The intent the chat would start is captured, then the screen is built by hand with the
		// network off, so its load fails.
		Intent open = opened(GroupChatDetailActivity.class);
		network(false);
		GroupChatDetailActivity d = Robolectric.buildActivity(GroupChatDetailActivity.class, open).setup().get();
		toasted("由于网络原因无法链接到服务器...");
		d.findViewById(R.id.cb_set_top_chat).performClick();
		assertTrue(new TopChatDBHelper(app(), aId).checkTopChatIsExist(g));
		// Pinning also creates a recent group entry, first in the list, whose contact type is 1.
		assertEquals(1, new RecentContactDBHelper(app(), aId).getLastChatGroupContactList().get(0).getContactType());
	}

	/** The mute switch on a member's card as the group's member grid opens it. */
	static ImageView card(String userId, String userBanner, String groupBanner, String groupId) {
		// The extras match what the member grid passes when it opens a member's card.
		return start(FriendDetailActivity.class, "phone", userId, "userType", "normal", "userBanner", userBanner, "groupBanner", groupBanner,
				"group_id", groupId).findViewById(R.id.iv_speak);
	}

	static String send(String from, String groupId, String text) throws Exception {
		// The helper sends straight to the server as from, skipping the app. sendType 1 targets a
		// group id, and the raw response body is returned so callers can check the status or the
		// refusal text.
		return post("msgi/send.do", "mobileNumber", from, "msgType", "text", "sendType", "1", "sendTo", groupId, "text", text, "title", "");
	}

	@Test
	public void aMemberQuitsAndTheCreatorDissolves() throws Exception {
		String a = newUser(), b = newUser(), c = newUser(), bId = id(b);
		String g = group(a, "兴趣小组", b, c);
		signIn(b, "pw");
		// The group has to be in b's local table first so that quitting has a row to remove.
		BackgroundService.getGroupListRequest(app(), b);
		GroupDBHelper bGroups = new GroupDBHelper(app(), bId);
		waitFor(() -> bGroups.getGroupList("1").size() == 1);
		GroupChatDetailActivity d = detail(g);
		assertEquals("退出群聊", text(d, R.id.btn_quit_group));
		d.findViewById(R.id.btn_quit_group).performClick();
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		toasted("已经退出群...");
		assertTrue(d.isFinishing());
		// Quitting closes the detail and removes the group from b's local table.
		assertEquals(0, bGroups.getGroupList("1").size());
		// b may no longer open the group's details
		start(GroupChatActivity.class, "chatId", g, "group_type", "groupNormal").findViewById(R.id.iv_contact).performClick();
		toasted("该群不存在或您已不在群中");
		// After the refusal, no detail screen is started.
		assertNull(shadowOf(app()).getNextStartedActivity());
		// a dissolves it for everyone
		signIn(a, "pw");
		d = detail(g);
		// Two members remain: a and c.
		assertEquals("2", text(d, R.id.tv_group_member_number));
		assertEquals("解散群聊", text(d, R.id.btn_quit_group));
		d.findViewById(R.id.btn_quit_group).performClick();
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		toasted("已经解散群...");
		// c's group list on the server no longer holds g.
		assertFalse(post("groupi/groupList.do", "mobileNumber", c).contains(g));
	}

	@Test
	public void groupListsAndTheirMenuFollowTheRole() throws Exception {
		String a = newUser(), b = newUser();
		group(a, "同桌", b);
		signIn(a, "pw");
		assertEquals(List.of("同桌"), listed("groupNormal"));
		assertEquals(List.of(), listed("groupOffcial"));
		// A normal user's menu shows only 发起聊天 of the four entries, in the order menu checks them.
		assertEquals(List.of(true, false, false, false), menu());
		// the class director: the school's and the class's groups, notices and homework in the menu
		signInRoster("13800000001");
		// The director sees the school's group and the class's group, in that order.
		assertEquals(List.of("实验小学", "一年级一班"), listed("groupOffcial"));
		assertEquals(List.of(true, true, true, false), menu());
		GroupListActivity official = start(GroupListActivity.class, "group_type", "groupOffcial");
		ListView lv = official.findViewById(R.id.lv_group);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		lv.performItemClick(null, 1, 0);
		next(GroupChatActivity.class).findViewById(R.id.iv_contact).performClick();
		GroupChatDetailActivity d = next(GroupChatDetailActivity.class);
		// An official group's detail hides the quit button.
		assertEquals(View.GONE, d.findViewById(R.id.btn_quit_group).getVisibility());
		// the school itself: only the school's group, and urgent notices too
		signIn("10000000001", "school1");
		assertEquals(List.of("实验小学"), listed("groupOffcial"));
		assertEquals(List.of(true, true, true, true), menu());
	}

	@Test
	public void aSchoolGroupOpenedFromItsNotificationKeepsItsRules() throws Exception {
		post("useri/register.do", "mobileNumber", "13800000001", "password", "123456");
		post("groupi/groupList.do", "mobileNumber", "13800000001");
		signInRoster("13800000002");
		post("groupi/groupList.do", "mobileNumber", "13800000002");
		connectPush();
		// the class director posts in 一年级一班; the parent taps the notification: no 退出群聊 in its detail
		post("msgi/send.do", "mobileNumber", "13800000001", "msgType", "text", "sendType", "1", "sendTo", "2", "text", "明天春游", "title", "");
		// The director's post goes through the server, and the wait polls until the parent's
		// notification exists.
		waitFor(() -> ChatTest.chatNotification(GroupChatActivity.class) != null);
		Intent open = ChatTest.chatNotification(GroupChatActivity.class);
		// The notification's intent carries groupOffcial, so the detail hides 退出群聊 just as it does
		// when opened from the list.
		assertEquals("groupOffcial", open.getStringExtra("group_type"));
		Robolectric.buildActivity(GroupChatActivity.class, open).setup().get().findViewById(R.id.iv_contact).performClick();
		assertEquals(View.GONE, next(GroupChatDetailActivity.class).findViewById(R.id.btn_quit_group).getVisibility());
	}

	/** The names GroupListActivity shows for this group_type, once the server's list arrived. */
	static List<String> listed(String type) {
		// The helper opens the list for the given group_type.
		GroupListActivity screen = start(GroupListActivity.class, "group_type", type);
		// The list is read only once the latest dialog has stopped showing.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return rows(screen.findViewById(R.id.lv_group), R.id.tv_group_name);
	}

	/** Which of 发起聊天, 发布作业, 发布通知, 发布紧急通知 the list's menu shows. */
	static List<Boolean> menu() {
		// The helper opens the normal list and its right-button popup.
		GroupListActivity screen = start(GroupListActivity.class, "group_type", "groupNormal");
		screen.findViewById(R.id.btn_right).performClick();
		View m = shadowOf(app()).getLatestPopupWindow().getContentView();
		List<Boolean> shown = new ArrayList<>();
		// The four booleans follow this id order: chat, homework, notice, urgent notice.
		for (int id : new int[] {R.id.ll_message, R.id.ll_homework, R.id.ll_notice, R.id.ll_urgent_notice}) shown.add(m.findViewById(id).getVisibility() == View.VISIBLE);
		return shown;
	}
}
