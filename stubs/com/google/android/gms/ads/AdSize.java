/*
 * Stand-in for the Google Mobile Ads banner size: not the real library.
 */
package com.google.android.gms.ads;

public class AdSize {

	/**
	 * Has no size, unlike the real 320x50 banner.
	 */
	public static final AdSize BANNER = new AdSize();
}
