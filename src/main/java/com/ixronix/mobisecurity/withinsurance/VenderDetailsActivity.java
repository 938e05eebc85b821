/*
 * Collects vendor details for a device insurance purchase: store name and area, customer address
 * and pin, invoice number, date and value, and the device make and model. init wires each field to
 * a validation watcher, pre-fills make and model, and turns two stretches of the terms text into
 * links. The date picker keeps the invoice date between seven days ago and today. On submit,
 * Validate checks the fields in a fixed order and, if all pass, opens the verification screen.
 * VenderDetailsRequestTask reads the same static fields, posts them to the web service and, when
 * the reply's Message is "Valid", goes on to the congratulations screen.
 */
package com.ixronix.mobisecurity.withinsurance;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.common.Validation;
import com.ixronix.mobisecurity.terms.TermsWebViewActivity;
import com.ixronix.mobisecurity.utils.MobiSecurityWebServices;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class VenderDetailsActivity extends SherlockActivity implements
		View.OnClickListener {
	/**
	 * The form views are static, so VenderDetailsRequestTask and code outside this instance read
	 * them through the class; each is reassigned in init on every onCreate.
	 */
	public static EditText customer_address_et, pincode_et;
	public static EditText invoice_no_et, invoice_value_et, make_et, model_et;
	public static TextView invoice_date_et;
	public static AutoCompleteTextView storenm_AutoCompleteTextView;
	public static EditText store_area_et;
	CheckBox terms_n_conditions_chk_box;
	Button submit_Button, cancel_Button;
	/**
	 * Filled from the first JSON object of the server reply in doInBackground and read in
	 * onPostExecute; they start empty, so a reply with no data leaves Message_String at its last
	 * value.
	 */
	String Message_String = "", Usertype_String = "", LicenseType_String = "";
	private ProgressDialog authProgressDialog;
	/**
	 * Only request code handled by the switch in showDTDialog; any other id opens no dialog.
	 */
	static final int INVOICE_DATE_DIALOG_ID = 777;
	public static Context cntxofParent;
	TextView terms_TextView;
	Context ctx;
	/**
	 * Today's date, captured by initCalendar when the screen is created.
	 */
	int sday, smonth, syear;

	/**
	 * Text written into the invoice date field when the dialog is confirmed; showDTDialog resets
	 * it to today and onDateChanged keeps it in the allowed range.
	 */
	String dateOutput;
	/**
	 * Upper bound for the picker (today), refreshed each time the dialog opens.
	 */
	int maxYear;
	int maxMonth;
	int maxDay;
	/**
	 * Ignores the picked values and writes dateOutput instead, because onDateChanged has already
	 * clamped and formatted the choice there.
	 */
	private DatePickerDialog.OnDateSetListener invoiceDatePickerDialog = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			invoice_date_et.setText(dateOutput);
		}
	};
	/**
	 * Lower bound for the picker (one week before today), set together with the max fields in
	 * showDTDialog.
	 */
	int minYear;
	int minMonth;
	int minDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			cntxofParent = this;
			this.ctx = this;
			setContentView(R.layout.vender_details_inputs_screen);
			// Keeps the keyboard closed when the form first opens, even if a text field takes
			// focus.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(false);
			getSupportActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.titlebarbaground));
			// init must run before initCalendar, because initCalendar writes into invoice_date_et,
			// which is only found in init; any exception in either is caught and only printed.
			init();
			initCalendar();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		try {
			terms_n_conditions_chk_box = (CheckBox) findViewById(R.id.terms_n_conditions_chk_box);
			storenm_AutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.store_nm_et);
			// Each required field gets a watcher that re-runs its Validation check after every
			// edit, so the field's state updates as the user types rather than only on submit.
			storenm_AutoCompleteTextView
					.addTextChangedListener(new TextWatcher() {
						@Override
						public void afterTextChanged(Editable s) {
							Validation
									.hasText(storenm_AutoCompleteTextView);
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}
					});
			store_area_et = (EditText) findViewById(R.id.store_area_nm_et);
			store_area_et.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					Validation.hasText(store_area_et);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});

			customer_address_et = (EditText) findViewById(R.id.customer_address_et);
			customer_address_et.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					Validation.hasText(customer_address_et);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});

			pincode_et = (EditText) findViewById(R.id.customer_pin_no_et);
			pincode_et.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					Validation.hasText(pincode_et);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});
			invoice_no_et = (EditText) findViewById(R.id.invoice_no_et);
			invoice_no_et.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					Validation.hasText(invoice_no_et);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});
			// The date is a TextView, not an EditText, so it is checked with hasTextView; the
			// watcher also fires when initCalendar or the date dialog sets the text.
			invoice_date_et = (TextView) findViewById(R.id.invoice_date_et);
			invoice_date_et.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					Validation.hasTextView(invoice_date_et);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});

			// The invoice value uses a separate check that is also given the context.
			invoice_value_et = (EditText) findViewById(R.id.invoice_value_et);
			invoice_value_et.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					Validation.InvoiceValidationText(invoice_value_et, ctx);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});

			make_et = (EditText) findViewById(R.id.make_et);
			model_et = (EditText) findViewById(R.id.model_et);
			submit_Button = (Button) findViewById(R.id.submit_btn);
			invoice_date_et.setOnClickListener(this);
			submit_Button.setOnClickListener(this);
			cancel_Button = (Button) findViewById(R.id.cancel_btn);
			cancel_Button.setOnClickListener(this);

			terms_TextView = (TextView) findViewById(R.id.terms_tv);
			// Make is pre-filled from the platform manufacturer and locked unless that value is
			// empty or "Unknown", so the user can only type a make when the device does not report
			// one.
			String manufacturer = android.os.Build.MANUFACTURER;
			make_et.setText(CommonMethods.capitalize(manufacturer));
			if (!manufacturer.equalsIgnoreCase("")
					&& !manufacturer.equalsIgnoreCase("Unknown")) {
				make_et.setEnabled(false);
			} else {
				make_et.setEnabled(true);
			}
			// Model follows the same rule as make: it is locked when reported, and editable when
			// empty or "Unknown".
			String model = android.os.Build.MODEL;
			model_et.setText(CommonMethods.capitalize(model));
			if (!model.equalsIgnoreCase("")
					&& !model.equalsIgnoreCase("Unknown")) {
				model_et.setEnabled(false);
			} else {
				model_et.setEnabled(true);
			}
			// Character ranges of the two links inside the terms text
			int start1 = 20;
			int end1 = 40;
			int start2 = 45;
			int end2 = 59;

			terms_TextView
					.setMovementMethod(LinkMovementMethod.getInstance());

			// Setting the text again as SPANNABLE makes getText return a Spannable, which the cast
			// on the next line needs; the movement method set above is what makes the spans
			// respond to taps.
			terms_TextView.setText(terms_TextView.getText().toString(),
					TextView.BufferType.SPANNABLE);

			Spannable mySpannable = (Spannable) terms_TextView.getText();
			// Opens TermsWebViewActivity with a title and a URL passed in a Bundle under the keys
			// "title" and "url".
			ClickableSpan myClickableSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					try {
						String title = "Terms And Conditions";
						String url = "http://vendor.example/security/terms-conditions.aspx";
						Bundle myBundle = new Bundle();
						Intent mainIntent = new Intent();
						mainIntent.setClass(VenderDetailsActivity.this,
								TermsWebViewActivity.class);
						myBundle.putString("title", title);
						myBundle.putString("url", url);
						mainIntent.putExtras(myBundle);
						startActivity(mainIntent);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			};

			// The text in the layout must be at least 59 characters long; otherwise setSpan throws
			// and the catch at the end of init skips the rest of the setup, including the store
			// name suggestions.
			mySpannable.setSpan(myClickableSpan, start1, end1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Second link: the same screen and URL as the first, but titled "Privacy Policy".
			ClickableSpan myClickableSpan1 = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					try {
						String title = "Privacy Policy";
						String url = "http://vendor.example/security/terms-conditions.aspx";
						Bundle myBundle = new Bundle();
						Intent mainIntent = new Intent();
						mainIntent.setClass(VenderDetailsActivity.this,
								TermsWebViewActivity.class);
						myBundle.putString("title", title);
						myBundle.putString("url", url);
						mainIntent.putExtras(myBundle);
						startActivity(mainIntent);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			};
			mySpannable.setSpan(myClickableSpan1, start2, end2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Store names come from a string array resource; getView restyles each suggestion row
			// to 14-point black text, left-aligned and vertically centred.
			String[] store_nm = getResources().getStringArray(
					R.array.store_nm_items_array);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.select_dialog_item, store_nm) {

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {

					View v = super.getView(position, convertView, parent);

					((TextView) v).setTextSize(14);
					((TextView) v).setTextColor(getResources().getColor(
							R.color.Black));
					((TextView) v).setGravity(Gravity.CENTER_VERTICAL
							| Gravity.LEFT);

					return v;

				}
			};
			// Suggestions appear after the first typed character.
			storenm_AutoCompleteTextView.setThreshold(1);
			storenm_AutoCompleteTextView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id: submit runs Validate, cancel finishes with a reverse slide
		// animation, and a tap on the date field hides the keyboard and opens the picker.
		final int viewId = v.getId();
		switch (viewId) {
		case R.id.submit_btn:
			try {
				Validate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.cancel_btn:
			try {
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.invoice_date_et:
			try {
				// With no focused view there is no window token to hide the keyboard from, so the
				// keyboard step is skipped.
				if (getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}
				showDTDialog(INVOICE_DATE_DIALOG_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		}
	}

	private void showDTDialog(int id) {

		Calendar c = Calendar.getInstance();
		maxYear = c.get(Calendar.YEAR);
		maxMonth = c.get(Calendar.MONTH);
		maxDay = c.get(Calendar.DAY_OF_MONTH);
		// The earliest selectable invoice date is one week ago
		Calendar c1 = Calendar.getInstance();
		// For example, if today is 10 March 2024, subtracting 604,800,000 ms gives 3 March 2024,
		// so minYear=2024, minMonth=2 and minDay=3 (months are zero-based).
		c1.setTimeInMillis(c.getTimeInMillis() - ((long) 7 * 24 * 60 * 60 * 1000));
		minYear = c1.get(Calendar.YEAR);
		minMonth = c1.get(Calendar.MONTH);
		minDay = c1.get(Calendar.DAY_OF_MONTH);
		// Starts from today, so confirming the dialog without moving the picker writes today's
		// date, e.g. "10/03/2024".
		dateOutput = String.format("%02d/%02d/%04d", maxDay, maxMonth + 1, maxYear);
		switch (id) {

		case INVOICE_DATE_DIALOG_ID:
			DatePickerDialog sDdialog = new DatePickerDialog(this,
					invoiceDatePickerDialog, maxYear, maxMonth, maxDay) {

				// Called on each change in the picker; a date outside the min/max window is
				// snapped back to the nearest bound and dateOutput is formatted from the result.
				@Override
				public void onDateChanged(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// The date is compared field by field, year then month then day. With today as
					// 10 March 2024, picking 15 March gives day 15 > 10 in the same year and
					// month, so the picker resets to 10 March. Picking 1 March gives day 1 < 3, so
					// it resets to 3 March and dateOutput becomes "03/03/2024".
					if ((year > maxYear)
							|| (((monthOfYear > maxMonth) && (year == maxYear)))
							|| ((dayOfMonth > maxDay) && (year == maxYear)
									&& (monthOfYear == maxMonth))) {
						view.updateDate(maxYear, maxMonth, maxDay);
						dateOutput = String.format("%02d/%02d/%04d", maxDay,
								maxMonth + 1, maxYear);
					} else if (year < minYear
							|| (monthOfYear < minMonth && year == minYear)
							|| (dayOfMonth < minDay && year == minYear && monthOfYear == minMonth)) {
						view.updateDate(minYear, minMonth, minDay);
						dateOutput = String.format("%02d/%02d/%04d", minDay,
								minMonth + 1, minYear);
					} else {
						dateOutput = String.format("%02d/%02d/%04d",
								dayOfMonth, monthOfYear + 1, year);
					}
				}

			};
			sDdialog.setMessage("Invoice Date");
			// The platform max date also blocks future dates in the picker UI; the lower bound is
			// enforced only by onDateChanged.
			sDdialog.getDatePicker().setMaxDate(System.currentTimeMillis());
			sDdialog.show();
			break;
		}

	}

	/**
	 * Hides the keyboard, then shows an alert for the first failing rule. If every rule passes, it
	 * opens VenderDetailsVerifyActivity.
	 */
	private void Validate() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		final String Invoice_value_str = invoice_value_et.getText().toString()
				.trim();

		// The allowed invoice value range is read from default shared preferences under
		// "InsuValFrom" and "InsuValTo", stored as strings.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		String InsuValueFrom = preferences.getString("InsuValFrom", "");
		String InsuValueTo = preferences.getString("InsuValTo", "");

		// Only when all nine fields are empty does the combined "all details" message appear;
		// otherwise the checks below report the first empty field, in this order.
		if (storenm_AutoCompleteTextView.getText().toString().equals("")
				&& store_area_et.getText().toString().equals("")
				&& customer_address_et.getText().toString().equals("")
				&& pincode_et.getText().toString().equals("")
				&& invoice_date_et.getText().toString().equals("")
				&& invoice_no_et.getText().toString().equals("")
				&& invoice_value_et.getText().toString().equals("")
				&& make_et.getText().toString().equals("")
				&& model_et.getText().toString().equals("")) {
			CommonMethods.showAlertWithOk(this,
					getResources().getString(R.string.app_name),
					"Please enter all details");
		} else if (storenm_AutoCompleteTextView.getText().toString().equals("")) {
			CommonMethods.showAlertWithOk(this,
					getResources().getString(R.string.app_name),
					"Please enter store name");
		} else if (store_area_et.getText().toString().equals("")) {
			CommonMethods.showAlertWithOk(this,
					getResources().getString(R.string.app_name),
					"Please enter store area");
		} else if (customer_address_et.getText().toString().equals("")) {
			CommonMethods.showAlertWithOk(this,
					getResources().getString(R.string.app_name),
					"Please enter customer address");
		} else if (pincode_et.getText().toString().equals("")) {
			CommonMethods.showAlertWithOk(this,
					getResources().getString(R.string.app_name),
					"Please enter pin number");
		} else if (invoice_no_et.getText().toString().equals("")) {
			CommonMethods.showAlertWithOk(this,
					getResources().getString(R.string.app_name),
					"Please enter invoice number");
		} else if (invoice_date_et.getText().toString().equals("")) {
			CommonMethods.showAlertWithOk(this,
					getResources().getString(R.string.app_name),
					"Please enter invoice date");
		} else if (invoice_value_et.getText().toString().equals("")) {
			CommonMethods.showAlertWithOk(this,
					getResources().getString(R.string.app_name),
					"Please enter invoice value");
		} else if (make_et.getText().toString().equals("")) {
			CommonMethods.showAlertWithOk(this,
					getResources().getString(R.string.app_name),
					"Please enter make");
		} else if (model_et.getText().toString().equals("")) {
			CommonMethods.showAlertWithOk(this,
					getResources().getString(R.string.app_name),
					"Please enter model");
		} else if (!terms_n_conditions_chk_box.isChecked()) {
			CommonMethods
					.showAlertWithOk(this,
							getResources().getString(R.string.app_name),
							"Please read privacy policy and terms and conditions");
		} else if (Integer.parseInt(Invoice_value_str) < Integer.parseInt(InsuValueFrom)
				|| Integer.parseInt(Invoice_value_str) > Integer.parseInt(InsuValueTo)) {
			CommonMethods.showAlertWithOk(this,
					getResources().getString(R.string.app_name),
					"Please enter invoice value");
		} else {
			// Validation only moves on to the verification screen; this path does not start the
			// request task.
			Intent mainIntent = new Intent();
			mainIntent.setClass(this, VenderDetailsVerifyActivity.class);
			startActivity(mainIntent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Writes today's date into the invoice date field as dd/MM/yyyy. The legacy Date constructor
	 * takes the year minus 1900 and a zero-based month, so 10 March 2024 becomes Date(124, 2, 10)
	 * and formats as "10/03/2024".
	 */
	private void initCalendar() {
		try {
			Calendar cal = Calendar.getInstance();
			syear = cal.get(Calendar.YEAR);
			smonth = cal.get(Calendar.MONTH);
			sday = cal.get(Calendar.DAY_OF_MONTH);
			Date d = new Date(syear - 1900, smonth, sday);
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			String setdate = format.format(d);
			invoice_date_et.setText(setdate);
		} catch (Exception e) {
			e.toString();
		}

	}

	/**
	 * Sends the form to the vendor details web service in the background and routes on the Message
	 * field of the reply.
	 */
	private class VenderDetailsRequestTask extends
			AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			// The dialog is stored in the activity field so that onPostExecute can dismiss it.
			authProgressDialog = ProgressDialog.show(
					VenderDetailsActivity.this, null, "Please Wait...");
		}

		@Override
		protected String doInBackground(String... params) {
			String responceFinal = "";
			try {

				String storenm = VenderDetailsActivity.storenm_AutoCompleteTextView
						.getText().toString();
				String storearea = VenderDetailsActivity.store_area_et
						.getText().toString();
				String customeraddress = VenderDetailsActivity.customer_address_et
						.getText().toString();
				String pincode = VenderDetailsActivity.pincode_et.getText()
						.toString();
				String invoiceno = VenderDetailsActivity.invoice_no_et.getText()
						.toString();
				String invoicedate = VenderDetailsActivity.invoice_date_et
						.getText().toString();
				String invoicevalue = VenderDetailsActivity.invoice_value_et
						.getText().toString();
				String make = VenderDetailsActivity.make_et.getText()
						.toString();
				String model = VenderDetailsActivity.model_et.getText()
						.toString();

				// Every value is read as raw text from the static fields, without trimming, in the
				// order the service call expects.
				responceFinal = MobiSecurityWebServices.callVenderDetails(
						storenm, storearea, customeraddress, pincode,
						invoiceno, invoicedate, invoicevalue, make, model,
						ctx);
				// An empty reply skips parsing; otherwise the reply must be a JSON array whose
				// first object has Message, Usertype and LicenseType, or the catch below runs.
				if (!responceFinal.equals("")) {
					JSONArray jsonArray = new JSONArray(responceFinal);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					Message_String = jsonObject.getString("Message");
					Usertype_String = jsonObject.getString("Usertype");
					LicenseType_String = jsonObject.getString("LicenseType");
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in the call or the parsing makes the result "Exception";
				// onPostExecute routes on Message_String, not on this result.
				responceFinal = "Exception";
			}

			return responceFinal;
		}

		@Override
		protected void onPostExecute(String resultfinal) {
			authProgressDialog.dismiss();
			// "Valid" is compared without case. Success writes a completion marker file, then
			// opens the congratulations screen with CLEAR_TOP so that earlier activities above it
			// in the back stack are removed, and finishes this one.
			if (Message_String.equalsIgnoreCase("Valid")) {

				try {
					CommonMethods
							.FileWrite(
									CommonEnviornment.invoice_details_screen_complete_File,
									"invoice info server side completed");
					Intent mainIntent = new Intent();
					mainIntent.setClass(VenderDetailsActivity.this,
							CongratsHealthInsuranceActivity.class);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mainIntent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// For any other message, the server's Message text is shown in an alert, posted
				// through a Handler on the current thread.
				new android.os.Handler().post(new Runnable() {
					public void run() {
						final CommonMethods dialognew = new CommonMethods();
						dialognew
								.showAlertWithOkNonStatic(
										VenderDetailsActivity.this,
										getResources().getString(
												R.string.app_name),
										Message_String);
					}
				});
			}
		}
	}
}
