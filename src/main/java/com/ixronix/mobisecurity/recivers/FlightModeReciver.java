/*
 * Runs when a broadcast arrives, but acts only if both the recipients and password files exist. It
 * first starts SmsRadarService, then picks the protection services from the SIM state and two
 * preference flags, checked in this order: SIM absent starts the siren only; both flags "true"
 * start the siren plus SIMChangeService; the block flag alone starts BlockCommandService plus
 * SIMChangeService; the siren flag alone starts the siren plus SIMChangeService; otherwise
 * SIMChangeService runs alone. Each service start has its own try, so one failure does not stop
 * the next.
 */
package com.ixronix.mobisecurity.recivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.ixronix.mobisecurity.commands.SIMChangeService;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.service.BlockCommandService;
import com.ixronix.mobisecurity.service.SirenCommandService;
import com.ixronix.mobisecurity.sms.SmsRadarService;

import java.util.ArrayList;

public class FlightModeReciver extends BroadcastReceiver {

	/**
	 * Static, and overwritten with the callIMEI result on each qualifying broadcast.
	 */
	static ArrayList<String> arrayListNo;
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		try
		{
			// With either file missing, this receiver does nothing at all.
			if (CommonEnviornment.recipients_no_File.exists() && CommonEnviornment.password_File.exists()) 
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

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				final TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				arrayListNo = CommonMethods.callIMEI(context);

				// SIM absence is checked before the flags, so in that case the flags are ignored
				// and SIMChangeService is not started.
				if (telMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
				{
					try
					{
						CommonMethods.savePreferences(context,CommonEnviornment.siren_block_pref_TAG, "true");
						Intent serviceIntent = new Intent();
						serviceIntent.setClass(context, SirenCommandService.class);
						serviceIntent.setAction(SirenCommandService.class.getName());
						context.startService(serviceIntent);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}

				}
				else if (prefs.getString(CommonEnviornment.block_pref_TAG, "").equals("true") && prefs.getString(CommonEnviornment.siren_block_pref_TAG, "").equals("true"))
				{
					try
					{
						// Writes "true" to the flag just read as "true", so this branch leaves the
						// preference unchanged.
						CommonMethods.savePreferences(context,CommonEnviornment.siren_block_pref_TAG, "true");
						Intent serviceIntent = new Intent();
						serviceIntent.setClass(context, SirenCommandService.class);
						serviceIntent.setAction(SirenCommandService.class.getName());
						context.startService(serviceIntent);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}

					try
					{
						Intent serviceIntent = new Intent();
						serviceIntent.setClass(context, SIMChangeService.class);
						serviceIntent.setAction(SIMChangeService.class.getName());
						context.startService(serviceIntent);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else if (prefs.getString(CommonEnviornment.block_pref_TAG, "").equals("true"))
				{
					try
					{
						// Same case: the block flag is already "true" here.
						CommonMethods.savePreferences(context,CommonEnviornment.block_pref_TAG, "true");
						Intent serviceIntent = new Intent();
						serviceIntent.setClass(context, BlockCommandService.class);
						serviceIntent.setAction(BlockCommandService.class.getName());
						context.startService(serviceIntent);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
					try
					{
						Intent serviceIntent = new Intent();
						serviceIntent.setClass(context, SIMChangeService.class);
						serviceIntent.setAction(SIMChangeService.class.getName());
						context.startService(serviceIntent);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else if (prefs.getString(CommonEnviornment.siren_block_pref_TAG, "").equals("true"))
				{
					try
					{
						CommonMethods.savePreferences(context,CommonEnviornment.siren_block_pref_TAG, "true");
						Intent serviceIntent = new Intent();
						serviceIntent.setClass(context, SirenCommandService.class);
						serviceIntent.setAction(SirenCommandService.class.getName());
						context.startService(serviceIntent);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
					try
					{
						Intent serviceIntent = new Intent();
						serviceIntent.setClass(context, SIMChangeService.class);
						serviceIntent.setAction(SIMChangeService.class.getName());
						context.startService(serviceIntent);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// Reached with the SIM present and neither flag "true".
					try
					{
						Intent serviceIntent = new Intent();
						serviceIntent.setClass(context, SIMChangeService.class);
						serviceIntent.setAction(SIMChangeService.class.getName());
						context.startService(serviceIntent);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					} 
				}
			}
		}
		catch(Exception e){
			// Failures outside the inner try blocks, such as from callIMEI or getSimState, are
			// printed to standard output and end the handling.
			System.out.println(">>>>>>>>>>>>>>>"+e);
		}
	}
}
