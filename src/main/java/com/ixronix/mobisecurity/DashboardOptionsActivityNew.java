/*
 * Builds the home menu and sends each button tap to its screen. onCreate registers this activity
 * as the single click listener for all five buttons. onClick maps the tapped view id to a target
 * activity class and starts it with a right-to-left slide, while Exit just finishes this activity.
 */
package com.ixronix.mobisecurity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixronix.mobisecurity.antivirus.AntivirusActivity;
import com.ixronix.mobisecurity.backuprestore.BackupRestoreDashboadActivity;
import com.ixronix.mobisecurity.insurance.InsuranceDashboardOptionsActivity;
import com.ixronix.mobisecurity.setting.SettingOptionsActivity;

/**
 * Home screen after unlock: one button per part of the app. Insurance is hidden for a user
 * without insurance (pref "WOI" is "true").
 */
public class DashboardOptionsActivityNew extends SherlockActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Everything after the content view is in one try block. A failure part way through leaves
		// later buttons without a listener and the insurance button visible, and the error is only
		// printed.
		try {
			setContentView(R.layout.dashboard_options_screen);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(false);
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebarbaground));

			findViewById(R.id.dash_backup_restore_btn).setOnClickListener(this);
			findViewById(R.id.dash_antivirus_btn).setOnClickListener(this);
			findViewById(R.id.dash_setting_btn).setOnClickListener(this);
			findViewById(R.id.dash_insurance_btn).setOnClickListener(this);
			findViewById(R.id.dash_exit_btn).setOnClickListener(this);
			// Only the exact string "true" hides the button. A missing key reads as "", so the
			// button stays shown. A GONE view keeps its listener but cannot be tapped.
			if (PreferenceManager.getDefaultSharedPreferences(this).getString("WOI", "").equals("true"))
				findViewById(R.id.dash_insurance_btn).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> next = null;
		switch (v.getId()) {
		case R.id.dash_backup_restore_btn:
			next = BackupRestoreDashboadActivity.class;
			break;
		case R.id.dash_antivirus_btn:
			next = AntivirusActivity.class;
			break;
		case R.id.dash_setting_btn:
			next = SettingOptionsActivity.class;
			break;
		case R.id.dash_insurance_btn:
			next = InsuranceDashboardOptionsActivity.class;
			break;
		case R.id.dash_exit_btn:
			// Exit returns before the start step, so no transition runs and the dashboard itself
			// closes.
			finish();
			return;
		}
		try {
			startActivity(new Intent(DashboardOptionsActivityNew.this, next));
			// This call must follow startActivity, because it applies to the launch just made.
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
