package com.ixronix.mobisecurity.constants;

/**
 * Address of the app's web service.
 */
public class URLConstants {

	public static String getURL() {
		return "http://push.example/mobiservices/MobiService.asmx";
	}
}
