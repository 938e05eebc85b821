package com.ixronix.mobisecurity.commands;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethodActivity;
import com.ixronix.mobisecurity.common.CommonMethods;

import java.util.ArrayList;

/**
 * SIM change: when the SIM's IMSI is not the registered one (reg_imsi_File), sends each
 * recipient of recipients_no_File an SMS saying the SIM was changed, then stops.
 */
public class SIMChangeService extends Service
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
			ArrayList<String> arrayListNo = CommonMethods.callIMEI(this);
			String reg_imsi = CommonMethods.readFile(CommonEnviornment.reg_imsi_File.toString()).trim();
			if (!arrayListNo.get(0).equals(reg_imsi))
			{
				String message = getResources().getString(R.string.sim_change_sms_txt, arrayListNo.get(1), arrayListNo.get(0));
				for (String number : CommonMethods.readFile(CommonEnviornment.recipients_no_File.toString()).split(";"))
				{
					CommonMethodActivity.SendMultiPartSms(number, message, this);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		stopSelf();
		return START_NOT_STICKY;
	}
}
