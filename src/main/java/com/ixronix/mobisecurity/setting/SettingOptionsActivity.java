package com.ixronix.mobisecurity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixronix.mobisecurity.R;

/**
 * Settings menu: one button per settings screen. Nominee change is hidden for a user without
 * insurance (pref "WOI" is "true").
 */
public class SettingOptionsActivity extends SherlockActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.setting_options_screen);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebarbaground));

			findViewById(R.id.account_details_btn).setOnClickListener(this);
			findViewById(R.id.change_password_btn).setOnClickListener(this);
			findViewById(R.id.change_mobile_btn).setOnClickListener(this);
			findViewById(R.id.change_recipients_btn).setOnClickListener(this);
			findViewById(R.id.nominee_change_btn).setOnClickListener(this);
			if (PreferenceManager.getDefaultSharedPreferences(this).getString("WOI", "").equals("true"))
				findViewById(R.id.nominee_change_btn).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> next = AccountDetailsActivity.class;
		switch (v.getId()) {
		case R.id.change_password_btn:
			next = ChangePasswordActivity.class;
			break;
		case R.id.change_mobile_btn:
			next = ChangeMobileNumberActivity.class;
			break;
		case R.id.change_recipients_btn:
			next = ChangeRecipentsActivity.class;
			break;
		case R.id.nominee_change_btn:
			next = NomineeChangeActivity.class;
			break;
		}
		try {
			startActivity(new Intent(SettingOptionsActivity.this, next));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			return true;
		}
		return false;
	}
}
