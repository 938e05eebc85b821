/*
 * Shows a read-only account screen: after styling the action bar it fills two text views, one from
 * the mobile number saved in default shared preferences and one from the contents of
 * CommonEnviornment.password_File read through CommonMethods.readFile. Nothing is written back,
 * and the screen closes through Back or the action-bar home item, both with a slide-out animation.
 */
package com.ixronix.mobisecurity.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;

public class AccountDetailsActivity extends SherlockActivity{

	Context ctx;
	Button finish_Button;
	private TextView mTitleTextView;

	private View mCustomView;

	private LayoutInflater mInflater;
	TextView userid_value_txt,password_value_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.ctx = this;
			setContentView(R.layout.account_details_screen);
			// Keeps the keyboard closed when the screen opens, since it has no fields to type
			// into.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			
			Drawable d=getResources().getDrawable(R.drawable.titlebarbaground);
			getSupportActionBar().setBackgroundDrawable(d);
			
			// init must run after setContentView because its findViewById calls need the inflated
			// layout; an exception in either is only printed, so the screen may stay open partly
			// filled.
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void init() {
		try {
			userid_value_txt=(TextView) findViewById(R.id.userid_value_txt);
			password_value_txt=(TextView) findViewById(R.id.password_value_txt);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			// A stored value of exactly 10 characters is shown unchanged, and any other length
			// goes to the else branch, e.g. "919876543210" (12 characters) becomes "9876543210"
			// through substring(2).
			if(prefs.getString(CommonEnviornment.MOBILE_NO_TAG, "").length()==10){
				String mobilenumber=prefs.getString(CommonEnviornment.MOBILE_NO_TAG, "");
				password_value_txt.setText(mobilenumber);
			}else{
				// Stored number carries a two-digit prefix; show it without that prefix
				String mobilenumber=prefs.getString(CommonEnviornment.MOBILE_NO_TAG, "");
				String mobilenumber1=mobilenumber.substring(2);
				password_value_txt.setText(mobilenumber1);
			}
			// The file contents go into userid_value_txt; an exception in the number branch above
			// jumps to the catch and skips this line, so the field stays as the layout left it.
			userid_value_txt.setText(CommonMethods.readFile(CommonEnviornment.password_File.toString()));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// The explicit finish and the transition override come after super.onBackPressed so that
		// closing uses the slide-left/slide-right pair.
		super.onBackPressed();
		AccountDetailsActivity.this.finish();
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// Only the home item is handled: it returns RESULT_CANCELED to any caller, and every other
		// item leaves result false.
		case android.R.id.home:
			AccountDetailsActivity.this.setResult(RESULT_CANCELED);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			AccountDetailsActivity.this.finish();
			result = true;
			break;

		default:
			break;
		}
		return result;
	}
}
