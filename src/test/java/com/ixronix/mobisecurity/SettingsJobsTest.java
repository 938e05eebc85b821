/*
 * Robolectric tests for the settings screens and the insurance-info screen. Most tests type
 * values, click, and compare the alert that the click raised, then check the saved files and the
 * account the server holds. accountWithPassword writes the password file and creates the server
 * account for tests whose requests must succeed; without it, the server answers "Account does not
 * exist". click resets ShadowDialog before clicking, so a null result means the click raised no
 * alert, not that an old one was missed.
 */
package com.ixronix.mobisecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.insurance.InsuranceDashboardOptionsActivity;
import com.ixronix.mobisecurity.insurance.MobileInsuranceInfoActivity;
import com.ixronix.mobisecurity.setting.AccountDetailsActivity;
import com.ixronix.mobisecurity.setting.ChangeMobileNumberActivity;
import com.ixronix.mobisecurity.setting.ChangePasswordActivity;
import com.ixronix.mobisecurity.setting.ChangeRecipentsActivity;
import com.ixronix.mobisecurity.setting.NomineeChangeActivity;
import com.ixronix.mobisecurity.setting.SettingOptionsActivity;
import com.ixronix.mobisecurity.utils.JSONUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 30-36: the settings screens and the insurance details, behind the licence (account set up). */
public class SettingsJobsTest extends JobTestSupport {

	@Test
	public void settingsMenuJob30_opensEachSettingsScreen() {
		SettingOptionsActivity s = start(SettingOptionsActivity.class);
		// buttons and screens are parallel arrays: each button must be visible and start the
		// screen at the same index.
		int[] buttons = { R.id.account_details_btn, R.id.change_password_btn, R.id.change_mobile_btn, R.id.change_recipients_btn,
				R.id.nominee_change_btn };
		Class<?>[] screens = { AccountDetailsActivity.class, ChangePasswordActivity.class, ChangeMobileNumberActivity.class,
				ChangeRecipentsActivity.class, NomineeChangeActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(View.VISIBLE, s.findViewById(buttons[i]).getVisibility());
			s.findViewById(buttons[i]).performClick();
			assertEquals(screens[i], nextStarted(s));
		}
		// With the "WOI" preference set to "true", a newly started settings screen hides the
		// nominee button.
		CommonMethods.savePreferences(ctx, "WOI", "true");
		assertEquals(View.GONE, start(SettingOptionsActivity.class).findViewById(R.id.nominee_change_btn).getVisibility());
	}

	@Test
	public void accountDetailsJob31_showsNumberWithoutPrefixAndPassword() {
		CommonMethods.FileWrite(CommonEnviornment.password_File, "secret1");
		// The leading "91" of a 12-digit number is dropped on display, as on the account-ready
		// screen. A 10-digit number is shown as saved.
		CommonMethods.savePreferences(ctx, CommonEnviornment.MOBILE_NO_TAG, "919876543210");
		AccountDetailsActivity a = start(AccountDetailsActivity.class);
		assertEquals("9876543210", text(a, R.id.password_value_txt));
		assertEquals("secret1", text(a, R.id.userid_value_txt));
		CommonMethods.savePreferences(ctx, CommonEnviornment.MOBILE_NO_TAG, "9876543211");
		assertEquals("9876543211", text(start(AccountDetailsActivity.class), R.id.password_value_txt));
	}

	@Test
	public void changePasswordJob32_alertsForMissingOrSamePasswords() {
		ChangePasswordActivity a = start(ChangePasswordActivity.class);
		// Each row gives old password, new password, confirm and the expected alert. The order
		// shows all-empty is checked before the single empty fields, and the same-password check
		// comes last.
		String[][] cases = { { "", "", "", "Please enter all details" }, { "", "new1", "new1", "Please enter old password" },
				{ "old1", "", "new1", "Please enter new password" }, { "old1", "new1", "", "Please enter confirm password" },
				{ "old1", "old1", "old1", "Opps! You entered current password and new password are same please change" } };
		for (String[] c : cases) {
			assertEquals(c[3], submitPassword(a, c[0], c[1], c[2]));
		}
		// The offline case uses valid input, so only the network check can fail.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(string(R.string.EMESG_noNetwork), submitPassword(a, "old1", "new1", "new1"));
	}

	@Test
	public void changePasswordJob32_serverChangesItOnlyForTheRightOldPassword() {
		accountWithPassword();
		ChangePasswordActivity a = start(ChangePasswordActivity.class);
		// A wrong old password is refused by the server, and the local password file must stay
		// "secret1".
		assertEquals("Your current password is wrong", submitPassword(a, "wrong1", "new1", "new1"));
		assertEquals("secret1", CommonMethods.readFile(CommonEnviornment.password_File.toString()));

		// A correct old password changes both the local file and the server's Password field.
		assertEquals("Your password is changed successfully", submitPassword(a, "secret1", "new1", "new1"));
		assertEquals("new1", CommonMethods.readFile(CommonEnviornment.password_File.toString()));
		assertEquals("new1", server.account(IMEI).get("Password"));
	}

	@Test
	public void changeMobileNumberJob33_alertsThenServerReplyShown() {
		accountWithPassword();
		ChangeMobileNumberActivity a = start(ChangeMobileNumberActivity.class);
		// The local checks run first: both fields empty, then each one empty, then old and new
		// numbers equal.
		assertEquals("Please enter all details", submitNumber(a, "", ""));
		assertEquals("Please enter old mobile number", submitNumber(a, "", "9876543211"));
		assertEquals("Please enter confirm mobile number", submitNumber(a, "9876543210", ""));
		assertEquals("Opps! You entered current mobile number and new mobile number are same please change",
				submitNumber(a, "9876543210", "9876543210"));

		// An old number that does not match the account gets the server's raw "NotExist" reply,
		// and the server keeps the number. The matching old number updates MobileNo.
		assertEquals("NotExist", submitNumber(a, "9000000000", "9876543211"));
		assertEquals("9876543210", server.account(IMEI).get("MobileNo"));
		assertEquals("Your mobile number is changed successfully", submitNumber(a, "9876543210", "9876543211"));
		assertEquals("9876543211", server.account(IMEI).get("MobileNo"));
	}

	@Test
	public void changeRecipientsJob34_pickedContactAddedWithDone() {
		accountWithPassword();
		// One saved recipient fills row one and leaves row two hidden.
		ChangeRecipentsActivity a = recipientsScreen("Ann;", "111;");
		assertEquals(View.VISIBLE, a.findViewById(R.id.recipent1_ll).getVisibility());
		assertEquals("Ann", text(a, R.id.recipent1_name_TextView));
		assertEquals("111", text(a, R.id.recipent1_no_TextView));
		assertEquals(View.GONE, a.findViewById(R.id.recipent2_ll).getVisibility());

		// Suggestion 1 is Bob, so he goes into the free second row.
		pick(a, 1);
		assertEquals("Bob", text(a, R.id.recipent2_name_TextView));
		assertEquals("222", text(a, R.id.recipent2_no_TextView));
		assertEquals("Your recipient is added successfully", click(a, R.id.done_button));
		assertEquals("Ann;Bob;", CommonMethods.readFile(CommonEnviornment.recipients_name_File.toString()));
		assertEquals("111;222;", CommonMethods.readFile(CommonEnviornment.recipients_no_File.toString()));
		assertEquals("222", server.account(IMEI).get("RecpNo2"));

		// pick does not clear dialogs, so the reset keeps the earlier Done alert from being read
		// as the capacity alert.
		ShadowDialog.reset();
		pick(a, 0);
		assertEquals(string(R.string.recipient_capacity_full_string), alertMessage());
	}

	@Test
	public void changeRecipientsJob34_sameNumberTwiceIsRefused() {
		accountWithPassword();
		ChangeRecipentsActivity a = recipientsScreen("Ann;", "111;");
		// Ann is already row one, so picking her again doubles number 111. Done refuses it, and
		// the null RecpNo1 shows no server update was made.
		pick(a, 0);
		assertEquals("This recipient number is already added", click(a, R.id.done_button));
		assertNull(server.account(IMEI).get("RecpNo1"));
	}

	@Test
	public void changeRecipientsJob34_removeRowButKeepTheLastOne() {
		accountWithPassword();
		ChangeRecipentsActivity a = recipientsScreen("Ann;Bob;", "111;222;");
		assertEquals(View.VISIBLE, a.findViewById(R.id.recipent2_ll).getVisibility());
		assertEquals("Bob", text(a, R.id.recipent2_name_TextView));

		// Removing row one rewrites both files with only Bob and hides the row. The server's
		// RecpNo2 still holds 222.
		assertEquals("You selected recipient remove successfully", click(a, R.id.recipent1_remove_button));
		assertEquals(View.GONE, a.findViewById(R.id.recipent1_ll).getVisibility());
		assertEquals("Bob;", CommonMethods.readFile(CommonEnviornment.recipients_name_File.toString()));
		assertEquals("222;", CommonMethods.readFile(CommonEnviornment.recipients_no_File.toString()));
		assertEquals("222", server.account(IMEI).get("RecpNo2"));

		// Removing the only recipient left is refused, and the saved number stays.
		assertEquals(string(R.string.one_recipient_error_string), click(a, R.id.recipent2_remove_button));
		assertEquals("222;", CommonMethods.readFile(CommonEnviornment.recipients_no_File.toString()));
	}

	@Test
	public void nomineeChangeJob35_checksThenServerMessageShown() {
		NomineeChangeActivity a = start(NomineeChangeActivity.class);
		assertEquals("Please enter all details", submitNominee(a, "", 1));
		// Spinner position 0 is the "Relationship" prompt, so it counts as a missing detail.
		assertEquals("Please enter all details", submitNominee(a, "Ravi", 0)); // "Relationship" is no choice
		// The same valid input is refused while there is no server account. After
		// accountWithPassword it succeeds, and position 1 is saved as "Father".
		assertEquals("Account does not exist", submitNominee(a, "Ravi", 1));

		accountWithPassword();
		assertEquals("Nominee change sucessfully", submitNominee(a, "Ravi", 1));
		assertEquals("Ravi", server.account(IMEI).get("NomineeName1"));
		assertEquals("Father", server.account(IMEI).get("RelationShip1"));
	}

	@Test
	public void insuranceJob36_showsSavedInsuranceDataAndName() {
		// JSONInsuranceData takes fifteen values, and the resulting JSON is written to the
		// insurance file. Only nine of them are checked on the info screen.
		CommonMethods.FileWrite(CommonEnviornment.insurancedata_File, JSONUtil.JSONInsuranceData("MP-100", "77", "01/03/2024",
				"28/02/2025", "Phone Hub", "Andheri", "1 Main Road", "400053", "INV-9", "25/02/2024", "15000", "Acme", "A1",
				"POL-555", "Ravi"));
		// The holder name shown comes from the NAME_TAG preference, "Asha", not from the JSON.
		CommonMethods.savePreferences(ctx, CommonEnviornment.NAME_TAG, "Asha");
		InsuranceDashboardOptionsActivity menu = start(InsuranceDashboardOptionsActivity.class);
		menu.findViewById(R.id.insurance_info_btn).performClick();
		assertEquals(MobileInsuranceInfoActivity.class, nextStarted(menu));

		MobileInsuranceInfoActivity a = start(MobileInsuranceInfoActivity.class);
		int[] ids = { R.id.handset_masterpolicy_value_textView, R.id.insurance_holder_name_value_textView,
				R.id.activateddate_value_textView, R.id.expire_date_value_textView, R.id.invoice_no_value_textView,
				R.id.invoice_date_value_textview, R.id.invoice_value_textView, R.id.make_value_textView,
				R.id.insurance_policyvalue_textView };
		String[] shown = { "MP-100", "Asha", "01/03/2024", "28/02/2025", "INV-9", "25/02/2024", "15000", "Acme", "POL-555" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(a, ids[i]));
		}
	}

	/** The state registration leaves: the password file and the account on the stand-in. */
	private void accountWithPassword() {
		CommonMethods.FileWrite(CommonEnviornment.password_File, "secret1");
		server.addAccount(IMEI, IMSI, "9876543210", "secret1", "Asha");
	}

	private static String submitPassword(Activity a, String old, String pass, String again) {
		type(a, R.id.current_password_et, old);
		type(a, R.id.password_et, pass);
		type(a, R.id.repassword_et, again);
		return submit(a);
	}

	private static String submitNumber(Activity a, String old, String changed) {
		type(a, R.id.mobile_number_et, old);
		type(a, R.id.confirm_mobile_et, changed);
		return submit(a);
	}

	private static String submitNominee(Activity a, String name, int relationship) {
		// The looper is idled after the selection so that any selection callback posted to the
		// main looper runs before the submit.
		type(a, R.id.nominee_name_et, name);
		((Spinner) a.findViewById(R.id.relationship_spinner)).setSelection(relationship);
		idle();
		return submit(a);
	}

	private static String submit(Activity a) {
		return click(a, R.id.submit_btn);
	}

	/** Clicks the view and returns the message of the alert that click brought up (null for none). */
	private static String click(Activity a, int id) {
		// The reset means alertMessage can only return a dialog raised by this click, or null if
		// there was none.
		ShadowDialog.reset();
		a.findViewById(id).performClick();
		idle();
		return alertMessage();
	}

	/** The recipients screen with the saved rows, after the user has tapped the field (contacts read). */
	private ChangeRecipentsActivity recipientsScreen(String names, String numbers) {
		// Both files are written before the screen starts, so the saved rows are read from them
		// when it opens.
		CommonMethods.FileWrite(CommonEnviornment.recipients_name_File, names);
		CommonMethods.FileWrite(CommonEnviornment.recipients_no_File, numbers);
		return recipientsScreen(ChangeRecipentsActivity.class);
	}


	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
