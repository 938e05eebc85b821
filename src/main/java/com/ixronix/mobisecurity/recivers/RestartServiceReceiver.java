/*
 * Starts SmsRadarService whenever any broadcast reaches this receiver, without the
 * registration-file check the other receivers make. A failed start is only printed.
 */
package com.ixronix.mobisecurity.recivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixronix.mobisecurity.sms.SmsRadarService;

public class RestartServiceReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			Intent radar = new Intent(context, SmsRadarService.class);
			context.startService(radar);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
