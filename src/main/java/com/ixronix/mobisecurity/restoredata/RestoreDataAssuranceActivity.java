package com.ixronix.mobisecurity.restoredata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.restore.MusicRestoreActivity;
import com.ixronix.mobisecurity.service.SMSRestoreService;

/**
 * Start screen of a "restore" licence: brings the old phone's data to this one. Music restore and
 * SMS restore read the old phone's IMEI from SplashScreenActivity.Restore_IMEI.
 */
public class RestoreDataAssuranceActivity extends SherlockActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.restore_data_assurance_screen);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(false);
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebarbaground));
			findViewById(R.id.restore_music_btn).setOnClickListener(this);
			findViewById(R.id.restore_sms_btn).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.restore_music_btn:
				startActivity(new Intent(RestoreDataAssuranceActivity.this, MusicRestoreActivity.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case R.id.restore_sms_btn:
				// The service reports its progress in the notification bar.
				startService(new Intent(RestoreDataAssuranceActivity.this, SMSRestoreService.class));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
