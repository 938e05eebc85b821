package com.ixronix.mobisecurity.withinsurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixronix.mobisecurity.R;

/**
 * Completion screen with no way back, as CongratsRegistrationCompleted. Up is hidden, Back is
 * ignored, and Continue is the only exit, leading to NomineeInsuranceActivity.
 */
public class CongratsHealthInsuranceActivity extends SherlockActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.congrats_health_insurance_screen);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(false);
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebarbaground));
			findViewById(R.id.continu).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View view) {
		try {
			Intent intent = new Intent();
			intent.setClass(CongratsHealthInsuranceActivity.this, NomineeInsuranceActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onBackPressed() {
		// Back navigation is disabled on this screen.
	}
}
