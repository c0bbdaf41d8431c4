package net.youmi.android.offers;

/**
 * Stand-in for the offer-wall SDK's points listener: told the new balance
 * whenever PointsManager changes it.
 */
public interface PointsChangeNotify {

	public void onPointBalanceChange(int points);
}
