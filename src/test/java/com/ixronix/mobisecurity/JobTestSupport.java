package com.ixronix.mobisecurity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.io.File;

import mobiservice.MobiServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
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
}
