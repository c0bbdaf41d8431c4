package com.jalnovel.gxt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalnovel.gxt.activity.LoginActivity;
import com.jalnovel.gxt.activity.WellcomeActivity;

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
}
