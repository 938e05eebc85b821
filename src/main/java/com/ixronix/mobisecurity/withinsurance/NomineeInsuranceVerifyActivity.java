/*
 * Confirmation screen for nominee insurance details. It shows, read-only, the nominee name,
 * relationship and birth dates that NomineeInsuranceActivity holds in static fields, so the user
 * can only submit or cancel. On submit, an AsyncTask sends these values to
 * MobiSecurityWebServices.callNomineeInsurance off the UI thread and keeps the server's "Message"
 * in a shared field. Back on the UI thread, "Valid" writes a completion marker file, opens the
 * congratulations screen and closes both this screen and the entry screen. Any other message is
 * shown in an alert. NomineeInsuranceActivity must have filled its static fields and cntxofParent
 * before this screen starts.
 */
package com.ixronix.mobisecurity.withinsurance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.utils.MobiSecurityWebServices;

import org.json.JSONArray;
import org.json.JSONObject;

public class NomineeInsuranceVerifyActivity extends SherlockActivity implements View.OnClickListener
{

	Context ctx;
	/**
	 * Holds the "Message" value of the server reply. doInBackground writes it on a worker thread
	 * and onPostExecute reads it on the UI thread. It starts empty and is overwritten only when a
	 * reply arrives and parses.
	 */
	String Message_String="";
	TextView user_birth_date_EditText, birth_date_EditText, relationship_Spinner;
	Button Submit_Button, Cancel_Button;
	EditText nominee_name_EditText;

	/**
	 * The nominee entry screen, kept so it can be finished after a successful submit.
	 */
	Activity parentActivity;
	int month,year,day;

	private ProgressDialog authProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try {
			ctx = this;
			// If cntxofParent is not an Activity, the ClassCastException is caught here and the
			// rest of the setup, including the layout, is skipped.
			parentActivity = (Activity) NomineeInsuranceActivity.cntxofParent;
			setContentView(R.layout.nominee_insurance_verify_screen);
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(false);
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebarbaground));
			init();

		} catch (Exception e) {
			e.printStackTrace();
		}



	}

	/**
	 * Copies the entry screen's current values into disabled fields. The background task later
	 * reads these copies, not the originals.
	 */
	private void init() {

		try {
			user_birth_date_EditText = (TextView) findViewById(R.id.user_birth_date_et);
			user_birth_date_EditText.setText(NomineeInsuranceActivity.user_birth_date_EditText.getText().toString());
			user_birth_date_EditText.setEnabled(false);
			
			birth_date_EditText = (TextView) findViewById(R.id.nominee_birth_date_et);
			birth_date_EditText.setText(NomineeInsuranceActivity.birth_date_EditText.getText().toString());
			birth_date_EditText.setEnabled(false);
			
			nominee_name_EditText = (EditText) findViewById(R.id.nominee_name_et);
			nominee_name_EditText.setText(NomineeInsuranceActivity.nominee_name_EditText.getText().toString());
			nominee_name_EditText.setEnabled(false);
			

			relationship_Spinner = (EditText) findViewById(R.id.relationship_spinner);
			relationship_Spinner.setText(NomineeInsuranceActivity.Select_relationship_Spinner_String);
			relationship_Spinner.setEnabled(false);
			Submit_Button = (Button) findViewById(R.id.submit_btn);
			Submit_Button.setOnClickListener(this);
			
			Cancel_Button = (Button) findViewById(R.id.cancel_btn);
			Cancel_Button.setOnClickListener(this);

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
				// Cancel returns to the entry screen with a reverse slide and sends nothing.
				overridePendingTransition(R.anim.slide_in_left , R.anim.slide_out_right);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;


		default:
			break;

		}


	}

	/**
	 * Hides the soft keyboard of the focused view, if any, and then starts a new request task.
	 * Each submit click starts its own task.
	 */
	private void Validate() {
		if(getCurrentFocus()!=null) {
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		try {
			new NomineeDetailsRequestTask().execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_CANCELED);
			overridePendingTransition(R.anim.slide_in_left , R.anim.slide_out_right);
			finish();

			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		overridePendingTransition(R.anim.slide_in_left , R.anim.slide_out_right);
		finish();
	}
	
	private class NomineeDetailsRequestTask extends
	AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			authProgressDialog = ProgressDialog.show(NomineeInsuranceVerifyActivity.this, null, "Please Wait...");

		}

		@Override
		protected String doInBackground(String... strings) {
			String result = "";

			try {
				result = MobiSecurityWebServices
						.callNomineeInsurance(nominee_name_EditText
								.getText().toString(),relationship_Spinner
								.getText().toString(),birth_date_EditText
								.getText().toString(),user_birth_date_EditText
								.getText().toString(), ctx);

				// An empty reply leaves Message_String as it was. A parse failure sets result to
				// "Exception", but onPostExecute decides only on Message_String.
				if(!result.equals("")){
					JSONArray mainjsonArry = new JSONArray(result);
					// Only the first element is read, so a reply shaped like [{"Message":"Valid"}]
					// counts as success.
					JSONObject jsonObject = mainjsonArry.getJSONObject(0);
					Message_String = jsonObject.getString("Message");
				}

			} catch (Exception e) {
				result = "Exception";
				e.printStackTrace();
			}

			return result;

		}

		@Override
		protected void onPostExecute(String resultfinal) {
			authProgressDialog.dismiss();
			// The check ignores case, so "VALID" also counts as success.
			if(Message_String.equalsIgnoreCase("Valid")){
				try {
					// Marker file recording that the nominee step finished on the server side.
					CommonMethods.FileWrite(
							CommonEnviornment.nominee_screen_complete_File,
							"nominee info server side completed");
					Intent i = new Intent();
					i.setClass(NomineeInsuranceVerifyActivity.this,
							CongratsMobileInsuranceActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
							| Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					overridePendingTransition(R.anim.slide_in_right , R.anim.slide_out_left);
					// Closing the entry screen as well means back navigation returns to neither
					// form.
					parentActivity.finish();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// Otherwise the server text is shown in an OK alert titled with the app name. If
				// no reply set a message, the alert text is empty.
				new Handler().post(new Runnable() {     
					@Override
					public void run() {
						CommonMethods m = new CommonMethods();
						m.showAlertWithOkNonStatic(NomineeInsuranceVerifyActivity.this, getResources().getString(R.string.app_name), Message_String);
					}
				});
			}
		}
	}
}
