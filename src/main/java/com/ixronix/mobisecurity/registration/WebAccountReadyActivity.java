/*
 * Shows the user's web account login details once registration is done. onCreate sets the layout,
 * keeps the keyboard hidden, turns off the action bar's home navigation, then calls init to bind
 * the views and fill them from saved data, and setFonts to apply CommonMethods.setYiggivoo to each
 * text view and the finish button. The password field shows the value stored under MOBILE_NO_TAG
 * in default shared preferences, and the user-id field shows the text read from
 * CommonEnviornment.password_File. Back does nothing, and the finish button opens
 * DashboardOptionsActivityNew and closes this screen.
 */
package com.ixronix.mobisecurity.registration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixronix.mobisecurity.DashboardOptionsActivityNew;
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.utils.MobiSecurityError;

/**
 * The activity is its own click listener, so init can register it on the finish button and onClick
 * can dispatch by view id.
 */
public class WebAccountReadyActivity extends SherlockActivity implements View.OnClickListener{
	Context ctx;
	TextView link_txt;
	TextView userid_value_txt;
	TextView password_value_txt;
	TextView userid_lable_txt;
	TextView password_lable_txt;
	TextView logincreditial_text;
	TextView acc_ready_title_textView;
	Button finish_Button;
	
	
	/**
	 * Suppresses the deprecation warning for Resources.getDrawable(int), which is used for the
	 * action bar background.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is printed and swallowed, so the screen may stay partly
		// filled in rather than crash.
		try {
			ctx=this;
			
			setContentView(R.layout.account_ready_screen);
			
			
			getWindow().setSoftInputMode(
				      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	        getSupportActionBar().setHomeButtonEnabled(false);

			
			
			getSupportActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.titlebarbaground));
			// init must run before setFonts, because setFonts reads the view fields that init
			// assigns and they are still null before that.
			init();
			setFonts();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setFonts()
			{
		try {

			CommonMethods.setYiggivoo(WebAccountReadyActivity.this, link_txt);
			CommonMethods.setYiggivoo(WebAccountReadyActivity.this, acc_ready_title_textView);
			CommonMethods.setYiggivoo(WebAccountReadyActivity.this, userid_value_txt);
			CommonMethods.setYiggivoo(WebAccountReadyActivity.this, password_value_txt);
			CommonMethods.setYiggivoo(WebAccountReadyActivity.this, userid_lable_txt);
			CommonMethods.setYiggivoo(WebAccountReadyActivity.this, password_lable_txt);
			CommonMethods.setYiggivoo(WebAccountReadyActivity.this, logincreditial_text);
			CommonMethods.setYiggivoo(WebAccountReadyActivity.this, finish_Button);
				
		} catch (Exception e) {
			MobiSecurityError.log("BuisnessDetailsActivity",
					"setFonts", e.toString());
		}
	}
	
	
	private void init() {
		try {
			link_txt=(TextView) findViewById(R.id.link_txt);
			acc_ready_title_textView=(TextView) findViewById(R.id.acc_ready_title_textView);
			userid_value_txt=(TextView) findViewById(R.id.userid_value_txt);
			password_value_txt=(TextView) findViewById(R.id.password_value_txt);
			userid_lable_txt=(TextView) findViewById(R.id.userid_lable_txt);
			password_lable_txt=(TextView) findViewById(R.id.password_txt);
			logincreditial_text=(TextView) findViewById(R.id.logincreditial_text);
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(ctx);
			finish_Button=(Button) findViewById(R.id.finish_button1);
			finish_Button.setOnClickListener(this);
			// Numbers stored with a two-digit country prefix are shown without it
			if (sharedPrefs.getString(CommonEnviornment.MOBILE_NO_TAG, "").length() == 10) 
			{
				password_value_txt.setText(sharedPrefs.getString(CommonEnviornment.MOBILE_NO_TAG, ""));
			}
			else
			{
				// substring(2) drops the first two characters, so a stored 12-character value
				// ab0123456789 shows as 0123456789. An empty or one-character value makes
				// substring throw, and the catch below then leaves the user-id field unset.
				password_value_txt.setText(sharedPrefs.getString(
					CommonEnviornment.MOBILE_NO_TAG, "").substring(2));
			}
			 
			// The user-id field shows the whole contents of the file named by
			// CommonEnviornment.password_File, as returned by CommonMethods.readFile.
			userid_value_txt.setText(CommonMethods.readFile(CommonEnviornment.password_File.toString()));
		
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish_button1:
			try {
				// The dashboard is started, then this activity finishes so it does not stay on the
				// back stack, and the slide animation is applied after finish.
				Intent intent_add_rec = new Intent();
				intent_add_rec.setClass(WebAccountReadyActivity.this,
						DashboardOptionsActivityNew.class);
				startActivity(intent_add_rec);
				finish();
				overridePendingTransition(
						R.anim.slide_in_right,
						R.anim.slide_out_left);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * The superclass is not called, so pressing back leaves the user on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Returns false without calling super, so this activity skips Activity's default key handling
	 * and reports each key press as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return false;
	}
	
	/**
	 * Hides the soft keyboard if a view has focus, then opens AddRecipentsActivity and finishes
	 * this screen with the forward slide.
	 */
	private void Validate() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
		try {
			Intent intent_add_rec = new Intent();
			intent_add_rec.setClass(WebAccountReadyActivity.this,
					AddRecipentsActivity.class);
			startActivity(intent_add_rec);
			finish();
			overridePendingTransition(
					R.anim.slide_in_right,
					R.anim.slide_out_left);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
