package com.ixronix.mobisecurity.sms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service kept running once the phone is set up (started by SplashScreenActivity and
 * the receivers). It is sticky, and when it is destroyed it broadcasts RESTART_ACTION, on which
 * RestartServiceReceiver starts it again.
 */
public class SmsRadarService extends Service
{
	public static final String RESTART_ACTION = "com.ixronix.mobisecurity.RestartSmsRadarService";

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			sendBroadcast(new Intent(RESTART_ACTION));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
