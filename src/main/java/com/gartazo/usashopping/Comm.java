package com.gartazo.usashopping;

public class Comm {
	
	/**
	 * Placeholder-format identifiers and URLs; image names are appended to pnfaddress, so it must
	 * end with a slash. Both addresses are settable, so that a run or a test points them at this
	 * machine.
	 */
	public static final String my_ad_unit_id = "ca-app-pub-0000000000000000/0000000000";
	public static final String analyticstracecode = "UA-00000000-0";
	public static String pnfaddress = "https://files.example/Android/JPG/";
	public static String jsUrl = "https://files.example/Android/JS/USAShopping.js";

	public static final String send_subject = "USA Shopping";
	public static final String storeaddress = "https://play.google.com/store/apps/details?id=com.gartazo.usashopping";
	/**
	 * Milliseconds; 1500 equals 1.5 seconds.
	 */
	public static final int delay_msec = 1500;
}
