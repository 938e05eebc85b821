package com.ixronix.mobisecurity.common;

import java.util.ArrayList;

import android.content.Context;
import android.telephony.SmsManager;

/**
 * Sends SMS for the screens.
 */
public class CommonMethodActivity {

	/** Sends text to number, split into as many SMS as it needs. */
	public static void SendMultiPartSms(String number, String text, Context context) {
		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> parts = smsManager.divideMessage(text);
		smsManager.sendMultipartTextMessage(number, null, parts, null, null);
	}
}
