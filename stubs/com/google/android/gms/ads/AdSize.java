// Stand-in for the Google Mobile Ads SDK (not on Maven Central): shows and loads no ads. Only the members
// the app calls.
package com.google.android.gms.ads;

/**
 * A banner size in dp; a width of -1 means full width, a height of -2 automatic height.
 */
public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize FULL_BANNER = new AdSize(468, 60);
	public static final AdSize LARGE_BANNER = new AdSize(320, 100);
	public static final AdSize LEADERBOARD = new AdSize(728, 90);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
	public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600);
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);
	/**
	 * The same as SMART_BANNER here; the SDK's FLUID has its own width -3 and height -4.
	 */
	public static final AdSize FLUID = new AdSize(-1, -2);

	private final int width;
	private final int height;

	private AdSize(final int width, final int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	public boolean isFullWidth() {
		return this.width == -1;
	}

	public boolean isAutoHeight() {
		return this.height == -2;
	}
}
