/*
 * Screen where the user enters a nominee name and picks a relationship, then sends both to a web
 * service. onCreate builds the layout and action bar and calls init, which wires the spinner and
 * buttons; the spinner listener keeps the chosen label in a field that Validate and the request
 * task read. Submit runs Validate, which shows an alert for missing input or else starts
 * NomineeDetailsRequestTask. That task calls the service off the UI thread, stores the reply's
 * "Message" in a shared field, and onPostExecute shows an alert based on it. Cancel, Back and the
 * home button each close the screen with a slide animation.
 */
package com.ixronix.mobisecurity.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.utils.MobiSecurityWebServices;

import org.json.JSONArray;
import org.json.JSONObject;

public class NomineeChangeActivity extends SherlockActivity implements View.OnClickListener {
	Context ctx;
	EditText nominee_name_EditText;
	Spinner relationship_Spinner;
	Button Submit_Button,Cancel_Button;
	/**
	 * Label last chosen in the relationship spinner; written only by the spinner listener and read
	 * by Validate and the request task.
	 */
	String  Select_relationship_Spinner_String;
	private ProgressDialog authProgressDialog;
	/**
	 * Written in doInBackground and read in onPostExecute; an empty or failed reply leaves its
	 * earlier value in place, and onPostExecute decides from that value.
	 */
	String Message_String="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			
			ctx = this;
			setContentView(R.layout.nominee_insurance_screen);
			// Keeps the keyboard closed when the screen opens so the form is visible first.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebarbaground));
			init();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void init() {
		try {
			
			nominee_name_EditText=(EditText) findViewById(R.id.nominee_name_et);
			
			relationship_Spinner=(Spinner) findViewById(R.id.relationship_spinner);
			String[] relationship = getResources().getStringArray(R.array.select_relationship_items_array);
			
			// Adapter subclass that sets the shown item's text size to 16 and centers each
			// dropdown row; both casts depend on the row layouts having a TextView as their root
			// view.
			ArrayAdapter<String> adptSpinPriority = new ArrayAdapter<String>(this,R.layout.spinner_list_item,
					relationship) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					((TextView) v).setTextSize(16);
					return v;
				}
				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);
					((TextView) v).setGravity(Gravity.CENTER);

					return v;
				}
			};
			adptSpinPriority.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			relationship_Spinner.setAdapter(adptSpinPriority);
			
			relationship_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// With no focused view there is no window token to close the keyboard from, so
					// the call is skipped.
					if (NomineeChangeActivity.this.getCurrentFocus() != null) {
						InputMethodManager inputMethodManager = (InputMethodManager) NomineeChangeActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(NomineeChangeActivity.this.getCurrentFocus()
								.getWindowToken(), 0);
					}

					// Keeps the label text rather than the position; Validate treats the text
					// "Relationship" as the placeholder entry.
					Select_relationship_Spinner_String = relationship_Spinner.getSelectedItem().toString();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});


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
				// After finishing, control falls through into default, which only breaks.
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);	
				finish();
		default:
			break;}
	}
	private void Validate() {
		if (NomineeChangeActivity.this.getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) NomineeChangeActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(NomineeChangeActivity.this.getCurrentFocus()
					.getWindowToken(), 0);
		}
	
		// An empty name, or an empty or "Relationship" placeholder choice, shows one generic alert
		// and sends nothing.
		if(nominee_name_EditText.getText().toString().equals("") || Select_relationship_Spinner_String.equals("") || Select_relationship_Spinner_String.equals("Relationship")){
			CommonMethods.showAlertWithOk(NomineeChangeActivity.this, getResources().getString(R.string.app_name), "Please enter all details");
		}
		else if (nominee_name_EditText.getText().toString().equals("")) 
		{
			CommonMethods.showAlertWithOk(NomineeChangeActivity.this, getResources().getString(R.string.app_name),
					"Please enter nominee name");
		}
		else if(Select_relationship_Spinner_String.equals("Relationship") || Select_relationship_Spinner_String.equals(""))
		{
			CommonMethods.showAlertWithOk(NomineeChangeActivity.this, getResources().getString(R.string.app_name),
					"Please enter relationship");
		}
		else{
			// Both fields are filled, so the request runs on a background task while the progress
			// dialog blocks the screen.
			try {
			new NomineeDetailsRequestTask().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);	
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case android.R.id.home:
		                // Tells the calling activity that nothing was changed.
		                setResult(RESULT_CANCELED);
		                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);	
		                finish();
		            return true;
		           	
		}return false;
	}

	/**
	 * Sends the nominee details and stores the service's reply message; it is started from
	 * Validate and uses the activity's fields directly.
	 */
	private class NomineeDetailsRequestTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground; the dialog is dismissed in
			// onPostExecute.
			authProgressDialog = ProgressDialog.show(NomineeChangeActivity.this, null, "Please Wait...");
		}

		String result="";
			@Override
			protected String doInBackground(String... urls) {
			
				try {
					// Sends the name and relationship label, with empty strings for the two
					// remaining arguments.
					result = MobiSecurityWebServices.callNomineeInsurance(nominee_name_EditText.getText().toString(), Select_relationship_Spinner_String, "", "", ctx);
					// The reply is parsed as a JSON array whose first object holds "Message". A
					// parse error or a missing key goes to the catch and sets result to
					// "Exception", but onPostExecute reads only Message_String.
					if (!result.equals("")) {
						JSONArray json = new JSONArray(result);
					
						JSONObject json_data = json.getJSONObject(0);
						Message_String = json_data.getString("Message");
							
							
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = "Exception";
				}
				return result;
			}

			@Override
			protected void onPostExecute(String resultfinal) {
				authProgressDialog.dismiss();
				// "Valid" in any letter case counts as success; any other value is shown to the
				// user as the alert text.
				if(Message_String.equalsIgnoreCase("Valid")){
			
					 // The Handler is created on the UI thread here, so the alert is posted to run
					 // after this callback returns.
					 Handler handler = new Handler();
					  handler.post(new Runnable() {
					   public void run() {
					    
					  
					    CommonMethods dialog = new CommonMethods();
					    dialog.showAlertWithOkNonStatic(NomineeChangeActivity.this, getResources().getString(R.string.app_name),
								"Nominee change sucessfully");
					    
					   }
					  });
				
				}
				else
				{
					 Handler handler = new Handler();
					  handler.post(new Runnable() {
					   public void run() {
					    
					  
					    CommonMethods dialog = new CommonMethods();
					    dialog.showAlertWithOkNonStatic(NomineeChangeActivity.this, getResources().getString(R.string.app_name),
					    		Message_String);
					    
					   }});
				
				}
				
			}
	}
}
