/*
 * Static helpers used across the screens. readFile and FileWrite pair up for the app's small text
 * files; both use UTF-8 and turn I/O errors into a printed trace instead of an exception. callIMEI
 * returns a fixed two-slot list, IMSI then IMEI, which other code reads by index. The two
 * NonStatic wrappers let callers that hold an instance reach the same static code.
 */
package com.ixronix.mobisecurity.common;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.ixronix.mobisecurity.R;

/**
 * Helpers shared by the screens: files, prefs, phone ids, network and alerts.
 */
public class CommonMethods {

	/** Writes text to file, replacing what was there; makes the folder if missing. */
	public static void FileWrite(File file, String text) {
		try {
			// The parent folder is made first because FileOutputStream fails when it is missing.
			// An existing file is truncated, not appended to.
			file.getAbsoluteFile().getParentFile().mkdirs();
			Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				out.write(text);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The whole text of the file at path, or "" when there is none. */
	public static String readFile(String path) {
		File file = new File(path);
		if (!file.exists())
			return "";
		try {
			// The buffer is sized from the file length, and readFully either fills it or throws,
			// so the result is the whole file. An empty file gives "".
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
			return new String(data, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// Errors also return "", so callers cannot tell a read failure from a missing or empty
			// file.
			return "";
		}
	}

	/** [0] = IMSI, [1] = IMEI; "" for a value the phone does not give. */
	public static ArrayList<String> callIMEI(Context context) {
		ArrayList<String> ids = new ArrayList<String>();
		String imsi = "", imei = "";
		// If getSubscriberId throws, getDeviceId is never called and imei keeps its "" start
		// value.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
			imei = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null values become "", so the list always has exactly two entries and get(0) and get(1)
		// both exist.
		ids.add(imsi == null ? "" : imsi);
		ids.add(imei == null ? "" : imei);
		return ids;
	}

	public static void savePreferences(Context context, String key, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(key, value);
		// commit writes synchronously and returns only after the prefs are stored.
		editor.commit();
	}

	public static String capitalize(String s) {
		if (s == null || s.length() == 0)
			return "";
		// Only the first character changes, so "john smith" gives "John smith".
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/** Makes the folder name under external storage. */
	public static void createDirIfNotExists(String name) {
		new File(Environment.getExternalStorageDirectory(), name).mkdirs();
	}

	/** size in bytes as "B", "KB", "MB" or "GB" text, e.g. "1.5 MB". */
	public static String getFileSize(long size) {
		if (size <= 0)
			return "0 B";
		String[] units = { "B", "KB", "MB", "GB" };
		// unit is the whole power of 1024 that fits in size, capped at GB. For example, 1536 gives
		// a log ratio of about 1.06, so unit 1 and "1.5 KB". Sizes of a terabyte or more still
		// print in GB.
		int unit = Math.min((int) (Math.log10(size) / Math.log10(1024)), units.length - 1);
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unit)) + " " + units[unit];
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isOnlineNonStatic(Context context) {
		return isOnline(context);
	}

	public static boolean isSDPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isValidPhoneNumber(CharSequence number) {
		return !TextUtils.isEmpty(number) && Patterns.PHONE.matcher(number).matches();
	}

	public static void setYiggivoo(Activity activity, TextView textView) {
		// Loads the font from assets on every call.
		textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Yiggivoo.ttf"));
	}

	/** Alert with title and message; Cancel is hidden and OK closes it. */
	public static void showAlertWithOk(Activity activity, String titleMessage, String alertMessage) {
		try {
			View layout = activity.getLayoutInflater().inflate(R.layout.error_alert_dialog_ok_layout, null);
			((TextView) layout.findViewById(R.id.alert_dailog_title_tv)).setText(titleMessage);
			((TextView) layout.findViewById(R.id.alert_dailog_message_tv)).setText(alertMessage);
			layout.findViewById(R.id.alert_dialog_canel_btn).setVisibility(View.GONE);
			// The dialog is created before the OK listener so the listener can capture it as a
			// final local.
			final AlertDialog alertDialog = new AlertDialog.Builder(activity).setView(layout).create();
			layout.findViewById(R.id.alert_dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			alertDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void showAlertWithOkNonStatic(Activity activity, String titleMessage, String alertMessage) {
		showAlertWithOk(activity, titleMessage, alertMessage);
	}
}
