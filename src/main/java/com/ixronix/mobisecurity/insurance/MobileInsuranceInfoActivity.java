/*
 * Shows the stored insurance record on a table screen. onCreate loads the layout and styles the
 * action bar. findViews then binds every row and text view and fills the value views from the
 * first object of a JSON array read from the insurance data file; the holder name comes from
 * default shared preferences instead. Setup errors are printed and leave the screen partly filled
 * rather than closing it. Both the back key and the action bar home arrow close the screen with a
 * slide-right animation.
 */
package com.ixronix.mobisecurity.insurance;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileInsuranceInfoActivity extends SherlockActivity {
 
	private	TextView 	mobileInsuranceLableTextView;
	private	TextView 	activateddateLableTextView;
	private	TextView 	activateddateValueTextView;
	private	TableRow 	handsetMasterpolicyTableRow;
	private	TextView 	handsetMasterpolicyLableTextView;
	private	TextView 	handsetMasterpolicyValueTextView;
	private	TableRow 	insurancePolicynoTableRow;
	private	TextView 	insurancePolicynoLableTextView;
	private	TextView 	insurancePolicyvalueTextView;
	private	TableRow 	expireDateTableRow;
	private	TextView 	expireDateLableTextView;
	private	TextView 	expireDateValueTextView;
	private	TableRow 	insuranceHolderNameTableRow;
	private	TextView 	insuranceHolderNameLableTextView;
	private	TextView 	insuranceHolderNameValueTextView;
	private	TableRow 	insuresTableRow;
	private	TextView 	insuresLableTextView;
	private	TextView 	insuresValueTextView;
	private	TableRow 	invoiceNoTableRow;
	private	TextView 	invoiceNoLableTextView;
	private	TextView 	invoiceNoValueTextView;
	private	TableRow 	invoiceDateTableRow;
	private	TextView 	invoiceDateLableTextview;
	private	TextView 	invoiceDateValueTextview;		
	private	TableRow 	invoiceValueTableRow;
	private	TextView 	invoiceValueLableTextView;
	private	TextView 	invoiceValueTextView;
	private	TableRow 	makeTableRow;
	private	TextView 	makeLableTextView;
	private	TextView 	makeValueTextView;
	/**
	 * Set to this activity in onCreate and later used for the shared-preferences lookup in
	 * findViews.
	 */
	Context ctx;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Any exception here, such as a failed view lookup or cast, is printed and the activity
		// stays open with whatever was bound so far.
		try{
			
			ctx = this;
			setContentView(R.layout.mobile_insurance_screen);
			
			// Keeps the soft keyboard closed when the screen opens, since the screen only displays
			// text views.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// Shows the up arrow and makes the home icon clickable; a press reaches
			// onOptionsItemSelected as android.R.id.home.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebarbaground));
			
			// Must run after setContentView, because findViewById only searches the inflated
			// layout; it also loads the record, so values appear as soon as the screen is created.
			findViews();
			parseJSON();
	
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	private void parseJSON() {
	}


	/**
	 * Looks up each label and value view first, then loads the record; every lookup comes before
	 * the try so the setText calls below have their targets bound.
	 */
	private void findViews() {
		
		mobileInsuranceLableTextView = (TextView)findViewById(R.id.mobile_insurance_lable_textView);
		
		activateddateLableTextView = (TextView)findViewById(R.id.activateddate_lable_textView);
		activateddateValueTextView = (TextView)findViewById(R.id.activateddate_value_textView);
		
		handsetMasterpolicyTableRow = (TableRow)findViewById(R.id.handset_masterpolicy_tableRow);
		handsetMasterpolicyLableTextView = (TextView)findViewById(R.id.handset_masterpolicy_lable_textView);
		handsetMasterpolicyValueTextView = (TextView)findViewById(R.id.handset_masterpolicy_value_textView);
		
		insurancePolicynoTableRow = (TableRow)findViewById(R.id.insurance_policyno_tableRow);
		insurancePolicynoLableTextView = (TextView)findViewById(R.id.insurance_policyno_lable_textView);
		insurancePolicyvalueTextView = (TextView)findViewById(R.id.insurance_policyvalue_textView);
		
		
		expireDateTableRow = (TableRow)findViewById(R.id.expire_date_tableRow);
		expireDateLableTextView = (TextView)findViewById(R.id.expire_date_lable_textView);
		expireDateValueTextView = (TextView)findViewById(R.id.expire_date_value_textView);
		
		
		insuranceHolderNameTableRow = (TableRow)findViewById(R.id.insurance_holder_name_tableRow);
		insuranceHolderNameLableTextView = (TextView)findViewById(R.id.insurance_holder_name_lable_textView);
		insuranceHolderNameValueTextView = (TextView)findViewById(R.id.insurance_holder_name_value_textView);
		
		insuresTableRow = (TableRow)findViewById(R.id.insures_tableRow);
		insuresLableTextView = (TextView)findViewById(R.id.insures_lable_textView);
		insuresValueTextView = (TextView)findViewById(R.id.insures_value_textView);
		
		invoiceNoTableRow = (TableRow)findViewById(R.id.invoice_no_tableRow);
		invoiceNoLableTextView = (TextView)findViewById(R.id.invoice_no_lable_textView);
		invoiceNoValueTextView = (TextView)findViewById(R.id.invoice_no_value_textView);
		
		invoiceDateTableRow = (TableRow)findViewById(R.id.invoice_date_tableRow);
		invoiceDateLableTextview = (TextView)findViewById(R.id.invoice_date_lable_textview);
		invoiceDateValueTextview = (TextView)findViewById(R.id.invoice_date_value_textview);
		
		invoiceValueTableRow = (TableRow)findViewById(R.id.invoice_value_tableRow);
		invoiceValueLableTextView = (TextView)findViewById(R.id.invoice_value_lable_textView);
		invoiceValueTextView = (TextView)findViewById(R.id.invoice_value_textView);
		
		makeTableRow = (TableRow)findViewById(R.id.make_tableRow);
		makeLableTextView = (TextView)findViewById(R.id.make_lable_textView);
		makeValueTextView = (TextView)findViewById(R.id.make_value_textView);
		
		
		
		JSONArray jsonArray;
		try {
			
			// The file text must parse as a JSON array; otherwise the JSONException is caught
			// below and every value view keeps its layout text.
			jsonArray = new JSONArray(CommonMethods.readFile(CommonEnviornment.insurancedata_File.toString()));

			// Only the first element is read; an empty array throws JSONException here.
			JSONObject activation_JSONObject = jsonArray.getJSONObject(0);
			
			// getString throws JSONException for a missing key, so views are filled in order up to
			// the first absent field and later views keep their layout text.
			String Policyno_String = activation_JSONObject.getString("Policyno");
			handsetMasterpolicyValueTextView.setText(Policyno_String);
			
			String MobiUserId_String = activation_JSONObject.getString("MobiUserId");
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			// The holder name comes from preferences, not the JSON; if NAME_TAG was never saved,
			// the view shows an empty string.
			insuranceHolderNameValueTextView.setText(pref.getString(CommonEnviornment.NAME_TAG, ""));
			
			String ActivationDate_String = activation_JSONObject.getString("ActivationDate");
			activateddateValueTextView.setText(ActivationDate_String);
			
			String ExpiryDate_String = activation_JSONObject.getString("ExpiryDate");
			expireDateValueTextView.setText(ExpiryDate_String);
			
			String StoreName_String = activation_JSONObject.getString("StoreName");
			
			
			String SotreAreaName_String = activation_JSONObject.getString("SotreAreaName");
			
			
			String UserAddress_String = activation_JSONObject.getString("UserAddress");
			
			
			String UserPinCode_String = activation_JSONObject.getString("UserPinCode");
					
			
			String MobileInvoiceNo_String = activation_JSONObject.getString("MobileInvoiceNo");
			invoiceNoValueTextView.setText(MobileInvoiceNo_String);
			
			String MobileInvoiceDate_String = activation_JSONObject.getString("MobileInvoiceDate");
			invoiceDateValueTextview.setText(MobileInvoiceDate_String);
			
			String MobileInvoiceValue_String = activation_JSONObject.getString("MobileInvoiceValue");
			invoiceValueTextView.setText(MobileInvoiceValue_String);
			
			String MobileMake_String = activation_JSONObject.getString("MobileMake");
			makeValueTextView.setText(MobileMake_String);
			
			String MobileModel_String = activation_JSONObject.getString("MobileModel");
			
			// MobiPoliceNo goes to the insurance policy view, whereas Policyno above goes to the
			// handset master policy view.
			String MobiPoliceNo_String = activation_JSONObject.getString("MobiPoliceNo");
			insurancePolicyvalueTextView.setText(MobiPoliceNo_String);
			 
			 

			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		
		

	}
		
	/**
	 * Closes the screen and plays the slide-in-left/slide-out-right pair, matching the up-arrow
	 * exit in onOptionsItemSelected.
	 */
	public void onBackPressed() {
		
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return super.onCreateOptionsMenu(menu);
	
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True reports the item as consumed; any other item id returns false so the framework can
		// pass it on.
		boolean returnVal = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Result code 0 equals Activity.RESULT_CANCELED, so a caller waiting for a result sees
			// a cancel.
			setResult(0);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			finish();
			break;
		default:
			returnVal = false;
			break;
		}
		return returnVal;
	}

}
