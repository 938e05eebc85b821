/*
 * Covers the password screen, forgotten passwords (online, with no account, with the server
 * stopped and offline by SMS), the dashboard buttons and exit, and the antivirus scan: a scan that
 * deletes two files, a clean scan and a stopped scan. Each antivirus test first calls installApps
 * to add four packages and write the password file. It then presses scan and polls with waitFor,
 * which alternates short sleeps with idle so that what the scan thread posts to the main looper
 * runs. prefs reads the MyPref preferences, where the scan stores LAST_SCANNED_DATE.
 */
package com.ixronix.mobisecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixronix.mobisecurity.antivirus.AntivirusActivity;
import com.ixronix.mobisecurity.backuprestore.BackupRestoreDashboadActivity;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.insurance.InsuranceDashboardOptionsActivity;
import com.ixronix.mobisecurity.setting.SettingOptionsActivity;


import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15-18: unlock, forgotten password, the dashboard and the antivirus scan. */
public class UnlockAndSettingsJobsTest extends JobTestSupport {

	@Test
	public void unlockJob15_emptyWrongAndSavedPassword() {
		// The saved password is secret1, so secret1 must pass below and secret2 must not.
		CommonMethods.FileWrite(CommonEnviornment.password_File, "secret1");
		AuthenticationActivity a = start(AuthenticationActivity.class);
		EditText field = (EditText) a.findViewById(R.id.block_et);

		// Submitting with the field still empty must ask for a password before any wrong-password
		// case is tried.
		a.findViewById(R.id.submit_button).performClick();
		assertEquals(string(R.string.enter_password), toast());

		field.setText("secret2");
		a.findViewById(R.id.submit_button).performClick();
		assertEquals("", field.getText().toString());
		assertEquals(string(R.string.enter_valid_password), toast());
		assertEquals(null, nextStarted(a));

		// The right password starts the dashboard and finishes this activity.
		field.setText("secret1");
		a.findViewById(R.id.submit_button).performClick();
		assertEquals(DashboardOptionsActivityNew.class, nextStarted(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void forgotPasswordJob16_onlineMailsThePassword() {
		// An account under the test's IMEI is what makes the stub answer ForgotPassword with
		// Success and record a mail ending with the stored password.
		server.addAccount(IMEI, IMSI, "9876543210", "secret1", "Asha");
		AuthenticationActivity a = start(AuthenticationActivity.class);
		a.findViewById(R.id.forgot_pass_textView).performClick();
		idle();
		assertEquals(string(R.string.forgot_password_via_email_message), toast());
		assertEquals(1, server.mails().size());
		assertTrue(server.mails().get(0).endsWith("password is secret1"));
	}

	@Test
	public void forgotPasswordJob16_noAccountOrServerDownShowsNotResponding() {
		// No account is added, so the stub answers Failed, and that must give the same
		// not-responding toast as a stopped server.
		AuthenticationActivity a = start(AuthenticationActivity.class);
		a.findViewById(R.id.forgot_pass_textView).performClick();
		idle();
		assertEquals(string(R.string.server_not_responding_txt), toast());

		server.stop();
		// Both clicks give the same toast text, so the toasts are cleared here; this way the check
		// below can only pass on the toast from the second click.
		ShadowToast.reset();
		a.findViewById(R.id.forgot_pass_textView).performClick();
		idle();
		assertEquals(string(R.string.server_not_responding_txt), toast());
		assertTrue(server.mails().isEmpty());
	}

	@Test
	public void forgotPasswordJob16_offlineSendsSmsToServer() {
		// With no active network the forgot link must go by SMS instead of a request.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		installSmsService();
		AuthenticationActivity a = start(AuthenticationActivity.class);
		a.findViewById(R.id.forgot_pass_textView).performClick();
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals(CommonEnviornment.serverNo, sms.getDestinationAddress());
		// The message may be sent as several parts; joining them gives the whole text, which must
		// be exactly M2MFRG.
		assertEquals("M2MFRG", String.join("", sms.getParts()));
		assertEquals(string(R.string.forgot_password_via_sms_message), toast());
	}

	@Test
	public void dashboardJob17_opensEachPartExitLeavesInsuranceHiddenForWOI() {
		DashboardOptionsActivityNew d = start(DashboardOptionsActivityNew.class);
		assertEquals(View.VISIBLE, d.findViewById(R.id.dash_insurance_btn).getVisibility());
		// buttons and screens are parallel arrays: a click on button i must start screen i,
		// checked one click at a time.
		int[] buttons = { R.id.dash_backup_restore_btn, R.id.dash_antivirus_btn, R.id.dash_setting_btn, R.id.dash_insurance_btn };
		Class<?>[] screens = { BackupRestoreDashboadActivity.class, AntivirusActivity.class, SettingOptionsActivity.class,
				InsuranceDashboardOptionsActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			d.findViewById(buttons[i]).performClick();
			assertEquals(screens[i], nextStarted(d));
		}
		// Opening the four screens leaves the dashboard running; only exit finishes it, and exit
		// starts nothing.
		assertFalse(d.isFinishing());
		d.findViewById(R.id.dash_exit_btn).performClick();
		assertTrue(d.isFinishing());
		assertEquals(null, nextStarted(d));

		CommonMethods.savePreferences(ctx, "WOI", "true"); // a user without insurance
		// The insurance button must be GONE on a freshly started dashboard, not merely INVISIBLE.
		assertEquals(View.GONE, start(DashboardOptionsActivityNew.class).findViewById(R.id.dash_insurance_btn).getVisibility());
	}

	@Test
	public void antivirusJob18_scanDeletesListedFilesAndSavesDate() throws Exception {
		// The returned count is the expected total below, e.g. five apps give 5/5.
		int apps = installApps();
		File sd = Environment.getExternalStorageDirectory();
		// The test expects virus.apk and eicar.com to be removed and song.mp3 kept, which is why
		// the defected count below is 2.
		File virus = card(sd, "Download/virus.apk"), eicar = card(sd, "eicar.com"), song = card(sd, "Music/song.mp3");
		AntivirusActivity a = start(AntivirusActivity.class);
		// Before any scan the label shows Not yet; after the scan a new screen must show today's
		// date.
		assertEquals("Not yet", text(a, R.id.txtLastScan));

		a.findViewById(R.id.btnScanNow).performClick();
		waitFor(() -> "Scan Completed".equals(text(a, R.id.txtScanProgress)));

		assertEquals(apps + "/" + apps, text(a, R.id.txtNoOfFileScan));
		assertEquals(100, ((ProgressBar) a.findViewById(R.id.progressBar1)).getProgress());
		assertEquals("No. of objects defected :2", text(a, R.id.txtFileName));
		// TextView01 in the latest dialog lists each deleted name followed by a newline; shown is
		// passed to assertTrue so that a failure prints the list.
		String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextView01)).getText().toString();
		assertTrue(shown, shown.contains("virus.apk\n") && shown.contains("eicar.com\n"));
		assertFalse(virus.exists() || eicar.exists());
		assertTrue(song.exists());
		// The date is expected in the dd/MM/yyyy form, as read from the test machine's clock.
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		assertEquals(today, prefs(a).getString("LAST_SCANNED_DATE", ""));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnScanNow).getVisibility());

		// Button01 closes the result dialog and must lead to the dashboard; a new
		// AntivirusActivity then reads the saved date.
		ShadowDialog.getLatestDialog().findViewById(R.id.Button01).performClick();
		assertEquals(DashboardOptionsActivityNew.class, nextStarted(a));
		assertEquals(today, text(start(AntivirusActivity.class), R.id.txtLastScan));
	}

	@Test
	public void antivirusJob18_cleanStorageSaysNoVirusFound() throws Exception {
		installApps();
		File song = card(Environment.getExternalStorageDirectory(), "Music/song.mp3");
		AntivirusActivity a = start(AntivirusActivity.class);
		a.findViewById(R.id.btnScanNow).performClick();
		waitFor(() -> "Scan Completed".equals(text(a, R.id.txtScanProgress)));

		// A clean scan ends with a plain alert dialog rather than the list dialog, and its neutral
		// button leads to the dashboard once idle has run.
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No virus found", shadowOf(done).getMessage().toString());
		assertTrue(song.exists());
		done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(DashboardOptionsActivityNew.class, nextStarted(a));
	}

	@Test
	public void antivirusJob18_stopScanStopsTheScan() throws Exception {
		installApps();
		AntivirusActivity a = start(AntivirusActivity.class);
		a.findViewById(R.id.btnScanNow).performClick();
		// Waiting for the first counted item (1/...) makes the stop land mid-scan; the extra
		// packages from installApps make sure there are more steps left.
		waitFor(() -> text(a, R.id.txtNoOfFileScan).startsWith("1/"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnStopScan).getVisibility());

		a.findViewById(R.id.btnStopScan).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnScanNow).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btnStopScan).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.llInfo).getVisibility());
		assertEquals("ANTIVIRUS PROTECTION", text(a, R.id.txtTitle));
		// isScanInProgress must already be false right after the click, before the thread itself
		// has ended.
		assertFalse(AntivirusActivity.isScanInProgress);
		waitFor(() -> !AntivirusActivity.stopScan); // the scan thread saw the stop and ended
		// The sleep and idle give late posts from the ending thread a chance to run, so the two
		// checks below would see a completion or a saved date if either came.
		Thread.sleep(200);
		idle();
		assertFalse("Scan Completed".equals(text(a, R.id.txtScanProgress)));
		// A stopped scan must store no date at all, not even an empty one.
		assertFalse(prefs(a).contains("LAST_SCANNED_DATE"));
	}

	/** Four more apps beside this one, so a scan takes several steps; returns how many there are. */
	private int installApps() {
		// The app's own files exist from registration on; the scan keeps its list beside them.
		CommonMethods.FileWrite(CommonEnviornment.password_File, "secret1");
		// Each package gets an ApplicationInfo with a sourceDir, so getInstalledApplications lists
		// it with a file path.
		PackageManager pm = ctx.getPackageManager();
		for (String name : new String[] { "game", "maps", "notes", "radio" }) {
			PackageInfo p = new PackageInfo();
			p.packageName = "com.example." + name;
			p.applicationInfo = new ApplicationInfo();
			p.applicationInfo.packageName = p.packageName;
			p.applicationInfo.sourceDir = "/data/app/" + p.packageName + ".apk";
			shadowOf(pm).installPackage(p);
		}
		// The count also holds packages already installed, such as this app, so it is at least
		// five rather than exactly five.
		int apps = pm.getInstalledApplications(PackageManager.GET_META_DATA).size();
		assertTrue(apps >= 5);
		return apps;
	}

	private static File card(File sd, String name) {
		File f = new File(sd, name);
		CommonMethods.FileWrite(f, "data");
		return f;
	}

	/**
	 * MyPref in private mode is where the scan's LAST_SCANNED_DATE is read from.
	 */
	private static SharedPreferences prefs(Activity a) {
		return a.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Lets the scan thread run, handling what it posts to the main looper, until done holds. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The deadline is twenty seconds ahead; each round sleeps 1 ms and runs the main looper,
		// and the assertion fails with timed out once the deadline has passed.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(1);
			idle();
		}
	}
}
