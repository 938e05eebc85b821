/*
 * Drives the insurance screens that follow a "WI" registration under Robolectric, in four jobs.
 * Job 5 covers the vendor and invoice form. Job 6 submits that form from its verify screen to the
 * server. Job 7 covers the nominee form, and job 8 submits it from its verify screen. Setup seeds
 * the preferences those screens read: the insured value range and the WI flag. On acceptance each
 * submit stores fields on the server account, writes a completion file and opens a congrats
 * screen; on refusal it shows the server's message and stays put.
 */
package com.ixronix.mobisecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.withinsurance.CongratsHealthInsuranceActivity;
import com.ixronix.mobisecurity.withinsurance.CongratsMobileInsuranceActivity;
import com.ixronix.mobisecurity.withinsurance.NomineeInsuranceActivity;
import com.ixronix.mobisecurity.withinsurance.NomineeInsuranceVerifyActivity;
import com.ixronix.mobisecurity.withinsurance.VenderDetailsActivity;
import com.ixronix.mobisecurity.withinsurance.VenderDetailsVerifyActivity;

import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 5-8: the insurance steps after a "WI" registration (behind the licence). */
public class InsuranceStepsJobsTest extends JobTestSupport {

	/**
	 * Field ids pair with VENDOR_VALUES by index, and their order matches the alert texts in the
	 * empty-field test.
	 */
	private static final int[] VENDOR_FIELDS = { R.id.store_nm_et, R.id.store_area_nm_et, R.id.customer_address_et,
			R.id.customer_pin_no_et, R.id.invoice_no_et, R.id.invoice_value_et };
	/**
	 * The invoice value 15000 lies inside the 5000 to 50000 range that setup saves.
	 */
	private static final String[] VENDOR_VALUES = { "Phone Point", "MG Road", "12 Lake View", "560001", "INV-77", "15000" };

	/** What a "WI" registration leaves: the insured value range from the server. */
	@Before
	public void registeredWithInsurance() {
		// These bounds decide which invoice values the form accepts; the range test probes 4999
		// and 50001 just outside them.
		CommonMethods.savePreferences(ctx, "InsuValFrom", "5000");
		CommonMethods.savePreferences(ctx, "InsuValTo", "50000");
		CommonMethods.savePreferences(ctx, "WI", "true");
	}

	// ---- job 5: vendor/invoice form

	@Test
	public void vendorFormJob5_goodFormWithHandsetValuesOpensVerify() {
		VenderDetailsActivity form = start(VenderDetailsActivity.class);
		// The form arrives prefilled with the device make and model, capitalized, and today's date
		// as invoice date.
		assertEquals(CommonMethods.capitalize(Build.MANUFACTURER), text(form, R.id.make_et));
		assertEquals(CommonMethods.capitalize(Build.MODEL), text(form, R.id.model_et));
		assertEquals(date(Calendar.getInstance()), text(form, R.id.invoice_date_et));
		fillVendor(form, VENDOR_VALUES, true);
		form.findViewById(R.id.submit_btn).performClick();
		assertEquals(VenderDetailsVerifyActivity.class, nextStarted(form));
	}

	@Test
	public void vendorFormJob5_invoiceDateIsKeptWithinTheLastWeek() {
		VenderDetailsActivity form = start(VenderDetailsActivity.class);
		form.findViewById(R.id.invoice_date_et).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// A date ten days back lies outside the allowed week, so the form is expected to move it
		// forward.
		Calendar tenDaysAgo = Calendar.getInstance();
		tenDaysAgo.add(Calendar.DAY_OF_MONTH, -10);
		picker.getDatePicker().updateDate(tenDaysAgo.get(Calendar.YEAR), tenDaysAgo.get(Calendar.MONTH), tenDaysAgo.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Calendar weekAgo = Calendar.getInstance();
		// Seven whole days is 604,800,000 ms back from now; the field must show that date rather
		// than the one picked.
		weekAgo.setTimeInMillis(weekAgo.getTimeInMillis() - 7L * 24 * 60 * 60 * 1000);
		assertEquals(date(weekAgo), text(form, R.id.invoice_date_et));
	}

	@Test
	public void vendorFormJob5_eachEmptyFieldTermsAndValueRangeShowTheirAlerts() {
		VenderDetailsActivity form = start(VenderDetailsActivity.class);
		String[] alerts = { "Please enter store name", "Please enter store area", "Please enter customer address",
				"Please enter pin number", "Please enter invoice number", "Please enter invoice value" };
		for (int i = 0; i < VENDOR_FIELDS.length; i++) {
			// Each pass clones the values, so the shared static array stays intact for later
			// passes and other tests.
			String[] values = VENDOR_VALUES.clone();
			values[i] = "";
			fillVendor(form, values, true);
			form.findViewById(R.id.submit_btn).performClick();
			assertEquals(alerts[i], alertMessage());
		}
		// Every field is filled but the terms box is unchecked, so only the terms alert can apply.
		fillVendor(form, VENDOR_VALUES, false);
		form.findViewById(R.id.submit_btn).performClick();
		assertEquals("Please read privacy policy and terms and conditions", alertMessage());
		for (String outside : new String[] { "4999", "50001" }) {
			String[] values = VENDOR_VALUES.clone();
			values[5] = outside;
			fillVendor(form, values, true);
			// Dialogs recorded so far are dropped, so the alert found after this click cannot be
			// left over from an earlier check.
			ShadowDialog.reset();
			form.findViewById(R.id.submit_btn).performClick();
			assertEquals("Please enter invoice value", alertMessage());
		}
		// None of the refused submits may have started another screen.
		assertNull(nextStarted(form));
	}

	// ---- job 6: vendor submit

	@Test
	public void vendorSubmitJob6_acceptedDetailsAreStoredAndInsuranceCongratsOpens() {
		// Adding an account for this phone's IMEI lets the server accept the submit.
		server.addAccount(IMEI, IMSI, "9876543210", "secret", "Ann Lee");
		VenderDetailsActivity form = vendorForm();
		// The verify screen is built from the form's own intent, so whatever the form put in it
		// reaches the verify screen.
		VenderDetailsVerifyActivity verify = (VenderDetailsVerifyActivity) open(shadowOf(form).getNextStartedActivity());
		assertEquals("INV-77", text(verify, R.id.invoice_no_et));
		verify.findViewById(R.id.submit_btn).performClick();
		idle();
		// The account map holds what the server stored from the submit, keyed by field name.
		Map<String, String> stored = server.account(IMEI);
		assertEquals("Phone Point", stored.get("StoreName"));
		assertEquals("15000", stored.get("MobileInvoiceValue"));
		assertEquals(CommonMethods.capitalize(Build.MODEL), stored.get("MobileModel"));
		// The completion file's contents mark the invoice step as done on the server side.
		assertEquals("invoice info server side completed",
				CommonMethods.readFile(CommonEnviornment.invoice_details_screen_complete_File.toString()));
		assertEquals(CongratsHealthInsuranceActivity.class, nextStarted(verify));
		// On acceptance both the verify screen and the form behind it finish.
		assertTrue(verify.isFinishing());
		assertTrue(form.isFinishing());
	}

	@Test
	public void vendorSubmitJob6_refusedShowsServersMessage() {
		// No account is added for this phone, so the submit is refused.
		VenderDetailsActivity form = vendorForm(); // the stand-in has no account for this phone
		VenderDetailsVerifyActivity verify = (VenderDetailsVerifyActivity) open(shadowOf(form).getNextStartedActivity());
		verify.findViewById(R.id.submit_btn).performClick();
		idle();
		assertEquals("Account does not exist", alertMessage());
		// A refused submit writes no completion file and leaves the form open.
		assertFalse(CommonEnviornment.invoice_details_screen_complete_File.exists());
		assertNull(nextStarted(verify));
		assertFalse(form.isFinishing());
	}

	// ---- job 7: nominee form

	@Test
	public void nomineeFormJob7_checksNameAndRelationshipThenOpensVerify() {
		NomineeInsuranceActivity form = start(NomineeInsuranceActivity.class);
		((EditText) form.findViewById(R.id.nominee_name_et)).setText("Bob Lee");
		form.findViewById(R.id.submit_btn).performClick();
		// A name with no relationship chosen is refused.
		assertEquals("Please enter all details", alertMessage());

		((Spinner) form.findViewById(R.id.relationship_spinner)).setSelection(3);
		// Idling lets work queued by the selection run before the name is cleared.
		idle();
		((EditText) form.findViewById(R.id.nominee_name_et)).setText("");
		form.findViewById(R.id.submit_btn).performClick();
		// A relationship with an empty name is refused as well.
		assertEquals("Please enter all details", alertMessage());
		assertNull(nextStarted(form));

		((EditText) form.findViewById(R.id.nominee_name_et)).setText("Bob Lee");
		pickDate(form, R.id.user_birth_date_et, 1980, 4, 9);
		// DatePicker months are zero-based, so month 4 is May and the field reads 09/05/1980.
		assertEquals("09/05/1980", text(form, R.id.user_birth_date_et));
		form.findViewById(R.id.submit_btn).performClick();
		assertEquals(NomineeInsuranceVerifyActivity.class, nextStarted(form));
	}

	// ---- job 8: nominee submit

	@Test
	public void nomineeSubmitJob8_acceptedNomineeIsStoredAndMobileCongratsOpens() {
		server.addAccount(IMEI, IMSI, "9876543210", "secret", "Ann Lee");
		NomineeInsuranceActivity form = nomineeForm();
		NomineeInsuranceVerifyActivity verify = (NomineeInsuranceVerifyActivity) open(shadowOf(form).getNextStartedActivity());
		// Spinner index 3 is expected to show as "Spouse" on the verify screen.
		assertEquals("Spouse", text(verify, R.id.relationship_spinner));
		verify.findViewById(R.id.submit_btn).performClick();
		idle();
		Map<String, String> stored = server.account(IMEI);
		assertEquals("Bob Lee", stored.get("NomineeName1"));
		assertEquals("Spouse", stored.get("RelationShip1"));
		// DOB holds the nominee's date, 1985 month 1 (February) day 1, and insDOB holds the user's
		// date.
		assertEquals("01/02/1985", stored.get("DOB"));
		assertEquals("09/05/1980", stored.get("insDOB"));
		assertEquals("nominee info server side completed", CommonMethods.readFile(CommonEnviornment.nominee_screen_complete_File.toString()));
		assertEquals(CongratsMobileInsuranceActivity.class, nextStarted(verify));
		assertTrue(form.isFinishing());
	}

	@Test
	public void nomineeSubmitJob8_refusedShowsServersMessage() {
		NomineeInsuranceActivity form = nomineeForm(); // the stand-in has no account for this phone
		NomineeInsuranceVerifyActivity verify = (NomineeInsuranceVerifyActivity) open(shadowOf(form).getNextStartedActivity());
		verify.findViewById(R.id.submit_btn).performClick();
		idle();
		assertEquals("Account does not exist", alertMessage());
		// A refused nominee submit writes no completion file and opens no congrats screen.
		assertFalse(CommonEnviornment.nominee_screen_complete_File.exists());
		assertNull(nextStarted(verify));
	}

	// ---- helpers

	private static Activity open(Intent started) {
		// The intent names the class to build, so one helper opens any verify screen; setup runs
		// the lifecycle and the idle drains queued work.
		Activity a = Robolectric.buildActivity(classOf(started).asSubclass(Activity.class), started).setup().get();
		idle();
		return a;
	}

	private static String text(Activity a, int id) {
		// Any view with this id must be a TextView; EditText qualifies.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String date(Calendar c) {
		// Calendar months are zero-based, hence the +1; 9 May 1980 gives "09/05/1980".
		return String.format("%02d/%02d/%04d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
	}

	/**
	 * values needs at least as many entries as VENDOR_FIELDS; the terms box is set last.
	 */
	private static void fillVendor(Activity form, String[] values, boolean terms) {
		for (int i = 0; i < VENDOR_FIELDS.length; i++) {
			((EditText) form.findViewById(VENDOR_FIELDS[i])).setText(values[i]);
		}
		((CheckBox) form.findViewById(R.id.terms_n_conditions_chk_box)).setChecked(terms);
	}

	/**
	 * Returns the filled form after submit, so its next started intent is the verify screen.
	 */
	private static VenderDetailsActivity vendorForm() {
		VenderDetailsActivity form = start(VenderDetailsActivity.class);
		fillVendor(form, VENDOR_VALUES, true);
		form.findViewById(R.id.submit_btn).performClick();
		return form;
	}

	/** Taps the date field, sets the picker and presses OK. */
	private static void pickDate(Activity form, int field, int year, int month, int day) {
		// The click must raise a DatePickerDialog as the latest dialog, or the cast fails.
		form.findViewById(field).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.getDatePicker().updateDate(year, month, day);
		// Pressing the positive button applies the date; the idle lets the field update before it
		// is read.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The nominee form filled (Bob Lee, Spouse, born 01/02/1985; the user born 09/05/1980) and submitted. */
	private static NomineeInsuranceActivity nomineeForm() {
		NomineeInsuranceActivity form = start(NomineeInsuranceActivity.class);
		((EditText) form.findViewById(R.id.nominee_name_et)).setText("Bob Lee");
		((Spinner) form.findViewById(R.id.relationship_spinner)).setSelection(3);
		idle();
		pickDate(form, R.id.user_birth_date_et, 1980, 4, 9);
		// The user's date is picked before the nominee's; each pick reads the latest dialog, which
		// is the one its own click opened.
		pickDate(form, R.id.nominee_birth_date_et, 1985, 1, 1);
		form.findViewById(R.id.submit_btn).performClick();
		return form;
	}
}
