/*
 * Offers a toggle that asks the user to activate the app as a device administrator, with
 * UninstallReceiver as the admin component. It records the choice under
 * uninstallation_protection_pref_TAG as "true" or "false". Turning the toggle on saves "true" and
 * opens the system activation screen, whose result either advances to GPSEnableDisableActivity or
 * reverts the preference and toggle. Turning it off removes the admin and saves "false". The skip
 * menu item advances to the same next screen without activating.
 */
package com.ixronix.mobisecurity.registration;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.recivers.UninstallReceiver;

public class UninstallationProtectionActivityNew extends SherlockActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{

	Context ctx;
	ToggleButton uninstall_ToggleButton;

	/**
	 * Request code that ties the activation screen's result to onActivityResult.
	 */
	static final int ACTIVATION_REQUEST = 47; // identifies our request id
	ComponentName demoDeviceAdmin;

	private TextView mTitleTextView;
	private LayoutInflater mInflater;
	private View mCustomView;
	DevicePolicyManager devicePolicyManager;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		try
		{

			ctx = this;
			setContentView(R.layout.uninstall_protection_screen);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			// ActionBar Buttons Visibility
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(false);

			// Action bar color
			getSupportActionBar().setBackgroundDrawable(
					this.getResources().getDrawable(
							R.drawable.titlebarbaground));
			init();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void init()
    {
		try
		{
			uninstall_ToggleButton = (ToggleButton) super.
					findViewById(R.id.unistall_toggleButton);
			// The listener is attached before the saved state is restored. Whenever setChecked
			// below changes the toggle's state, onCheckedChanged runs, so restoring "true" saves
			// it again and opens the activation screen.
			uninstall_ToggleButton.setOnCheckedChangeListener(this);
			devicePolicyManager = (DevicePolicyManager) getSystemService
			          (DEVICE_POLICY_SERVICE);
			demoDeviceAdmin = new ComponentName(this, UninstallReceiver.class);
		
			 SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(ctx);
			 // Any value other than "true", including a missing key read as "", leaves the toggle
			 // off.
			 if (settings.getString(CommonEnviornment.uninstallation_protection_pref_TAG,"")
						.equals("true"))
				{
					uninstall_ToggleButton.setChecked(true);
				}
				else
				{
					uninstall_ToggleButton.setChecked(false);
				}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
    {
		switch (v.getId())
		{
		case R.id.unistall_toggleButton:

			try
			{
				Validate();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			break;
		}

	}

	/**
	 * Hides the keyboard, then opens GPSEnableDisableActivity and finishes this screen so it is
	 * removed from the back stack.
	 */
	private void Validate()
    {

		if (getCurrentFocus() != null)
		{
			InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}

		try
		{
			Intent in = new Intent();
			in.setClass(UninstallationProtectionActivityNew.this, GPSEnableDisableActivity.class);
			startActivity(in);
			finish();
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Disable Back press button
	 */
	@Override
	public void onBackPressed()
    {
		return;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		// Returns false without calling super, so Activity's default key handling does not run.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
    {
		getSupportMenuInflater().inflate(R.menu.skip_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {

		boolean diagvar = false;
		switch (item.getItemId())
		{
		case R.id.skip_txt_menu:
			try
			{
				// Result code 0 equals RESULT_CANCELED. Calling finish() before startActivity
				// still works, because finish only schedules the close.
				setResult(0);
				finish();
				Intent in = new Intent();
				in.setClass(UninstallationProtectionActivityNew.this, 
						GPSEnableDisableActivity.class);
				startActivity(in);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			diagvar = true;
			break;

		}
		// True only for the skip item; all other items are reported as unhandled.
		return diagvar;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
		if (isChecked)
		{
			try
			{
				// "true" is saved before the user answers the activation screen; onActivityResult
				// writes "false" back if the request is declined.
				CommonMethods.savePreferences(
						ctx,
						CommonEnviornment.uninstallation_protection_pref_TAG,
						"true");

				Intent intent = new Intent(
						DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
						demoDeviceAdmin);
				intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
						"Your boss told you to do this");
				startActivityForResult(intent, ACTIVATION_REQUEST);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				devicePolicyManager.removeActiveAdmin(demoDeviceAdmin);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			try
			{
				CommonMethods.savePreferences(
						ctx,
						CommonEnviornment.uninstallation_protection_pref_TAG,
						"false");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

		switch (requestCode)
		{

		case (ACTIVATION_REQUEST):
		{
			// If the toggle is already on, setChecked(true) fires no listener and the screen
			// simply moves on.
			if (resultCode == RESULT_OK)
			{
				try
				{
					uninstall_ToggleButton.setChecked(true);
					Intent in = new Intent();
					in.setClass(UninstallationProtectionActivityNew.this, GPSEnableDisableActivity.class);
					startActivity(in);
					finish();
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
			else
			{
				try
				{
					CommonMethods
							.savePreferences(
									ctx,
									CommonEnviornment.uninstallation_protection_pref_TAG,
									"false");
					// If the toggle is on, this change fires onCheckedChanged, which calls
					// removeActiveAdmin and saves "false" again.
					uninstall_ToggleButton.setChecked(false);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// Returns early, so the activation result never reaches super; other request codes
			// fall through to it.
			return;
		}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
