package com.jalnovel.gxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalnovel.gxt.activity.LoginActivity;
import com.jalnovel.gxt.activity.WellcomeActivity;
import com.qh.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class SmokeTest extends AppTest {
	@Test
	public void startReachesLogin() {
		WellcomeActivity a = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
		ShadowActivity s = shadowOf(a);
		waitFor(() -> s.peekNextStartedActivity() != null);
		Intent next = s.getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void signInAndPush() throws Exception {
		User u = signIn(newPhone(), "pw1");
		assertNotNull(u.getId());
		connectPush();
		String other = newPhone();
		post("useri/register.do", "mobileNumber", other, "password", "x");
		post("friendi/addrbookUser.do", "mobileNumber", other, "mobile", u.getId(), "verifyInfo", "hi");
		com.jalnovel.gxt.db.AddFriendDBHelper db = new com.jalnovel.gxt.db.AddFriendDBHelper(app(), u.getId());
		waitFor(() -> db.getNoReadCount() > 0);
	}
}
