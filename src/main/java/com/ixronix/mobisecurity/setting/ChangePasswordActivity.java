/*
 * Collects the current, new and confirmed passwords, checks them locally, and if they pass and the
 * device is online, sends them to MobiSecurityWebServices.callChangePassword on a background
 * thread. The reply is parsed as a JSON array and the "Message" of its first object becomes
 * serverMessage_String, which is shown in a dialog when the task ends. When that message equals
 * the success text, ignoring case, the new password is written to CommonEnviornment.password_File,
 * the same file AccountDetailsActivity reads for display. The progress dialog field is shared by
 * the task's onPreExecute and onPostExecute.
 */
package com.ixronix.mobisecurity.setting;

import android.app.AlertDialog;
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
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.common.Validation;
import com.ixronix.mobisecurity.utils.MobiSecurityWebServices;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePasswordActivity extends SherlockActivity implements
		OnClickListener {
	Button submit_Button, cancel_Button;
	EditText password_et, repassword_et,current_password_et;
	Context ctx;
    static AlertDialog alertDialog;
    private ProgressDialog authProgressDialog;
    /**
     * Set only when a non-empty reply parses and has a "Message" key; otherwise it keeps its
     * earlier value, which starts empty.
     */
    String serverMessage_String="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.ctx = this;
			setContentView(R.layout.change_password_screen);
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

			password_et = (EditText) findViewById(R.id.password_et);
			// Each of the three fields re-runs Validation.hasText after every edit so its check
			// follows the current text.
			password_et.addTextChangedListener(new TextWatcher() {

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

					Validation.hasText(password_et);

				}
			});

			repassword_et = (EditText) findViewById(R.id.repassword_et);
			repassword_et.addTextChangedListener(new TextWatcher() {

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

					Validation.hasText(repassword_et);

				}
			});
			
			current_password_et = (EditText) findViewById(R.id.current_password_et);
			
			current_password_et.addTextChangedListener(new TextWatcher() {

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

					Validation.hasText(current_password_et);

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

	private void Validate() {

		// getCurrentFocus is null when no view has focus, so the keyboard is hidden only when
		// something is focused.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}

		// Checks run in order (all three empty, current empty, new empty, confirm empty, current
		// equals new, offline), and only the first failure is alerted. This method compares
		// current with new only; the confirm value is passed to the server alongside the new
		// password.
		if (password_et.getText().toString().equals("")
				&& repassword_et.getText().toString().equals("")
				&& current_password_et.getText().toString().equals("")) {

			CommonMethods.showAlertWithOk(ChangePasswordActivity.this,
					getResources().getString(R.string.app_name),
					"Please enter all details");
		} else if (current_password_et.getText().toString().equals("")) {
			CommonMethods.showAlertWithOk(ChangePasswordActivity.this,
					getResources().getString(R.string.app_name),
					"Please enter old password");

		} else if (password_et.getText().toString().equals("")) {
			CommonMethods.showAlertWithOk(ChangePasswordActivity.this,
					getResources().getString(R.string.app_name),
					"Please enter new password");
		} else if (repassword_et.getText().toString().equals("")) {
			CommonMethods.showAlertWithOk(ChangePasswordActivity.this,
					getResources().getString(R.string.app_name),
					"Please enter confirm password");

		} else {
			// Example: current "abc123" and new "abc123" shows the same-password alert and sends
			// nothing.
			if(current_password_et.getText().toString().equals(password_et.getText().toString())){
				CommonMethods
				.showAlertWithOk(
						ChangePasswordActivity.this,
						getResources().getString(R.string.app_name),
						"Opps! You entered current password and new password are same please change");
				
			}else{
			
			try {
				if (CommonMethods
						.isOnline((ChangePasswordActivity.this))) {

					// Connectivity is checked before starting the task; when offline the
					// EMESG_noNetwork string resource is shown instead.
					new ChangePasswordRequestTask().execute();
				} else {

					CommonMethods.showAlertWithOk(
							ChangePasswordActivity.this,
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

	private class ChangePasswordRequestTask extends
			AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the blocking dialog covers the whole
			// request.
			authProgressDialog = ProgressDialog.show(
					ChangePasswordActivity.this, null, "Please Wait...");
		}

		@Override
		protected String doInBackground(String... params) {
			String strReturn = "";
			try {
				String result = "";
					// Argument order is current, new, then confirm password, as read from the
					// three fields.
					result = MobiSecurityWebServices.callChangePassword(
							current_password_et.getText().toString(),
							password_et.getText().toString(),
							repassword_et.getText().toString(), ctx);
					strReturn = result;
					// An empty reply skips parsing and leaves serverMessage_String unchanged.
					// Example: [{"Message":"Your password is changed successfully"}] sets it to
					// that sentence.
					if (!result.equals("")) {
						JSONArray jsonarray = new JSONArray(result);

						JSONObject jsonobject = jsonarray.getJSONObject(0);
						String massageStatus = jsonobject.getString("Message");
						serverMessage_String = massageStatus;
					}
			} catch (Exception e) {

				// A reply that is not a JSON array, is empty as an array, or lacks "Message" lands
				// here; the returned "Exception" is not read by onPostExecute, so the dialog shows
				// the earlier message.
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
					// Only an exact match of the success sentence, ignoring case, saves the
					// password; any other reply leaves the file untouched.
					if (serverMessage_String
							.equalsIgnoreCase("Your password is changed successfully")) {
						// Reads password_et at this moment, so this writes the text the field
						// holds when the reply arrives.
						CommonMethods.FileWrite(CommonEnviornment.password_File, password_et.getText().toString());
					}
					
					CommonMethods dialog = new CommonMethods();
					// The server message is shown whatever it says, including after a successful
					// save.
					dialog.showAlertWithOkNonStatic(
							ChangePasswordActivity.this, getResources()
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
			ChangePasswordActivity.this.setResult(RESULT_CANCELED);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			ChangePasswordActivity.this.finish();
			result = true;
			break;

		default:
			break;
		}
		return result;
	}
}
