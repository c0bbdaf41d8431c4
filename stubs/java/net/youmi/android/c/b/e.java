package net.youmi.android.c.b;

/**
 * Stand-in for the offer-wall SDK's page header used by LoadTask: put before
 * fetched page text so the page fits the WebView's width.
 */
public final class e {

	public static String a() {
		return "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/>";
	}
}
