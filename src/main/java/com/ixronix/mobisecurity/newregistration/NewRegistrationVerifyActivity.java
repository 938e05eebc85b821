/*
 * Shows the registration details typed on the previous screen as read-only fields and, on submit,
 * sends them to the registration web service in a background task. The task parses a JSON array
 * reply: its first entry gives the message, user type and licence type, and for "WI" licences a
 * later entry's range and insurance values go to preferences. On completion, a "Valid" message
 * stores the mobile number, the name, the first entry from CommonMethods.callIMEI and the
 * password. The licence type then either opens a congratulations screen, finishing this screen and
 * the entry screen, or shows the server message in an alert. NewRegistrationActivity's static
 * fields and cntxofParent must be set before this activity starts.
 */
package com.ixronix.mobisecurity.newregistration;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.utils.MobiSecurityError;
import com.ixronix.mobisecurity.utils.MobiSecurityWebServices;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewRegistrationVerifyActivity extends SherlockActivity implements View.OnClickListener

{
	Button submit_Button;
	Button cancel_Button;
	EditText name_et, mobile_et, cardno_et, pinno_et, password_et, repassword_et, email_et;
	String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
	/**
	 * Set from the first reply entry in doInBackground and read in onPostExecute. The empty
	 * defaults match none of "Valid", "WOI", "WI" or "FAILED", so an empty or failed reply falls
	 * through to the last alert branch.
	 */
	String serverMessage_String = "";
	String Usertype_String = "";
	String LicenseType_String = "";
	Context ctx;
	/**
	 * The entry screen. It is finished after a successful registration so that Back does not
	 * return to it.
	 */
	Activity parentActivity;
	private ProgressDialog authProgressDialog;
	static AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// Any exception in this block is only printed, so a failure before setContentView
			// leaves the activity without its layout.
			parentActivity = (Activity) NewRegistrationActivity.cntxofParent;
			ctx = this;
			setContentView(R.layout.new_registration_user_inputs_verify_screen);
			// The keyboard stays hidden because every field on this screen is disabled.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(false);
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebarbaground));
			init();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void init()
	{
		try
		{
			name_et = (EditText) findViewById(R.id.full_nm_et);
			// Copies from the previous screen's static EditText fields. If one of them is null,
			// the exception is caught and every later field and both button listeners stay unset.
			name_et.setText(NewRegistrationActivity.name_et.getText().toString());
			// Disabled fields ensure the request sends exactly the values entered earlier.
			name_et.setEnabled(false);

			mobile_et = (EditText) findViewById(R.id.mobile_no_et);
			mobile_et.setText(NewRegistrationActivity.mobile_et.getText().toString());
			mobile_et.setEnabled(false);

			cardno_et = (EditText) findViewById(R.id.card_no_et);
			cardno_et.setText(NewRegistrationActivity.cardno_et.getText().toString());
			cardno_et.setEnabled(false);

			pinno_et = (EditText) findViewById(R.id.pin_no_et);
			pinno_et.setText(NewRegistrationActivity.pinno_et.getText().toString());
			pinno_et.setEnabled(false);

			password_et = (EditText) findViewById(R.id.password_et);
			password_et.setText(NewRegistrationActivity.password_et.getText().toString());
			password_et.setEnabled(false);

			repassword_et = (EditText) findViewById(R.id.repassword_et);
			repassword_et.setText(NewRegistrationActivity.repassword_et.getText().toString());
			repassword_et.setEnabled(false);

			email_et = (EditText) findViewById(R.id.email_et);
			email_et.setText(NewRegistrationActivity.email_et.getText().toString());
			email_et.setEnabled(false);

			// The listeners are attached only after all fields are filled, so an earlier failure
			// leaves the buttons inactive.
			submit_Button = (Button) findViewById(R.id.submit_btn);
			submit_Button.setOnClickListener(this);

			cancel_Button = (Button) findViewById(R.id.cancel_btn);
			cancel_Button.setOnClickListener(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.submit_btn:
			try
			{
				Validate();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			break;
		// Cancel returns to the entry screen with the slide-back animation and sets no result.
		case R.id.cancel_btn:
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			finish();
			break;
		default:
			break;
		}
	}

	private void Validate()
	{
		// getCurrentFocus is null when no view has focus, and then there is no keyboard to hide.
		if (getCurrentFocus() != null)
		{
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		try{
			// The request is started only when online. Otherwise the user gets a no-network alert
			// and nothing is sent.
			if (CommonMethods.isOnline(this)){
				new NewRegistrationRequestTask().execute();	
			}
			else{
				CommonMethods.showAlertWithOk(this, getResources().getString(R.string.app_name), getResources().getString(R.string.EMESG_noNetwork));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the Home item is handled; any other item returns false without calling super.
		boolean result = false;
		switch (item.getItemId())
		{
		case android.R.id.home:
			setResult(RESULT_CANCELED);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			finish();
			result = true;
			break;
		}
		return result;
	}

	/**
	 * The outcome reaches onPostExecute through the activity's status fields, not through the
	 * returned string.
	 */
	private class NewRegistrationRequestTask extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute() 
		{
			// Shown on the UI thread before the request starts and dismissed first thing in
			// onPostExecute.
			authProgressDialog = ProgressDialog.show(NewRegistrationVerifyActivity.this, null, "Please Wait...");
		}
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				// Sends all seven field values, including both password fields, with the
				// new-registration type.
				String result = MobiSecurityWebServices.callNewRegistrations(CommonEnviornment.RegistrationType_New, name_et.getText().toString(), mobile_et.getText().toString(), cardno_et.getText().toString(), pinno_et.getText().toString(), password_et.getText().toString(), repassword_et.getText().toString(), email_et.getText().toString(),ctx);
				// An empty reply skips parsing and leaves the status fields unchanged.
				if (!result.equals(""))
				{
					JSONArray jarray = new JSONArray(result);
					JSONObject jsonObject;
					for (int i = 0; i < jarray.length(); i++)
					{
						jsonObject = jarray.getJSONObject(i);
						// Only entry 0 carries status. A missing key makes getString throw, which
						// is caught below, so "Exception" is returned with the fields possibly
						// only partly set.
						if (i == 0)
						{
							serverMessage_String = jsonObject.getString("Message");
							Usertype_String = jsonObject.getString("Usertype");
							LicenseType_String = jsonObject.getString("LicenseType");
						}
						else if (i > 0)
						{		
							// The insurance values arrive in the fourth entry for "WI" licences
							if(LicenseType_String.equalsIgnoreCase("WI") && i==3){
								// Example: with a four-entry reply and licence type "WI", entries
								// 1 and 2 are skipped and entry 3 is read here.
								String FromVal_String=jsonObject.getString("FromVal"); 
								String ToVal_String=jsonObject.getString("ToVal"); 
								String InsrVal_String=jsonObject.getString("InsrVal");
								// A failed save is only printed, and the loop goes on with the
								// remaining entries.
								try
								{
									CommonMethods.savePreferences(ctx, "InsuValFrom", FromVal_String);
									CommonMethods.savePreferences(ctx, "InsuValTo", ToVal_String);
									CommonMethods.savePreferences(ctx, "InsrVal", InsrVal_String);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					}
				}
				return result;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Logs fixed strings only, not the caught exception.
				MobiSecurityError.log("ActivityName", "AppFeatureMenuActivity", "initializeActivityControls");
				try
				{
					return "Exception";
				}
				catch (Exception e1)
				{
					e = e1;
				}
				return null;
			}
		}

		@Override
		protected void onPostExecute(String resultfinal)
		{
			// Decisions below use the status fields; resultfinal is not consulted.
			authProgressDialog.dismiss();
			ArrayList<String> arrayListNo;
			// This check is independent of the licence-type branches below, so the data is saved
			// before any screen change.
			if (serverMessage_String.equalsIgnoreCase("Valid"))
			{
				try
				{	
					// get(0) throws on an empty list. The catch then skips both file writes, while
					// the mobile number and name saves that follow are skipped as well.
					arrayListNo = CommonMethods.callIMEI(ctx);
					CommonMethods.savePreferences(ctx, CommonEnviornment.MOBILE_NO_TAG, mobile_et.getText().toString());	
					CommonMethods.savePreferences(ctx, CommonEnviornment.NAME_TAG, name_et.getText().toString());
					// password_File is one of the two files whose existence the receivers check
					// before starting any protection service.
					CommonMethods.FileWrite(CommonEnviornment.reg_imsi_File, arrayListNo.get(0));
					CommonMethods.FileWrite(CommonEnviornment.password_File, password_et.getText().toString());		
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// "WOI" sets the WOI preference and opens the without-insurance congratulations
			// screen.
			if (LicenseType_String.equalsIgnoreCase("WOI"))
			{
				try
				{
					finish();		
					CommonMethods.savePreferences(ctx, "WOI", "true");
					Intent intent = new Intent();
					intent.setClass(NewRegistrationVerifyActivity.this, CongratsRegistrationWOCompleted.class);
					// CLEAR_TOP removes any instance of the target already on the back stack above
					// it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					// Finishing the entry screen as well leaves only the congratulations screen.
					parentActivity.finish();
					finish();
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (LicenseType_String.equalsIgnoreCase("WI"))
			{				
				try
				{
					CommonMethods.savePreferences(ctx, "WI", "true");
					Intent intent = new Intent();
					intent.setClass(NewRegistrationVerifyActivity.this, CongratsRegistrationCompleted.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					parentActivity.finish();
					finish();	
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (LicenseType_String.equalsIgnoreCase("FAILED"))
			{				
				// onPostExecute runs on the main thread, so this Handler posts to the main looper
				// and the dialog appears after onPostExecute returns.
				new Handler().post(new Runnable() {
					public void run() {
						CommonMethods dialog = new CommonMethods();
						dialog.showAlertWithOkNonStatic(NewRegistrationVerifyActivity.this, getResources().getString(R.string.app_name), serverMessage_String);       
					}
				});

			}
			else
			{				
				new Handler().post(new Runnable() {
					public void run() {
						CommonMethods dialog = new CommonMethods();
						dialog.showAlertWithOkNonStatic(NewRegistrationVerifyActivity.this, getResources().getString(R.string.app_name), serverMessage_String);       
					}
				});				
			}
		}
	}
}
