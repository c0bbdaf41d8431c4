package net.youmi.android.offers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the offer-wall SDK's PointsManager: the points balance kept in
 * SharedPreferences; registered listeners are told of every change.
 */
public class PointsManager {

	private static final List<PointsChangeNotify> notifies = new ArrayList<PointsChangeNotify>();

	private final SharedPreferences sp;

	private PointsManager(Context context) {
		sp = context.getSharedPreferences("offers_points", Context.MODE_PRIVATE);
	}

	public static PointsManager getInstance(Context context) {
		return new PointsManager(context);
	}

	public void registerNotify(PointsChangeNotify notify) {
		if (!notifies.contains(notify)) {
			notifies.add(notify);
		}
	}

	public int queryPoints() {
		return sp.getInt("points", 0);
	}

	public boolean spendPoints(int points) {
		int balance = queryPoints();
		if (points > balance) {
			return false;
		}
		setPoints(balance - points);
		return true;
	}

	public boolean awardPoints(int points) {
		setPoints(queryPoints() + points);
		return true;
	}

	private void setPoints(int points) {
		sp.edit().putInt("points", points).commit();
		for (PointsChangeNotify notify : notifies) {
			notify.onPointBalanceChange(points);
		}
	}
}
