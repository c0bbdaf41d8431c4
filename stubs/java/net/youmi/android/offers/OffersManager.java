package net.youmi.android.offers;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the offer-wall SDK's OffersManager: showOffersWall opens a
 * plain wall screen (OffersWallActivity) showing the points balance.
 */
public class OffersManager {

	private final Context context;

	private OffersManager(Context context) {
		this.context = context;
	}

	public static OffersManager getInstance(Context context) {
		return new OffersManager(context);
	}

	public void onAppLaunch() {
	}

	public void showOffersWall() {
		context.startActivity(new Intent(context, OffersWallActivity.class));
	}
}
