/*
 * Collects a new user's registration details, checks each field as it is typed and again in a
 * fixed order on submit, and only then opens the verification screen. The field widgets are
 * static, so code outside the UI thread reads their text directly. A nested AsyncTask sends those
 * field values to the registration web service and parses the JSON array it returns. It keeps the
 * message and license type in instance fields that onPostExecute reads to save user data and
 * choose the next screen. The terms text gets two clickable ranges that open a web view activity.
 */
package com.ixronix.mobisecurity.newregistration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.common.Validation;
import com.ixronix.mobisecurity.terms.TermsWebViewActivity;
import com.ixronix.mobisecurity.utils.MobiSecurityError;
import com.ixronix.mobisecurity.utils.MobiSecurityWebServices;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewRegistrationActivity extends SherlockActivity implements View.OnClickListener {
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static Context cntxofParent;
	private TextView mTitleTextView;
	private View mCustomView;
	/**
	 * Static so the background task and other code read the current text; each is rebound whenever
	 * init runs for a new instance.
	 */
	public static EditText name_et, mobile_et, cardno_et, pinno_et, email_et, password_et, repassword_et;
	private TextView terms_TextView;
	static AlertDialog alertDialog;
	Button submit_Button, cancel_Button;
	private LayoutInflater mInflater;
	Context ctx;
	CheckBox terms_n_conditions_chk_box;
	String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+", serverMessage_String = "", Usertype_String = "", LicenseType_String = "";
	/**
	 * Created in the task's onPreExecute and dismissed in onPostExecute, so those two must run as
	 * a pair.
	 */
	private ProgressDialog authProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Done before setContentView so the static context exists even if layout inflation
			// throws into the catch below.
			this.cntxofParent = this;
			ctx = this;
			setContentView(R.layout.new_registration_user_inputs_screen);
			// Keeps the keyboard hidden on entry; fields get focus only when tapped.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(false);
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebarbaground));
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Binds each input, attaches a watcher that re-validates it after every edit, wires both
	 * buttons, and marks two character ranges of the terms text as links. The span ranges are
	 * last, so any failure there leaves all other setup already done.
	 */
	private void init() {
		try {
			terms_n_conditions_chk_box = (CheckBox) findViewById(R.id.terms_n_conditions_chk_box);
			terms_TextView = (TextView) findViewById(R.id.terms_tv);
			name_et = (EditText) findViewById(R.id.full_nm_et);
			name_et.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					// Runs after every edit, including deletions; the result is not used here, so
					// the call exists only for its effect on the field.
					Validation.hasText(name_et);

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

			});
			name_et.setImeOptions(EditorInfo.IME_ACTION_NEXT);

			mobile_et = (EditText) findViewById(R.id.mobile_no_et);
			mobile_et.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					// The false flag is passed straight to Validation; what it controls is decided
					// there.
					Validation.isPhoneNumberValidate(mobile_et, false);

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

			});
			cardno_et = (EditText) findViewById(R.id.card_no_et);
			cardno_et.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					Validation.hasText(cardno_et);

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

			});
			pinno_et = (EditText) findViewById(R.id.pin_no_et);
			pinno_et.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					Validation.hasText(pinno_et);

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

			});
			password_et = (EditText) findViewById(R.id.password_et);
			password_et.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					Validation.hasText(password_et);

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

			});
			repassword_et = (EditText) findViewById(R.id.repassword_et);
			repassword_et.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					Validation.hasText(repassword_et);

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

			});
			email_et = (EditText) findViewById(R.id.email_et);
			email_et.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					// Unlike the phone watcher, this passes true as the second argument.
					Validation.isEmailAddress(email_et, true);

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

			});
			email_et.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			submit_Button = (Button) findViewById(R.id.submit_btn);
			submit_Button.setOnClickListener(this);
			cancel_Button = (Button) findViewById(R.id.cancel_btn);
			cancel_Button.setOnClickListener(this);

			// Fixed character offsets into the layout's terms text: terms covers 20 to 40 and
			// privacy covers 45 to 59, end exclusive. If the text is shorter than 59 characters
			// setSpan throws and the outer catch swallows it.
			int termsStart = 20;
			int privacyStart = 45;

			// Make the terms and privacy parts of the text clickable
			terms_TextView.setMovementMethod(LinkMovementMethod.getInstance());
			// Resetting the text as SPANNABLE is needed so the cast of getText() to Spannable
			// below succeeds.
			terms_TextView.setText(terms_TextView.getText().toString(), TextView.BufferType.SPANNABLE);

			Spannable mySpannable = (Spannable) terms_TextView.getText();
			ClickableSpan myClickableSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					try {
						Bundle bundle = new Bundle();
						// Both links start the same activity, passing a title and a URL in the
						// extras bundle; only the title differs between them.
						Intent search = new Intent(NewRegistrationActivity.this, TermsWebViewActivity.class);
						bundle.putString("title", "Terms And Conditions");
						bundle.putString("url", "http://appvendor.example/security/terms-conditions.aspx");
						search.putExtras(bundle);
						startActivity(search);
						NewRegistrationActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			mySpannable.setSpan(myClickableSpan, termsStart, 40, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ClickableSpan myClickableSpan1 = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					try {
						Bundle bundle = new Bundle();
						Intent search = new Intent(NewRegistrationActivity.this, TermsWebViewActivity.class);
						bundle.putString("title", "Privacy Policy");
						bundle.putString("url", "http://appvendor.example/security/terms-conditions.aspx");
						search.putExtras(bundle);
						startActivity(search);
						NewRegistrationActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			mySpannable.setSpan(myClickableSpan1, privacyStart, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// Only the two buttons registered in init reach this listener.
		switch (v.getId()) {
		case R.id.submit_btn:
			try {

				Validate();

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.cancel_btn:
			// System.exit ends the whole process after the task is sent to the back.
			moveTaskToBack(true);
			System.exit(0);
			finish();
			break;
		}
	}

	/**
	 * Hides the keyboard, then walks an if-else chain where the first failing rule shows its
	 * single alert and stops. Only when every rule passes does it open the verification screen,
	 * leaving this activity on the stack.
	 */
	private void Validate() {
		// This is to hide keyboard
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}

		// Read here so the SIM check can be the last rule in the chain.
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Copied into a CharSequence because that is the type isValidPhoneNumber takes.
		CharSequence cs = new StringBuffer(mobile_et.getText().toString());

		// All seven fields empty gets one combined message instead of the name message.
		if (name_et.getText().toString().equals("") && mobile_et.getText().toString().equals("") && cardno_et.getText().toString().equals("") && pinno_et.getText().toString().equals("") && email_et.getText().toString().equals("") && password_et.getText().toString().equals("") && repassword_et.getText().toString().equals("")) {
			CommonMethods.showAlertWithOk(NewRegistrationActivity.this, getResources().getString(R.string.app_name), "Please enter all details");

		} else if (name_et.getText().toString().equals("")) {
			CommonMethods.showAlertWithOk(NewRegistrationActivity.this, getResources().getString(R.string.app_name), "Please enter name");

		}

		else if (mobile_et.getText().toString().length() != 10) {
			// Any length other than exactly 10 lands here, e.g. "98765" (length 5). Since an empty
			// field has length 0, this also catches an empty mobile field.
			CommonMethods.showAlertWithOk(NewRegistrationActivity.this, getResources().getString(R.string.app_name), "Please enter 10 digit mobile number");
		} else if (mobile_et.getText().toString().equals("")) {
			CommonMethods.showAlertWithOk(NewRegistrationActivity.this, getResources().getString(R.string.app_name), "Please enter mobile number");

		} else if (cardno_et.getText().toString().equals("")) {
			CommonMethods.showAlertWithOk(NewRegistrationActivity.this, getResources().getString(R.string.app_name), "Please enter card number");

		} else if (pinno_et.getText().toString().equals("")) {
			CommonMethods.showAlertWithOk(NewRegistrationActivity.this, getResources().getString(R.string.app_name), "Please enter pin number");

		} else if (password_et.getText().toString().equals("")) {
			CommonMethods.showAlertWithOk(NewRegistrationActivity.this, getResources().getString(R.string.app_name), "Please enter password");

		} else if (repassword_et.getText().toString().equals("")) {
			CommonMethods.showAlertWithOk(NewRegistrationActivity.this, getResources().getString(R.string.app_name), "Please enter Re-password");

		} else if (email_et.getText().toString().equals("")) {
			CommonMethods.showAlertWithOk(NewRegistrationActivity.this, getResources().getString(R.string.app_name), "Please enter email id");

		}

		else if (!password_et.getText().toString().equals(repassword_et.getText().toString())) {
			CommonMethods.showAlertWithOk(NewRegistrationActivity.this, getResources().getString(R.string.app_name), "Please enter same password and Re-password");

		}

		else if (!CommonMethods.isValidPhoneNumber(cs)) {
			// Runs only after length 10 is confirmed, so this checks content, not length.
			CommonMethods.showAlertWithOk(NewRegistrationActivity.this, getResources().getString(R.string.app_name), "Please Enter Valid Mobile Number");
		} else if (!email_et.getText().toString().matches(emailPattern)) {
			CommonMethods.showAlertWithOk(NewRegistrationActivity.this, getResources().getString(R.string.app_name), "Please enter valid email id");
		}

		else if (!terms_n_conditions_chk_box.isChecked()) {
			// Unchecked box blocks submission even when every field is valid.
			CommonMethods.showAlertWithOk(NewRegistrationActivity.this, getResources().getString(R.string.app_name), "Please read privacy policy and terms and conditions");

		} else if (telMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			// The SIM rule comes after all input rules, so a device without a SIM sees this only
			// once the form is otherwise correct.
			CommonMethods.showAlertWithOk(NewRegistrationActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.nosim_txt_e));
		} else {

			try {
				Intent intent = new Intent();
				intent.setClass(NewRegistrationActivity.this, NewRegistrationVerifyActivity.class);
				startActivity(intent);
				NewRegistrationActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

			} catch (Exception e2) {
				try {
					e2.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Left empty so the back key does nothing on this screen; leaving is through the cancel
	 * button.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Sends the form to the registration service off the UI thread and records the server's reply
	 * in the activity's fields. onPostExecute reads those fields, not the returned string, to
	 * decide what happens next.
	 */
	private class NewRegistrationRequestTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			// Modal progress dialog shown on the UI thread before the request starts.
			authProgressDialog = ProgressDialog.show(NewRegistrationActivity.this, null, "Please Wait...");

		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {

				// The background thread reads the static EditTexts directly, so their text is
				// whatever is on screen when this line runs.
				result = MobiSecurityWebServices.callNewRegistrations(CommonEnviornment.RegistrationType_New, name_et.getText().toString(), mobile_et.getText().toString(), cardno_et.getText().toString(), pinno_et.getText().toString(), password_et.getText().toString(), repassword_et.getText().toString(), email_et.getText().toString(), ctx);

				// An empty reply skips parsing and leaves the three reply fields with their
				// earlier values.
				if (result.equals("") || result.equals("")) {

				} else {
					// Each array element is an object. Element 0 carries the status fields, and
					// for a "WI" license element 3 carries the range values.
					JSONArray arr = new JSONArray(result);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject jsonObject = arr.getJSONObject(i);
						// The status fields are read only from the first element; later elements
						// never overwrite them.
						if (i == 0) {
							serverMessage_String = jsonObject.getString("Message");
							Usertype_String = jsonObject.getString("Usertype");
							LicenseType_String = jsonObject.getString("LicenseType");

						}
						// Because LicenseType is set at i == 0, this test is already decided for
						// every later index, e.g. a 5-element "WI" reply saves the values from
						// index 3.
						if (LicenseType_String.equalsIgnoreCase("WI")) {
							if (i == 3) {
								String from_String = jsonObject.getString("FromVal");
								String to_String = jsonObject.getString("ToVal");
								try {
									CommonMethods.savePreferences(ctx, "InsuValFrom", from_String);
									CommonMethods.savePreferences(ctx, "InsuValTo", to_String);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}

					}

				}

			} catch (Exception e) {
				e.printStackTrace();

				try {

					// Reached on any failure in the block above, including a null reply; after
					// logging it returns "Exception".
					MobiSecurityError.log("ActivityName", "AppFeatureMenuActivity", "initializeActivityControls");

					return "Exception";

				} catch (Exception e1) {

					e1.printStackTrace();
				}
			}

			// The raw reply, or null, goes to onPostExecute, which does not read it.
			return result;
		}

		@Override
		protected void onPostExecute(final String resultfinal) {
			// Dismissed first so the dialog never outlives the request, whatever branch follows.
			authProgressDialog.dismiss();

			// Case-insensitive, so "VALID" also triggers saving the user data.
			if (serverMessage_String.equalsIgnoreCase("Valid")) {
				try {
					/** Get IMEI and IMSI value of mobile */
					ArrayList<String> arrayListNo = CommonMethods.callIMEI(ctx);
					// Save data to Shared Preferences
					CommonMethods.savePreferences(ctx, CommonEnviornment.MOBILE_NO_TAG, mobile_et.getText().toString());
					// Name and mobile come from the on-screen fields at this moment, not from the
					// values that were sent.
					CommonMethods.savePreferences(ctx, CommonEnviornment.NAME_TAG, name_et.getText().toString());
					// Save IMSI no.
					CommonMethods.FileWrite(CommonEnviornment.reg_imsi_File, arrayListNo.get(0));
					// The first IMEI/IMSI list entry and the password text each go to their own
					// file through FileWrite.
					CommonMethods.FileWrite(CommonEnviornment.password_File, password_et.getText().toString());

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// The routing below is separate from the "Valid" check above, so a license type can
			// route the user even when the message is not "Valid".
			if (LicenseType_String.equalsIgnoreCase("WOI")) {
				try {
					finish();
					CommonMethods.savePreferences(ctx, "WOI", "true");
					Intent intent = new Intent();
					intent.setClass(NewRegistrationActivity.this, CongratsRegistrationWOCompleted.class);
					startActivity(intent);
					finish();
					NewRegistrationActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (LicenseType_String.equalsIgnoreCase("WI")) {

				// Sets the "WI" preference flag and opens the completion screen, after finish()
				// has already been called on this one.
				try {
					finish();
					CommonMethods.savePreferences(ctx, "WI", "true");
					Intent intent = new Intent();
					intent.setClass(NewRegistrationActivity.this, CongratsRegistrationCompleted.class);
					startActivity(intent);
					NewRegistrationActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (LicenseType_String.equalsIgnoreCase("FAILED")) {

				// Posted through a Handler so the alert is shown on a later message-loop pass.
				new Handler().post(new Runnable() {

					@Override
					public void run() {

						CommonMethods dialog = new CommonMethods();
						dialog.showAlertWithOkNonStatic(NewRegistrationActivity.this, getResources().getString(R.string.app_name), serverMessage_String);

					}
				});
			}

			else {

				// Any other license type, including an empty one left by a failed or empty reply,
				// shows the server message in the same way as "FAILED".
				new Handler().post(new Runnable() {

					@Override
					public void run() {

						CommonMethods dialog = new CommonMethods();
						dialog.showAlertWithOkNonStatic(NewRegistrationActivity.this, getResources().getString(R.string.app_name), serverMessage_String);

					}
				});
			}

		}

	}
}
