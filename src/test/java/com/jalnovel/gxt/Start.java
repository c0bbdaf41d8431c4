package com.jalnovel.gxt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jalnovel.gxt.activity.ContentActivity;
import com.jalnovel.gxt.activity.LoginActivity;
import com.jalnovel.gxt.activity.WellcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): runs the manifest's launcher activity, WellcomeActivity, under Robolectric against the
 * stand-in server, follows the screens it starts until none starts for 3 s, prints them and saves a picture of the
 * last one as target/start-screen.png. Not named *Test, so the normal test run leaves it out:
 * <pre>mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.user=&lt;phone&gt; [-Dstart.password=&lt;pw&gt;]]</pre>
 * With start.user, that user (registered first when new, password 123456 unless given) is signed in and saved before
 * the launch, as after an earlier session, so the start signs in by itself.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		String phone = System.getProperty("start.user", "");
		// Signing in has to come before the launch so WellcomeActivity finds the saved session; an
		// empty start.user skips it.
		if (!phone.isEmpty()) signIn(phone, System.getProperty("start.password", "123456"));
		Activity screen = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
		List<String> reached = new ArrayList<>();
		reached.add(screen.getClass().getSimpleName());
		// The loop ends 30 s after launch at the latest, or 3 s after the last screen was started;
		// each new screen pushes quiet on.
		long end = System.currentTimeMillis() + 30000, quiet = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < Math.min(end, quiet)) {
			// Runs the work already due on the main looper; the sleep gives background threads
			// time to answer.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			Intent next = shadowOf(app()).getNextStartedActivity();
			// getNextStartedActivity consumes the intent; only one naming a component can be
			// built, so any other is dropped.
			if (next == null || next.getComponent() == null) continue;
			quiet = System.currentTimeMillis() + 3000;
			Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			// Built with the intent so the new screen can read its extras.
			screen = Robolectric.buildActivity(c, next).setup().get();
			reached.add(c.getSimpleName());
		}
		System.out.println("Start: " + String.join(" -> ", reached));
		System.out.println(screen instanceof ContentActivity ? "Start: reached the main screen"
				: screen instanceof LoginActivity ? "Start: reached the login screen" : "Start: stopped at " + screen.getClass().getSimpleName());

		View decor = screen.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so this needs the laid-out decor that
		// setup() gives.
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Start: picture of the last screen: " + png.getPath());
	}
}
