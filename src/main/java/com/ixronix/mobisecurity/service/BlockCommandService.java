package com.ixronix.mobisecurity.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixronix.mobisecurity.AuthenticationActivity;

/**
 * Block: brings up the password screen (AuthenticationActivity) as a new task over whatever is
 * showing.
 */
public class BlockCommandService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		try
		{
			Intent block = new Intent(this, AuthenticationActivity.class);
			block.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(block);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		stopSelf();
		return START_NOT_STICKY;
	}
}
