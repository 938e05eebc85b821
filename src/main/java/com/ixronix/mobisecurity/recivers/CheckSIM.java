/*
 * Reads the SIM state whenever a broadcast arrives. When the SIM is absent and both the recipients
 * and password files exist, it sets the siren flag preference to "true" and starts
 * SirenCommandService. Every other SIM state is a no-op.
 */
package com.ixronix.mobisecurity.recivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.service.SirenCommandService;

public class CheckSIM extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telMgr.getSimState();
		Integer.toString(simState);
		switch (simState)
		{
		case TelephonyManager.SIM_STATE_ABSENT:
			// Both files must exist; password_File is written when registration succeeds.
			if (CommonEnviornment.recipients_no_File.exists() && CommonEnviornment.password_File.exists()) 
			{
				try
				{
					CommonMethods.savePreferences(context,CommonEnviornment.siren_block_pref_TAG, "true");
					Intent serviceIntent = new Intent();
					serviceIntent.setClass(context, SirenCommandService.class);
					// The action is the service's class name, matching the other receivers'
					// service intents.
					serviceIntent.setAction(SirenCommandService.class.getName());
					context.startService(serviceIntent);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			break;
		case TelephonyManager.SIM_STATE_READY:
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			break;
		}
	}
}
