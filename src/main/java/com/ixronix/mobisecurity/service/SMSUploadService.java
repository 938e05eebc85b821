package com.ixronix.mobisecurity.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * SMS backup: reads the inbox and the sent box and uploads them to Dumpcontact.aspx as
 * inbox.txt and sent.txt, in the form SMSRestoreService reads back: each message
 * "address µ body µ type µ dd/MM/yyyy HH:mm:ss" followed by "~~", and the message count as the
 * last piece.
 */
public class SMSUploadService extends Service {

	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;
	ArrayList<String> arrayListNo;
	int id_sms = 9;
	int sms_count;
	private boolean error = false;
	private String content = null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		try {
			arrayListNo = CommonMethods.callIMEI(this);
			mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			new UploadSMSTask().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return START_NOT_STICKY;
	}

	/**
	 * The messages of one box (content://sms/inbox or content://sms/sent) in the restore format
	 */
	private String readSMS(String box) {
		StringBuilder text = new StringBuilder();
		int count = 0;
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Cursor c = getContentResolver().query(Uri.parse("content://sms/" + box),
				new String[] { "address", "body", "type", "date" }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				text.append(c.getString(0)).append("µ").append(c.getString(1)).append("µ")
						.append(c.getString(2)).append("µ")
						.append(formatter.format(new Date(c.getLong(3)))).append("~~");
				count++;
			}
			c.close();
		}
		sms_count += count;
		return text.append(count).toString();
	}

	/**
	 * Sends one text file as START, numbered chunks of 102400 characters and END, as the
	 * contacts are sent
	 */
	private void uploadFile(String fileName, String text) {
		String tag = arrayListNo.get(1) + "_S~" + fileName + "~";
		int noOfChunks = text.length() / (1024 * 100) + 1;
		sendData(tag + "START~" + noOfChunks);
		int chunkno = 1;
		for (int start = 0; start < text.length(); start += 1024 * 100) {
			sendData(tag + chunkno + "~" + text.substring(start, Math.min(text.length(), start + 1024 * 100)));
			chunkno++;
		}
		sendData(tag + "END~" + noOfChunks);
	}

	public String sendData(final String msg) {
		try {
			if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			URL connectURL = new URL(CommonEnviornment.common_URL + "/phonebackup/Dumpcontact.aspx");
			HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			OutputStream dos = conn.getOutputStream();
			dos.write(msg.getBytes("UTF-8"));
			dos.flush();

			InputStream is = conn.getInputStream();
			StringBuffer b = new StringBuffer();
			int ch;
			while ((ch = is.read()) != -1) {
				b.append((char) ch);
			}
			content = b.toString();
			dos.close();
		} catch (Exception e) {
			Log.w("HTTP:", e);
			content = e.getMessage();
			error = true;
		}
		return content;
	}

	class UploadSMSTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mBuilder = new NotificationCompat.Builder(SMSUploadService.this);
			mBuilder.setContentTitle(getResources().getString(R.string.app_name))
					.setContentText(getResources().getString(R.string.sms_upload_progress_txt))
					.setSmallIcon(android.R.drawable.stat_sys_upload);
			mBuilder.setProgress(100, 0, false);
			mNotifyManager.notify(id_sms, mBuilder.build());
			Toast.makeText(SMSUploadService.this, getResources().getString(R.string.sms_upload_progress_txt), Toast.LENGTH_LONG).show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				uploadFile("inbox.txt", readSMS("inbox"));
				publishProgress(50);
				uploadFile("sent.txt", readSMS("sent"));
				publishProgress(100);
			} catch (Exception e) {
				content = e.getMessage();
				error = true;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mBuilder.setProgress(100, values[0], false);
			mNotifyManager.notify(id_sms, mBuilder.build());
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			String text;
			if (error)
				text = getResources().getString(R.string.sms_upload_fail_txt) + " " + content;
			else if (sms_count == 0)
				text = getResources().getString(R.string.sms_not_available_txt);
			else
				text = sms_count + " " + getResources().getString(R.string.sms_upload_success_txt);
			mBuilder.setContentTitle(getResources().getString(R.string.app_name))
					.setContentText(text).setSmallIcon(R.drawable.msicon);
			mBuilder.setProgress(0, 0, false);
			mNotifyManager.notify(id_sms, mBuilder.build());
			Toast.makeText(SMSUploadService.this, text, Toast.LENGTH_LONG).show();
			stopSelf();
		}
	}
}
