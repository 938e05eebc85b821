/*
 * Checks for form fields. Each check sets or clears the field's error text and returns whether it
 * passed. The format checks go through isValid, which lets empty input pass unless the field is
 * required.
 */
package com.ixronix.mobisecurity.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Field checks: each shows its message on the field (or clears it) and returns whether it passed.
 */
public class Validation {

	private static final String REQUIRED_MSG = "Required";
	private static final String EMAIL_REGEX = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
	/**
	 * Requires exactly ten digits after trimming, so "98765 43210" fails on the inner space.
	 */
	private static final String PHONE_REGEX = "\\d{10}";

	public static boolean hasText(EditText editText) {
		return hasTextView(editText);
	}

	public static boolean hasTextView(TextView textView) {
		if (textView.getText().toString().trim().length() == 0) {
			textView.setError(REQUIRED_MSG);
			return false;
		}
		textView.setError(null);
		return true;
	}

	public static boolean isPhoneNumberValidate(EditText editText, boolean required) {
		return isValid(editText, PHONE_REGEX, "Enter 10 digit mobile number", required);
	}

	public static boolean isEmailAddress(EditText editText, boolean required) {
		return isValid(editText, EMAIL_REGEX, "Invalid email id", required);
	}

	/** The invoice value must lie within the prefs InsuValFrom..InsuValTo. */
	public static boolean InvoiceValidationText(EditText editText, Context context) {
		if (!hasText(editText))
			return false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String from = prefs.getString("InsuValFrom", ""), to = prefs.getString("InsuValTo", "");
		try {
			double value = Double.parseDouble(editText.getText().toString().trim());
			// Both bounds are inclusive: from 1000 to 50000 accepts 1000 and 50000. A missing pref
			// reads "", which fails to parse, so every value is then rejected with an empty range
			// in the message.
			if (value >= Double.parseDouble(from) && value <= Double.parseDouble(to)) {
				editText.setError(null);
				return true;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		editText.setError("Enter a value from " + from + " to " + to);
		return false;
	}

	// An empty field fails only when required; any text must match regex.
	private static boolean isValid(EditText editText, String regex, String errMsg, boolean required) {
		String text = editText.getText().toString().trim();
		if (text.length() == 0) {
			// An empty required field reuses hasText, so it shows "Required" rather than errMsg.
			if (required)
				return hasText(editText);
			editText.setError(null);
			return true;
		}
		if (!text.matches(regex)) {
			editText.setError(errMsg);
			return false;
		}
		editText.setError(null);
		return true;
	}
}
