/*
 * Starts the splash screen in four setups and checks where it leads: no active network, an absent
 * SIM and a stopped server must each show their string resource as the alert message, and the
 * default setup must start the registration screen next. That last case then opens the
 * registration screen and prints the text of every visible text view, which texts collects.
 */
package com.ixronix.mobisecurity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixronix.mobisecurity.newregistration.NewRegistrationActivity;

import org.junit.Test;

/** Job 1: the start. Run with -Dtest=StartJobTest to see the screen the app reaches. */
public class StartJobTest extends JobTestSupport {

	@Test
	public void startWithoutNetworkShowsNoNetworkAlert() {
		// The network is cleared before start, so the splash is created with no network already in
		// place.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start(SplashScreenActivity.class);
		assertEquals(string(R.string.EMESG_noNetwork), alertMessage());
	}

	@Test
	public void startWithoutSimShowsNoSimAlert() {
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		start(SplashScreenActivity.class);
		assertEquals(string(R.string.nosim_txt_e), alertMessage());
	}

	@Test
	public void startIsRefusedByTheLicenceAndOpensRegistration() {
		SplashScreenActivity splash = start(SplashScreenActivity.class);
		// In the default setup the first activity the splash starts must be registration.
		Class<?> next = nextStarted(splash);
		assertEquals(NewRegistrationActivity.class, next);
		NewRegistrationActivity screen = start(NewRegistrationActivity.class);
		StringBuilder shown = new StringBuilder();
		texts(screen.getWindow().getDecorView(), shown);
		System.out.println("Mobi Security shows " + next.getSimpleName() + ":" + shown);
	}

	@Test
	public void startWithServerDownShowsServerError() {
		// The server is stopped before start, so any request the splash makes finds nothing
		// listening.
		server.stop();
		start(SplashScreenActivity.class);
		assertEquals(string(R.string.server_error), alertMessage());
	}

	/**
	 * Walks the views depth-first; an invisible view is skipped together with all its children,
	 * even visible ones. A TextView with empty text gives its hint in brackets, so an empty field
	 * with hint Name prints [Name].
	 */
	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			out.append("\n  ").append(t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
