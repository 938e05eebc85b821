package com.ixronix.mobisecurity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.view.View;
import android.provider.ContactsContract;
import android.net.Uri;
import android.database.MatrixCursor;
import android.database.Cursor;
import android.content.ContentValues;
import android.content.ContentProvider;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.ixronix.mobisecurity.common.CommonEnviornment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.net.URL;
import java.net.HttpURLConnection;
import java.io.IOException;
import java.lang.reflect.Proxy;

import mobiservice.MobiServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

/** What every job test shares: the stand-in server on port 80, a phone with a SIM, the app's files cleared. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestSupport {
	public static final String IMEI = "356938035643809", IMSI = "404450123456789";
	protected MobiServiceStub server;
	protected Context ctx;

	@Before
	public void setUpPhone() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		deleteAll(new File("data"));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(IMSI);
		shadowOf(tm).setDeviceId(IMEI);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		server = MobiServiceStub.start(80);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** SMS the app split for sending (divideMessage, once a message); ShadowSmsManager keeps only the last one sent. */
	protected int smsPrepared;

	/** A GSM phone's SMS service, which Robolectric lacks (SmsManager.divideMessage asks it for the SIM and format). */
	protected void installSmsService() {
		TelephonyManager.disableServiceHandleCaching();
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (proxy, method, args) -> {
					if (method.getName().equals("getPreferredSmsSubscription")) {
						smsPrepared++;
					}
					return method.getName().equals("asBinder") ? new Binder()
							: method.getReturnType() == int.class ? (Object) 1 : method.getReturnType() == boolean.class ? (Object) false : null;
				}));
	}

	/** Stores a backup on the stand-in as the app uploads one: START, one chunk, END (type V, M, I: Base64 data). */
	protected static void upload(String imei, String type, String name, String data) throws IOException {
		String tag = imei + "_" + type + "~" + name + "~";
		for (String msg : new String[] { tag + "START~1", data.isEmpty() ? null : tag + "1~" + data, tag + "END~1" }) {
			if (msg != null) {
				HttpURLConnection c = (HttpURLConnection) new URL(CommonEnviornment.common_URL + "/phonebackup/"
						+ ("IVM".contains(type) ? "DumpData.aspx" : "Dumpcontact.aspx")).openConnection();
				c.setDoOutput(true);
				c.getOutputStream().write(msg.getBytes(StandardCharsets.UTF_8));
				c.getInputStream().readAllBytes();
			}
		}
	}

	/** A recipients screen with the phone's contacts read, after the user has tapped the number field. */
	protected static <T extends Activity> T recipientsScreen(Class<T> screen) {
		CommonEnviornment.phoneValueArr.clear();
		CommonEnviornment.nameValueArr.clear();
		CommonEnviornment.onlynameValueArr.clear();
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		T a = start(screen);
		View field = a.findViewById(R.id.recipentsnumber_editText);
		shadowOf(a).setCurrentFocus(field); // the user's tap focuses the field
		field.performClick();
		idle();
		return a;
	}

	/** Opens the number field's suggestions and taps the one at position. */
	protected static void pick(Activity a, int position) {
		((AutoCompleteTextView) a.findViewById(R.id.recipentsnumber_editText)).showDropDown();
		idle();
		assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(position));
		idle();
	}

	static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteAll(c);
			}
		}
		f.delete();
	}

	/** Runs what the main looper has queued (AsyncTask results, posted alerts). */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> c) {
		T a = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
		idle();
		return a;
	}

	/** The message of the app's own alert layout in the latest dialog. */
	protected static String alertMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? null : ((TextView) d.findViewById(R.id.alert_dailog_message_tv)).getText().toString();
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Class<?> nextStarted(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null || i.getComponent() == null ? null : classOf(i);
	}

	static Class<?> classOf(Intent i) {
		try {
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Phone contacts as the contacts provider gives them: Ann 111, Bob 222, Cid 333. */
	public static class PhoneContacts extends ContentProvider {
		private static final String[][] PEOPLE = { { "1", "Ann", "111" }, { "2", "Bob", "222" }, { "3", "Cid", "333" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			boolean phones = uri.getPath().startsWith("/data/phones");
			MatrixCursor c = new MatrixCursor(phones ? new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }
					: new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
			for (String[] p : PEOPLE) {
				if (!phones) {
					c.addRow(new Object[] { p[0], p[1], "1" });
				} else if (p[0].equals(args[0])) {
					c.addRow(new Object[] { p[2] });
				}
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
