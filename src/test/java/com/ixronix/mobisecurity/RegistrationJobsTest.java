/*
 * Robolectric tests that drive the registration screens by clicking, then check which screen is
 * started next, which alert appears, and what ends up in preferences, files and the server's
 * account records. Each test starts from JobTestSupport's setup: a cleared data directory, a phone
 * with a ready SIM, and a local server that the app's requests reach. Tests whose server call must
 * succeed call server.addAccount first. Static fields on SplashScreenActivity, which some tests
 * set, are reset after every test. The private helpers at the end fill the form, open a started
 * intent as a live activity, and press the options-menu skip item.
 */
package com.ixronix.mobisecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.newregistration.CongratsRegistrationCompleted;
import com.ixronix.mobisecurity.newregistration.CongratsRegistrationWOCompleted;
import com.ixronix.mobisecurity.newregistration.NewRegistrationActivity;
import com.ixronix.mobisecurity.newregistration.NewRegistrationVerifyActivity;
import com.ixronix.mobisecurity.recivers.UninstallReceiver;
import com.ixronix.mobisecurity.registration.AddRecipentsActivity;
import com.ixronix.mobisecurity.registration.GPSEnableDisableActivity;
import com.ixronix.mobisecurity.registration.UninstallationProtectionActivityNew;
import com.ixronix.mobisecurity.registration.WebAccountReadyActivity;
import com.ixronix.mobisecurity.registration.WelcomeUserActivity;
import com.ixronix.mobisecurity.restore.MusicRestoreActivity;
import com.ixronix.mobisecurity.restoredata.RestoreDataAssuranceActivity;
import com.ixronix.mobisecurity.service.SMSRestoreService;
import com.ixronix.mobisecurity.terms.TermsWebViewActivity;
import com.ixronix.mobisecurity.withinsurance.CongratsHealthInsuranceActivity;
import com.ixronix.mobisecurity.withinsurance.CongratsMobileInsuranceActivity;
import com.ixronix.mobisecurity.withinsurance.NomineeInsuranceActivity;
import com.ixronix.mobisecurity.withinsurance.VenderDetailsActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/** Jobs 2-4 and 9-14: registration form and submit, congratulation screens, the steps after registration. */
public class RegistrationJobsTest extends JobTestSupport {

	@After
	public void clearSplashState() {
		// These SplashScreenActivity fields are static, so they outlive both the activity and the
		// test. Resetting them keeps the welcome-back and restore-data values from reaching
		// whichever test JUnit runs next.
		SplashScreenActivity.Recp1_String = "";
		SplashScreenActivity.Recp2_String = "";
		SplashScreenActivity.restore_data = false;
		SplashScreenActivity.Restore_IMEI = "";
	}

	// ---- job 2: registration form

	@Test
	public void registrationFormJob2_goodFormOpensVerifyScreen() {
		// With every field filled, the SIM ready and terms ticked, the submit click should only
		// start the verify screen. No alert or server call is expected at this point.
		NewRegistrationActivity form = start(NewRegistrationActivity.class);
		fill(form, "Ann Lee", "9876543210", "CARD1", "1234", "secret", "secret", "ann@mail.com", true);
		form.findViewById(R.id.submit_btn).performClick();
		assertEquals(NewRegistrationVerifyActivity.class, nextStarted(form));
	}

	/**
	 * Every case reuses one form. Each fill call rewrites all seven fields and the checkbox, so no
	 * value from an earlier case carries over.
	 */
	@Test
	public void registrationFormJob2_eachWrongFieldShowsItsAlert() {
		NewRegistrationActivity form = start(NewRegistrationActivity.class);
		// The row order follows the validation order. All fields empty comes first, then each
		// empty field in form order, then a password mismatch, then format checks. For example,
		// "98765" fails the ten-digit check, while "98765*4321" has ten characters, passes that
		// check, and fails the valid-number check instead.
		String[][] cases = { // name, mobile, card, pin, password, re-password, email, expected alert
				{ "", "", "", "", "", "", "", "Please enter all details" },
				{ "", "9876543210", "C", "1", "p", "p", "a@b.com", "Please enter name" },
				{ "Ann", "98765", "C", "1", "p", "p", "a@b.com", "Please enter 10 digit mobile number" },
				{ "Ann", "9876543210", "", "1", "p", "p", "a@b.com", "Please enter card number" },
				{ "Ann", "9876543210", "C", "", "p", "p", "a@b.com", "Please enter pin number" },
				{ "Ann", "9876543210", "C", "1", "", "p", "a@b.com", "Please enter password" },
				{ "Ann", "9876543210", "C", "1", "p", "", "a@b.com", "Please enter Re-password" },
				{ "Ann", "9876543210", "C", "1", "p", "p", "", "Please enter email id" },
				{ "Ann", "9876543210", "C", "1", "p", "q", "a@b.com", "Please enter same password and Re-password" },
				{ "Ann", "98765*4321", "C", "1", "p", "p", "a@b.com", "Please Enter Valid Mobile Number" },
				{ "Ann", "9876543210", "C", "1", "p", "p", "a@b", "Please enter valid email id" } };
		for (String[] c : cases) {
			fill(form, c[0], c[1], c[2], c[3], c[4], c[5], c[6], true);
			form.findViewById(R.id.submit_btn).performClick();
			// alertMessage reads the latest dialog, so each rejected submit must raise a new
			// dialog; otherwise the previous case's message would be compared again.
			assertEquals(c[7], alertMessage());
		}
		// All fields are valid here and only the box is unticked, so the terms check is the only
		// one that can fail.
		fill(form, "Ann", "9876543210", "C", "1", "p", "p", "a@b.com", false);
		form.findViewById(R.id.submit_btn).performClick();
		assertEquals("Please read privacy policy and terms and conditions", alertMessage());

		// The SIM is removed only after the input is valid, so the SIM check is reached last.
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		fill(form, "Ann", "9876543210", "C", "1", "p", "p", "a@b.com", true);
		form.findViewById(R.id.submit_btn).performClick();
		assertEquals(string(R.string.nosim_txt_e), alertMessage());
		// getNextStartedActivity takes intents off a queue. Null here means none of the thirteen
		// submits in this test started a screen.
		assertNull(nextStarted(form));
	}

	@Test
	public void registrationFormJob2_termsLinksOpenTheirPages() {
		NewRegistrationActivity form = start(NewRegistrationActivity.class);
		TextView terms = (TextView) form.findViewById(R.id.terms_tv);
		Spanned text = (Spanned) terms.getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		// The terms text must carry exactly two clickable spans. expected holds pairs: the span's
		// own text at 2*i and the opened page's action-bar title at 2*i+1. For i = 1 these are
		// "Privacy Policy" and "Privacy Policy".
		assertEquals(2, links.length);
		String[] expected = { "Terms and Conditions", "Terms And Conditions", "Privacy Policy", "Privacy Policy" };
		for (int i = 0; i < 2; i++) {
			ClickableSpan link = links[i];
			assertEquals(expected[2 * i], text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
			link.onClick(terms);
			Intent page = shadowOf(form).getNextStartedActivity();
			TermsWebViewActivity web = (TermsWebViewActivity) open(page);
			assertEquals(expected[2 * i + 1], web.getSupportActionBar().getTitle());
			// Both links load the same URL in the web view.
			assertEquals("http://appvendor.example/security/terms-conditions.aspx",
					shadowOf((WebView) web.findViewById(R.id.terms_webview)).getLastLoadedUrl());
		}
	}

	// ---- job 3: registration submit

	@Test
	public void registrationSubmitJob3_licenceRefusedShowsServersReason() {
		// No account or licence is added to the server, so submitting card CARD1 gets a refusal.
		// The screen must show the server's reason, stay open, and save neither the password file
		// nor the mobile preference.
		NewRegistrationVerifyActivity verify = verifyScreen();
		verify.findViewById(R.id.submit_btn).performClick();
		idle();
		assertEquals("Invalid card number or pin number", alertMessage());
		assertFalse(verify.isFinishing());
		assertFalse(CommonEnviornment.password_File.exists());
		assertEquals("", prefs().getString(CommonEnviornment.MOBILE_NO_TAG, ""));
	}

	@Test
	public void registrationSubmitJob3_offlineShowsNoNetworkAlert() {
		NewRegistrationVerifyActivity verify = verifyScreen();
		// A null active network makes the app's connectivity check fail before any request goes
		// out.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		verify.findViewById(R.id.submit_btn).performClick();
		idle();
		assertEquals(string(R.string.EMESG_noNetwork), alertMessage());
	}

	// ---- job 4: congratulation screens

	@Test
	@SuppressWarnings("unchecked")
	public void congratulationScreensJob4_continueOpensNextStep() {
		// Each row pairs a congratulation screen with the screen its Continue button must start.
		Class<?>[][] steps = { { CongratsRegistrationCompleted.class, VenderDetailsActivity.class },
				{ CongratsRegistrationWOCompleted.class, AddRecipentsActivity.class },
				{ CongratsHealthInsuranceActivity.class, NomineeInsuranceActivity.class },
				{ CongratsMobileInsuranceActivity.class, AddRecipentsActivity.class } };
		for (Class<?>[] step : steps) {
			// The cast is unchecked because the table is typed Class<?>[][]; this is the reason
			// for the SuppressWarnings.
			Activity screen = start((Class<? extends Activity>) step[0]);
			// Back is expected to be ignored on these screens: the activity must not start
			// finishing.
			screen.onBackPressed();
			assertFalse(screen.isFinishing());
			screen.findViewById(R.id.continu).performClick();
			assertEquals(step[1], nextStarted(screen));
			assertTrue(screen.isFinishing());
		}
	}

	// ---- job 9: add recipients

	@Test
	public void addRecipientsJob9_twoPickedContactsAreSavedAndProtectionOpens() {
		// The account must exist for the Done step's server update to succeed and set RecpNo2.
		server.addAccount(IMEI, IMSI, "9876543210", "secret", "Ann Lee");
		AddRecipentsActivity screen = recipientsScreen(AddRecipentsActivity.class);
		AutoCompleteTextView picker = (AutoCompleteTextView) screen.findViewById(R.id.recipentsnumber_editText);
		// Suggestions are "name number" strings built from PhoneContacts in its row order, so
		// there are three and item 0 is "Ann 111".
		assertEquals("Ann 111", picker.getAdapter().getItem(0));
		assertEquals(3, picker.getAdapter().getCount());
		// Picking 0 and then 1 fills recipient rows one and two in turn, with Ann and then Bob.
		pick(screen, 0);
		pick(screen, 1);
		assertEquals("Bob", text(screen, R.id.recipent2_name_TextView));
		screen.findViewById(R.id.done_button).performClick();
		idle();
		// Each saved file holds one entry per recipient, with every entry followed by a semicolon.
		assertEquals("Ann;Bob;", CommonMethods.readFile(CommonEnviornment.recipients_name_File.toString()));
		assertEquals("111;222;", CommonMethods.readFile(CommonEnviornment.recipients_no_File.toString()));
		assertEquals("222", server.account(IMEI).get("RecpNo2"));
		assertEquals(UninstallationProtectionActivityNew.class, nextStarted(screen));
	}

	@Test
	public void addRecipientsJob9_pickerRulesShowTheirAlerts() {
		// There is no server account in this test. Picking Ann twice fills both rows with 111, so
		// the third pick hits the capacity alert instead of being added.
		AddRecipentsActivity screen = recipientsScreen(AddRecipentsActivity.class);
		pick(screen, 0);
		pick(screen, 0);
		pick(screen, 2);
		assertEquals(string(R.string.recipient_capacity_full_string), alertMessage());
		screen.findViewById(R.id.done_button).performClick();
		idle();
		// Done rejects the two equal numbers before any server request is made.
		assertEquals("This recipient number is already added", alertMessage());
		screen.findViewById(R.id.recipent1_remove_button).performClick();
		screen.findViewById(R.id.recipent2_remove_button).performClick();
		screen.findViewById(R.id.done_button).performClick();
		idle();
		// With both rows removed, Done reports that no recipient is set.
		assertEquals(string(R.string.recipient_error_string), alertMessage());
		// A single new recipient passes the local checks, so the request reaches the server, which
		// has no account. Nothing is saved and no screen starts.
		pick(screen, 2);
		screen.findViewById(R.id.done_button).performClick(); // no account on the server
		idle();
		assertEquals("Account does not exist", alertMessage());
		assertFalse(CommonEnviornment.recipients_no_File.exists());
		assertNull(nextStarted(screen));
	}

	// ---- job 10: uninstall protection

	@Test
	public void uninstallProtectionJob10_acceptedAdminOpensGpsStep() {
		UninstallationProtectionActivityNew screen = start(UninstallationProtectionActivityNew.class);
		// Turning the toggle on saves "true" in the preference at once, before the user answers
		// the device-admin request.
		screen.findViewById(R.id.unistall_toggleButton).performClick();
		assertEquals("true", prefs().getString(CommonEnviornment.uninstallation_protection_pref_TAG, ""));
		Intent request = shadowOf(screen).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
		assertEquals(new ComponentName(ctx, UninstallReceiver.class), request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		// receiveResult delivers the system's answer to the admin request. RESULT_OK must move on
		// to the GPS step and finish this screen.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals(GPSEnableDisableActivity.class, nextStarted(screen));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void uninstallProtectionJob10_refusedAdminTurnsOffAndSkipGoesOn() {
		UninstallationProtectionActivityNew screen = start(UninstallationProtectionActivityNew.class);
		ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.unistall_toggleButton);
		toggle.performClick();
		// A cancelled admin request must undo the toggle and the preference and keep the screen
		// open. The skip menu item still moves on.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertFalse(toggle.isChecked());
		assertEquals("false", prefs().getString(CommonEnviornment.uninstallation_protection_pref_TAG, ""));
		assertFalse(screen.isFinishing());
		skip(screen);
		assertEquals(GPSEnableDisableActivity.class, nextStarted(screen));
	}

	// ---- job 11: GPS step

	@Test
	public void gpsStepJob11_toggleOpensLocationSettingsAndContinueOrSkipGoOn() {
		GPSEnableDisableActivity screen = start(GPSEnableDisableActivity.class);
		// The toggle only opens the system location settings; it does not change GPS state itself.
		screen.findViewById(R.id.gps_toggleButton).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
		screen.findViewById(R.id.gps_continue_btn).performClick();
		assertEquals(WebAccountReadyActivity.class, nextStarted(screen));
		// A fresh instance is used so the skip path is checked on a screen that has not yet
		// started anything.
		GPSEnableDisableActivity again = start(GPSEnableDisableActivity.class);
		skip(again);
		assertEquals(WebAccountReadyActivity.class, nextStarted(again));
	}

	// ---- job 12: account ready

	@Test
	public void accountReadyJob12_showsSavedNumberAndPasswordThenDashboard() {
		// A 12-digit number saved with a leading "91" is shown as its last ten digits. The number
		// appears in the password_value_txt view and the password in userid_value_txt.
		CommonMethods.savePreferences(ctx, CommonEnviornment.MOBILE_NO_TAG, "919876543210");
		CommonMethods.FileWrite(CommonEnviornment.password_File, "secret");
		WebAccountReadyActivity screen = start(WebAccountReadyActivity.class);
		assertEquals("9876543210", text(screen, R.id.password_value_txt));
		assertEquals("secret", text(screen, R.id.userid_value_txt));
		// The password view must use the font loaded from this asset path.
		assertEquals("fonts/Yiggivoo.ttf", shadowOf(((TextView) screen.findViewById(R.id.userid_value_txt)).getTypeface())
				.getFontDescription().getFamilyName());
		screen.findViewById(R.id.finish_button1).performClick();
		assertEquals(DashboardOptionsActivityNew.class, nextStarted(screen));

		// A number saved without the prefix is shown unchanged.
		CommonMethods.savePreferences(ctx, CommonEnviornment.MOBILE_NO_TAG, "9876543210");
		assertEquals("9876543210", text(start(WebAccountReadyActivity.class), R.id.password_value_txt));
	}

	// ---- job 13: welcome back

	@Test
	public void welcomeBackJob13_showsNameAndGoesToUnlockOrRecipients() {
		CommonMethods.savePreferences(ctx, CommonEnviornment.NAME_TAG, "Ann Lee");
		// With both recipients set, Continue leads to AuthenticationActivity.
		SplashScreenActivity.Recp1_String = "9876500001";
		SplashScreenActivity.Recp2_String = "9876500002";
		WelcomeUserActivity screen = start(WelcomeUserActivity.class);
		assertEquals("Ann Lee", text(screen, R.id.user_nm_textView));
		screen.findViewById(R.id.continu).performClick();
		assertEquals(AuthenticationActivity.class, nextStarted(screen));

		// Each row leaves one recipient either empty or "NA". Any such row must send the user to
		// AddRecipentsActivity instead.
		String[][] missing = { { "", "9876500002" }, { "9876500001", "NA" }, { "NA", "" } };
		for (String[] recipients : missing) {
			SplashScreenActivity.Recp1_String = recipients[0];
			SplashScreenActivity.Recp2_String = recipients[1];
			WelcomeUserActivity welcome = start(WelcomeUserActivity.class);
			welcome.findViewById(R.id.continu).performClick();
			assertEquals(AddRecipentsActivity.class, nextStarted(welcome));
		}
	}

	// ---- job 14: restore-data start

	@Test
	public void restoreDataJob14_restoresMusicAndSmsOfTheOldPhone() throws Exception {
		// The old phone's IMEI differs from the test phone's, so files can only be found through
		// Restore_IMEI.
		String old = "356938035640000";
		server.addAccount(old, "404450000000000", "9876500000", "old", "Ann Lee");
		// Type M is one of "IVM", so this upload goes to DumpData.aspx as Base64. The S uploads go
		// to Dumpcontact.aspx, each holding one message in the app's backup line format.
		upload(old, "M", "song.mp3", Base64.encodeToString("ID3 tune".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
		upload(old, "S", "inbox.txt", "111µHello from the old phoneµ1µ05/03/2024 10:00:00~~1");
		upload(old, "S", "sent.txt", "222µSent from the old phoneµ2µ06/03/2024 11:00:00~~1");
		SplashScreenActivity.restore_data = true; // as SplashScreenActivity leaves a "restore" licence
		SplashScreenActivity.Restore_IMEI = old;
		// Setup cleared the app's files, so the directory is created here; otherwise writing
		// RestoreSMSFile would fail on a missing parent.
		CommonEnviornment.RestoreSMSFile.getParentFile().mkdirs();

		RestoreDataAssuranceActivity screen = start(RestoreDataAssuranceActivity.class);
		screen.findViewById(R.id.restore_music_btn).performClick();
		Intent music = shadowOf(screen).getNextStartedActivity();
		// The music list is opened from the started intent, so it receives the intent's extras and
		// lists the uploaded song.
		MusicRestoreActivity list = (MusicRestoreActivity) open(music);
		assertEquals("song.mp3", ((ListView) list.findViewById(R.id.list)).getAdapter().getItem(0));

		screen.findViewById(R.id.restore_sms_btn).performClick();
		// The SMS button starts a service, not an activity, so its intent is read from the
		// application's shadow.
		Intent sms = shadowOf((Application) ctx).getNextStartedService();
		assertEquals(SMSRestoreService.class, classOf(sms));
		// Robolectric does not run started services by itself. The service is built with the
		// captured intent, then given onCreate and onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(SMSRestoreService.class, sms).create().startCommand(0, 1);
		idle();
		List<String> restored = new ArrayList<String>();
		// The shadow resolver records every insert. The expected text lists the inbox row first,
		// then the sent row, each as its URI, address and body.
		for (ShadowContentResolver.InsertStatement s : shadowOf(ctx.getContentResolver()).getInsertStatements()) {
			restored.add(s.getUri() + " " + s.getContentValues().getAsString("address") + " " + s.getContentValues().getAsString("body"));
		}
		assertEquals("[content://sms/inbox 111 Hello from the old phone, content://sms/sent 222 Sent from the old phone]", restored.toString());
	}

	// ---- helpers

	private static Activity open(Intent started) {
		// The activity class is taken from the intent's component and built with that same intent,
		// so the extras reach it. setup runs create, start and resume, and idle then runs any
		// posted work.
		Activity a = Robolectric.buildActivity(classOf(started).asSubclass(Activity.class), started).setup().get();
		idle();
		return a;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void fill(Activity form, String name, String mobile, String card, String pin, String password,
			String repassword, String email, boolean terms) {
		// The ids and values arrays are parallel: position i of values goes into the field with id
		// ids[i].
		int[] ids = { R.id.full_nm_et, R.id.mobile_no_et, R.id.card_no_et, R.id.pin_no_et, R.id.password_et, R.id.repassword_et, R.id.email_et };
		String[] values = { name, mobile, card, pin, password, repassword, email };
		for (int i = 0; i < ids.length; i++) {
			((EditText) form.findViewById(ids[i])).setText(values[i]);
		}
		((CheckBox) form.findViewById(R.id.terms_n_conditions_chk_box)).setChecked(terms);
	}

	private NewRegistrationVerifyActivity verifyScreen() {
		// The verify screen is reached through a real form submit so that it gets the form's
		// intent. The card-number check confirms the data carried over.
		NewRegistrationActivity form = start(NewRegistrationActivity.class);
		fill(form, "Ann Lee", "9876543210", "CARD1", "1234", "secret", "secret", "ann@mail.com", true);
		form.findViewById(R.id.submit_btn).performClick();
		NewRegistrationVerifyActivity verify = (NewRegistrationVerifyActivity) open(shadowOf(form).getNextStartedActivity());
		assertEquals("CARD1", text(verify, R.id.card_no_et));
		return verify;
	}



	private static void skip(SherlockActivity screen) {
		// The options menu is rebuilt and the looper idled before the skip item is performed.
		// performPanelIdentifierAction returns false if the item was not found or not handled, and
		// the assertion fails on that.
		screen.invalidateOptionsMenu();
		idle();
		assertTrue(screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.skip_txt_menu, 0));
	}

}
