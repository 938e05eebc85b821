package com.ixronix.mobisecurity.registration;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixronix.mobisecurity.R;

/**
 * Optional step after uninstall protection: the toggle opens the location settings, where the
 * user turns GPS on or off. Continue and Skip both lead to WebAccountReadyActivity.
 */
public class GPSEnableDisableActivity extends SherlockActivity implements View.OnClickListener {

	ToggleButton gps_ToggleButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.gps_enable_screen);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(false);
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebarbaground));

			gps_ToggleButton = (ToggleButton) findViewById(R.id.gps_toggleButton);
			gps_ToggleButton.setOnClickListener(this);
			findViewById(R.id.gps_continue_btn).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The toggle shows the GPS state as it is on return from the settings screen.
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			gps_ToggleButton.setChecked(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gps_toggleButton:
			try {
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.gps_continue_btn:
			next();
			break;
		}
	}

	private void next() {
		try {
			Intent in = new Intent();
			in.setClass(GPSEnableDisableActivity.this, WebAccountReadyActivity.class);
			startActivity(in);
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Disable Back press button
	 */
	@Override
	public void onBackPressed() {
		return;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.skip_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.skip_txt_menu) {
			next();
			return true;
		}
		return false;
	}
}
