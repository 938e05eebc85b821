/*
 * Collects an old and a new mobile number, checks them locally, and if they pass and the device is
 * online, sends them to MobiSecurityWebServices.callChangeMobileNumber on a background thread.
 * Control goes onClick → Validate → ChangeMobilenumberRequestTask, and each failed check ends with
 * an alert and no request. The raw server reply is stored in serverMessage_String and shown
 * unchanged in a dialog when the task finishes. The progress dialog field is shared by the task's
 * onPreExecute and onPostExecute.
 */
package com.ixronix.mobisecurity.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.common.Validation;
import com.ixronix.mobisecurity.utils.MobiSecurityWebServices;

public class ChangeMobileNumberActivity extends SherlockActivity implements
		OnClickListener {
	Button submit_Button, cancel_Button;
	EditText mobile_number_et, confirm_et;
	Context ctx;
	/**
	 * Written by doInBackground and read by onPostExecute; it starts empty and is not reset, so a
	 * failed call leaves the previous reply, or the empty string on a first attempt.
	 */
	String serverMessage_String = "";
	private ProgressDialog authProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.ctx = this;
			setContentView(R.layout.change_mobilenumber_screen);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			Drawable d = getResources().getDrawable(R.drawable.titlebarbaground);
			getSupportActionBar().setBackgroundDrawable(d);

			init();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void init() {
		try {

			mobile_number_et = (EditText) findViewById(R.id.mobile_number_et);
			
				// Re-runs Validation.hasText after every edit so its check always follows the
				// current text of this field.
				mobile_number_et.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

						Validation.hasText(mobile_number_et);

					}
				});
			

			confirm_et = (EditText) findViewById(R.id.confirm_mobile_et);
			confirm_et.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

					Validation.hasText(confirm_et);

				}
			});

			submit_Button = (Button) findViewById(R.id.submit_btn);
			// Both buttons share this activity as listener, and onClick tells them apart by view
			// id.
			submit_Button.setOnClickListener(this);

			cancel_Button = (Button) findViewById(R.id.cancel_btn);
			cancel_Button.setOnClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			try {
				Validate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.cancel_btn:
			try {
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	

	/**
	 * Hides the keyboard, then applies checks in order (both empty, old empty, new empty, both
	 * equal, offline), showing an alert for the first one that fails; a request starts only when
	 * all pass. Example: old "9876543210" and new "9876543210" stops at the equality check.
	 */
	private void Validate() {

		// getCurrentFocus is null when no view has focus, and this guard avoids calling
		// getWindowToken on null.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}

		if (mobile_number_et.getText().toString().equals("")
				&& confirm_et.getText().toString().equals("")) {

			CommonMethods.showAlertWithOk(ChangeMobileNumberActivity.this,
					getResources().getString(R.string.app_name),
					"Please enter all details");
		} else if (mobile_number_et.getText().toString().equals("")) {
			CommonMethods.showAlertWithOk(ChangeMobileNumberActivity.this,
					getResources().getString(R.string.app_name),
					"Please enter old mobile number");

		} else if (confirm_et.getText().toString().equals("")) {
			CommonMethods.showAlertWithOk(ChangeMobileNumberActivity.this,
					getResources().getString(R.string.app_name),
					"Please enter confirm mobile number");

		} else {
			// The alert texts treat mobile_number_et as the current number and confirm_et as the
			// new one, so identical entries are refused before any network call.
			if (confirm_et.getText().toString()
					.equals(mobile_number_et.getText().toString())) {
				CommonMethods
						.showAlertWithOk(
								ChangeMobileNumberActivity.this,
								getResources().getString(R.string.app_name),
								"Opps! You entered current mobile number and new mobile number are same please change");

			} else {
				try {
					// Connectivity is checked before starting the task; when offline the
					// EMESG_noNetwork string resource is shown instead.
					if (CommonMethods
							.isOnline((ChangeMobileNumberActivity.this))) {

						new ChangeMobilenumberRequestTask().execute();
					} else {

						CommonMethods.showAlertWithOk(
								ChangeMobileNumberActivity.this,
								getResources().getString(R.string.app_name),
								getResources().getString(
										R.string.EMESG_noNetwork));

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	private class ChangeMobilenumberRequestTask extends
			AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the blocking dialog is up for the
			// whole request.
			authProgressDialog = ProgressDialog.show(
					ChangeMobileNumberActivity.this, null, "Please Wait...");
		}

		@Override
		protected String doInBackground(String... params) {
			String strReturn = "";
			try {
				String result = "";
				
				// The new number (confirm_et) is passed first and the current number
				// (mobile_number_et) second.
				result = MobiSecurityWebServices.callChangeMobileNumber(confirm_et.getText().toString(), mobile_number_et.getText().toString(), ctx);
				strReturn = result;
				serverMessage_String = strReturn;
			} catch (Exception e) {

				// onPostExecute ignores the returned value and shows serverMessage_String, so on
				// an exception the dialog repeats whatever that field already held.
				strReturn = "Exception";
				e.printStackTrace();
			}
			return strReturn;
		}

		@Override
		protected void onPostExecute(String resultfinal) {

			authProgressDialog.dismiss();
			// onPostExecute runs on the main thread, so this Handler posts the dialog work to the
			// main looper to run after the current callback returns.
			final Handler handler = new Handler();
			handler.post(new Runnable() {
				public void run() {
					if (!serverMessage_String.equalsIgnoreCase("NotExist")) {
						serverMessage_String.equalsIgnoreCase("NotExist");
					}

					CommonMethods dialog = new CommonMethods();
					// The server text is shown as the dialog body whatever it says, success or
					// error.
					dialog.showAlertWithOkNonStatic(
							ChangeMobileNumberActivity.this, getResources()
									.getString(R.string.app_name),
							serverMessage_String);

				}
			});

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sets the slide animation for the close that super.onBackPressed starts.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// Home returns RESULT_CANCELED and finishes; other items return false as unhandled.
		case android.R.id.home:
			ChangeMobileNumberActivity.this.setResult(RESULT_CANCELED);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			ChangeMobileNumberActivity.this.finish();
			result = true;
			break;

		default:
			break;
		}
		return result;
	}
}
