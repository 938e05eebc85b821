/*
 * Shows a read-only confirmation screen filled from the static fields of VenderDetailsActivity,
 * then sends those values to the vendor-details web service in a background task when the user
 * submits. onCreate keeps a reference to the parent screen and calls init to copy and lock every
 * field. The submit button starts VenderDetailsRequestTask, whose doInBackground parses the reply
 * into three string fields that onPostExecute reads on the UI thread. A "Valid" message records
 * completion in a file, opens CongratsHealthInsuranceActivity and closes both this screen and the
 * parent; any other message is shown in an alert.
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
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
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

public class VenderDetailsVerifyActivity  extends SherlockActivity implements View.OnClickListener{

	Button cancel_Button;
	Context ctx;
	Activity parentActivity;
	Button submit_Button;
	
	EditText make_et;
	EditText model_et;
	
	TextView invoice_date_et;
	EditText invoice_value_et;
	EditText invoice_no_et;
	
	EditText customer_address_et;
	EditText pincode_et;
	
	EditText store_area_et;
	AutoCompleteTextView storenm_AutoCompleteTextView;
	
	private ProgressDialog authProgressDialog;
	/**
	 * Starts empty, so a blank reply or a parse failure before "Message" is read sends
	 * onPostExecute to the alert branch with an empty text.
	 */
	String Message_String="";
	String Usertype_String="";
	String LicenseType_String ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		try {
			ctx=this;
			// Kept so a valid result can finish the form screen as well as this one; the cast
			// needs cntxofParent to hold an Activity.
			parentActivity=(Activity)VenderDetailsActivity.cntxofParent;
			setContentView(R.layout.vender_details_verify_inputs_screen);
			// The keyboard stays hidden because every input on this screen is disabled.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(false);
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebarbaground));
			init();
	
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void init() {
		try {
			storenm_AutoCompleteTextView=((AutoCompleteTextView)findViewById(R.id.store_nm_et));
			// Each field copies the text of the matching view on the previous screen and is then
			// disabled, so the user can only confirm or cancel, not edit.
			storenm_AutoCompleteTextView.setText(VenderDetailsActivity.storenm_AutoCompleteTextView.getText().toString());
			storenm_AutoCompleteTextView.setEnabled(false);
			
			store_area_et=((EditText)findViewById(R.id.store_area_nm_et));
			store_area_et.setText(VenderDetailsActivity.store_area_et.getText().toString());
			store_area_et.setEnabled(false);
			
			customer_address_et=(EditText)findViewById(R.id.customer_address_et);
			customer_address_et.setText(VenderDetailsActivity.customer_address_et.getText().toString());
			customer_address_et.setEnabled(false);
			customer_address_et.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			
			pincode_et=(EditText) findViewById(R.id.customer_pin_no_et);
			pincode_et.setText(VenderDetailsActivity.pincode_et.getText().toString());
			pincode_et.setEnabled(false);
			
			invoice_no_et=(EditText) findViewById(R.id.invoice_no_et);
			invoice_no_et.setText(VenderDetailsActivity.invoice_no_et.getText().toString());
			invoice_no_et.setEnabled(false);
			
			invoice_date_et=(TextView) findViewById(R.id.invoice_date_et);
			invoice_date_et.setText(VenderDetailsActivity.invoice_date_et.getText().toString());
			invoice_date_et.setEnabled(false);
			
			invoice_value_et=(EditText)findViewById(R.id.invoice_value_et);
			invoice_value_et.setText(VenderDetailsActivity.invoice_value_et.getText().toString());
			invoice_value_et.setEnabled(false);
			
			make_et=(EditText) findViewById(R.id.make_et);
			make_et.setText(VenderDetailsActivity.make_et.getText().toString());
			make_et.setEnabled(false);
			
			model_et=(EditText) findViewById(R.id.model_et);
			model_et.setText(VenderDetailsActivity.model_et.getText().toString());
			model_et.setEnabled(false);
			
			submit_Button=(Button)findViewById(R.id.submit_btn);
			submit_Button.setOnClickListener(this);
			
			cancel_Button=(Button)findViewById(R.id.cancel_btn);
			cancel_Button.setOnClickListener(this);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onBackPressed()
	{
		// Plays the slide-right animation as the screen closes, the same as the cancel button.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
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
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	/**
	 * Performs no checks itself; it only starts the request task, and each click starts a new one.
	 */
	private void Validate() {
		try {			
			new VenderDetailsRequestTask().execute();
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
		// Stays false for anything but the home item, so other items are reported as unhandled.
		boolean canbacked = false;
		switch (item.getItemId()) {

		case android.R.id.home:					
			setResult(RESULT_CANCELED);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			finish();
			canbacked = true;
			break;
		}
		return canbacked;
	}
	
	private class VenderDetailsRequestTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the call starts and dismissed first thing in
			// onPostExecute.
			authProgressDialog = ProgressDialog.show(VenderDetailsVerifyActivity.this, null,"Please Wait...");
		}		

		@Override
		protected String doInBackground(String... aurl) {

			String resultfinal="";

			try {
				// Reads the views from the background thread; their text was fixed in init because
				// the fields are disabled.
				resultfinal = MobiSecurityWebServices.callVenderDetails(
						storenm_AutoCompleteTextView.getText().toString(),
						store_area_et.getText().toString(),
						customer_address_et.getText().toString(),
						pincode_et.getText().toString(),
						invoice_no_et.getText().toString(), 
						invoice_date_et.getText().toString(),
						invoice_value_et.getText().toString(), 
						make_et.getText().toString(), 
						model_et.getText().toString(),
						ctx);

				// An empty reply skips parsing and leaves the three result fields as they were.
				if(!resultfinal.equals(""))
				{								
					JSONArray jsonarray=new JSONArray(resultfinal);
					// Only the first element of the array is used; getString throws if a key is
					// missing, which lands in the catch below.
					JSONObject jsonobject=jsonarray.getJSONObject(0);

					Message_String= jsonobject.getString("Message");
					Usertype_String=jsonobject.getString("Usertype");
					LicenseType_String=jsonobject.getString("LicenseType");
				}

			} catch (Exception e) {
				e.printStackTrace();
				// onPostExecute never looks at this value; its choice rests on Message_String
				// alone.
				resultfinal="Exception";
			}

			return resultfinal;
		}

		@Override
		protected void onPostExecute(String resultfinal) {
			authProgressDialog.dismiss();		

			// The match ignores case, so "VALID" or "valid" also count as success.
			if(Message_String.equalsIgnoreCase("Valid")){
				try 
				{
					// The completion marker is written before any navigation, so it exists even if
					// starting the next screen fails.
					CommonMethods.FileWrite(CommonEnviornment.invoice_details_screen_complete_File,"invoice info server side completed");
					Intent imei_moveIntent=new Intent();
					imei_moveIntent.setClass(VenderDetailsVerifyActivity.this,CongratsHealthInsuranceActivity.class);
					// CLEAR_TOP removes any screens above an existing
					// CongratsHealthInsuranceActivity in the stack; NEW_TASK starts it in a new
					// task if needed.
					imei_moveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);					
					startActivity(imei_moveIntent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					// Closes the form screen too, so going back from the congratulations screen
					// does not return to it.
					parentActivity.finish();
					finish();
					
				} catch (Exception e) {					
					e.printStackTrace();
				}
			}
			else
			{
				// The Handler is created on the UI thread here, so the alert runs there once
				// onPostExecute returns.
				Handler handler = new Handler(); 
				handler.post(new Runnable() { 
					@Override
					public void run() { 
						CommonMethods obj = new CommonMethods();
						obj.showAlertWithOkNonStatic(VenderDetailsVerifyActivity.this, getResources().getString(R.string.app_name), Message_String);
					} 
				});
			}

		}
	}
}
