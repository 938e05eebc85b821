package com.ixronix.mobisecurity.recivers;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;

/**
 * Device administrator that UninstallationProtectionActivityNew activates: while it is active
 * the app cannot be uninstalled. When it is turned off elsewhere, the protection pref follows.
 */
public class UninstallReceiver extends DeviceAdminReceiver
{
	@Override
	public void onDisabled(Context context, Intent intent)
	{
		super.onDisabled(context, intent);
		CommonMethods.savePreferences(context, CommonEnviornment.uninstallation_protection_pref_TAG, "false");
	}
}
