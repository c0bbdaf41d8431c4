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
		synchronized (notifies) {
			if (!notifies.contains(notify)) {
				notifies.add(notify);
			}
		}
	}

	public int queryPoints() {
		return sp.getInt("points", 0);
	}

	public boolean spendPoints(int points) {
		int balance = queryPoints();
		if (points < 0 || points > balance) {
			return false;
		}
		setPoints(balance - points);
		return true;
	}

	public boolean awardPoints(int points) {
		if (points < 0) {
			return false;
		}
		setPoints(queryPoints() + points);
		return true;
	}

	private void setPoints(int points) {
		sp.edit().putInt("points", points).commit();
		List<PointsChangeNotify> copy;
		synchronized (notifies) {
			copy = new ArrayList<PointsChangeNotify>(notifies);
		}
		for (PointsChangeNotify notify : copy) {
			notify.onPointBalanceChange(points);
		}
	}
}
