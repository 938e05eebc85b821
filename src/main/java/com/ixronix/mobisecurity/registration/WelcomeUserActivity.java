/*
 * Greets a returning user and sends them to the next step. onCreate sets the layout, keeps the
 * keyboard hidden and turns off home navigation. It then calls init, which shows the name saved
 * under NAME_TAG in default shared preferences and registers this activity as the Continue
 * button's listener. Pressing Continue calls Validate. Validate checks the recipient strings held
 * statically in SplashScreenActivity and starts either AddRecipentsActivity or
 * AuthenticationActivity, finishing this screen in both cases.
 */
package com.ixronix.mobisecurity.registration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixronix.mobisecurity.AuthenticationActivity;
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.SplashScreenActivity;
import com.ixronix.mobisecurity.common.CommonEnviornment;

public class WelcomeUserActivity extends SherlockActivity implements View.OnClickListener{
	Context ctx;
	TextView user_nm_TextView;
	Button Continue_Button;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ctx=this;
			setContentView(R.layout.welcome_back_screen);
			
			getWindow().setSoftInputMode(
				      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	        getSupportActionBar().setHomeButtonEnabled(false);

			getSupportActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.titlebarbaground));
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void init() {
		try {
			user_nm_TextView=(TextView) findViewById(R.id.user_nm_textView);
			Continue_Button=(Button) findViewById(R.id.continu);
			Continue_Button.setOnClickListener(this);
			
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(ctx);
			// The empty default means a missing name shows a blank label instead of failing.
			user_nm_TextView.setText(sharedPrefs.getString(
					CommonEnviornment.NAME_TAG, ""));
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.continu:
			try {
				// Exceptions from navigation are caught here, so a failure keeps the user on the
				// welcome screen.
				Validate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

	}

	private void Validate() {
		// getCurrentFocus is null when no view has focus, so the keyboard is hidden only when
		// there is a window token to pass.
		if (getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);

		}
		// Without usable recipients the user is sent to add them first
		if (SplashScreenActivity.Recp1_String.equals("")
				|| (SplashScreenActivity.Recp1_String.equals("NA") 
				&& SplashScreenActivity.Recp2_String.equals(""))
				|| SplashScreenActivity.Recp2_String.equals("NA")) {
			// Some cases that come here: Recp1 "" whatever Recp2 holds; Recp1 "NA" with Recp2 "";
			// and Recp2 "NA" whatever Recp1 holds. If either static string is null, equals throws
			// and the catch in onClick prints it.
			try {
				Intent intent_add_rec = new Intent();
				intent_add_rec.setClass(WelcomeUserActivity.this,
						AddRecipentsActivity.class);
				startActivity(intent_add_rec);
				finish();
				finish();
				overridePendingTransition(
						R.anim.slide_in_right,
						R.anim.slide_out_left);
			} catch (Exception e) {
				e.printStackTrace();
			}
			} else {
				// Every other combination lands here, for example Recp1 "NA" with Recp2 holding a
				// number, or both recipients set.
				try {
					Intent intent_add_rec = new Intent();
					intent_add_rec.setClass(WelcomeUserActivity.this,
							AuthenticationActivity.class);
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

	/**
	 * Back keeps Activity's default behaviour and leaves this screen.
	 */
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	}

}
