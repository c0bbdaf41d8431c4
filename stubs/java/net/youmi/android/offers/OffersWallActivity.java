package net.youmi.android.offers;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.jalnovel.gxt.R;

/**
 * Stand-in for the offer-wall SDK's wall screen: lists no offers, shows the
 * current points balance of PointsManager; back closes it.
 */
public class OffersWallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offers_wall);
		((TextView) findViewById(R.id.tv_offers_points)).setText(getString(R.string.offers_points,
				PointsManager.getInstance(this).queryPoints()));
	}
}
