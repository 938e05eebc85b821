/*
 * Restores SMS messages from a server backup, running as a started service. onStartCommand sets
 * restoreType to "inbox" and starts a chain of AsyncTasks: DownloadInboxFileAsync saves inbox.txt
 * to a local file, RestoreInboxFileAsync parses it and inserts each message through restoreSMS,
 * and then its onPostExecute sets restoreType to "sentbox". The same download-then-restore pair
 * then runs for sent.txt, and the last task stops the service. Each step starts only from the
 * previous step's onPostExecute. The tasks share the service fields (restoreType, error, content,
 * the notification builder), so the order of calls decides which box restoreSMS writes to.
 */
package com.ixronix.mobisecurity.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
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
import com.ixronix.mobisecurity.SplashScreenActivity;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;

/**
 * Each stage reports progress both as a notification and as a Toast; only the download tasks
 * decide whether the chain goes on to a restore step.
 */
public class SMSRestoreService extends Service {

	/**
	 * Set in onStartCommand; every task posts through it, so no task may run before
	 * onStartCommand.
	 */
	private NotificationManager mNotifyManager;
	/**
	 * Recreated in each task's onPreExecute, so it always holds the builder of the stage that
	 * started most recently.
	 */
	private NotificationCompat.Builder mBuilder;

	/**
	 * Parsed inbox data: the records from splitting the file on "~~", and the fields of the record
	 * being restored from splitting on "µ".
	 */
	String[] inboxFields;
	String[] inboxRecords;
	/**
	 * Bytes read so far and the Content-Length the server reported, used to work out the download
	 * percentage.
	 */
	int downloadedSize_inbox = 0;
	int totalSize_inbox = 0;

	int downloadedSize_outbox = 0;
	int totalSize_outbox = 0;
	Context ctx;

	/**
	 * Either "inbox" or "sentbox"; restoreSMS reads it to pick the target content URI, so it must
	 * be set before a restore task runs.
	 */
	String restoreType;
	int read;
	String inputLine;
	String inboxText, wholeSMS, inboxRecord, inboxAddress, inboxBody;

	String sentFields[];
	String sentRecords[];
	/**
	 * Accumulated text of the sent-box download, written to RestoreSMSSentFile once the stream
	 * ends.
	 */
	String wholeSMS_Sent ="";
	String url_string = "";
	String inputLine_sent ="";
	String sentText = "", sentRecord = "", sentAddress = "", sentBody = "", mDate_sent="";

	String mDate;
	private String content = null;
	private boolean error = false;
	/**
	 * Filled from CommonMethods.callIMEI; element 1 is used as the user path segment when no
	 * explicit restore id is set.
	 */
	ArrayList<String> arrayListNo;

	/**
	 * Notification ids: inbox stages post under 6 and sent stages under 7, so each stage updates
	 * the same notification slot in place.
	 */
	int id_inbox_restore = 6;
	int id_sentbox_restore = 7;

	/**
	 * Set by restoreSMS when a matching message already exists, which skips the insert.
	 */
	boolean check_inbox = false;
	boolean check_outbox = false;
	
	/**
	 * Set when the server reports a Content-Length of exactly 0; onPostExecute then shows the
	 * not-available message and does not start the restore.
	 */
	boolean inbox_found = false;
	boolean sentbox_found = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/***
	 * on destroy fill all the variables with blank and fill the all fileds with
	 * null
	 */
	@Override
	public void onDestroy() {
		// Blanks the working strings and empties the parsed arrays and the id list once the
		// service ends.
		super.onDestroy();
		try {
			restoreType = "";
			inputLine = "";
			inboxText = "";
			wholeSMS = "";
			inboxRecord = "";
			inboxAddress = "";
			inboxBody = "";
			mDate = "";
			content = "";

			if (!arrayListNo.isEmpty())
				arrayListNo.clear();

			if (inboxRecords.length > 0)
				Arrays.fill(inboxRecords, null);

			if (inboxFields.length > 0)
				Arrays.fill(inboxFields, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * on start command
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		try {
			// The service itself serves as the Context for content-resolver calls made from the
			// tasks.
			ctx = this;

			// Must run before the downloads, because their URL can read element 1 of this list.
			arrayListNo = CommonMethods.callIMEI(ctx);

			mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// Starts the inbox stage; all later stages are started from onPostExecute callbacks.
			Restoremessages();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	/*
	 * start inbox downloading for restore
	 */
	public void Restoremessages() {
		restoreType = "inbox";
		startDownload();
	}

	/****
	 * start sentbox downloading for restore
	 */
	private void startSentBoxDownload() {
		// On API levels above 9, replaces this thread's StrictMode policy with one that permits
		// everything, so disk or network calls on this thread are not flagged.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Runs the sent-box download; its onPostExecute decides whether RestoreSentFileAsync
		// follows.
		new DownloadSentFileAsync().execute();
	}

	/***
	 * start inbox downloading for restore
	 */
	private void startDownload() {
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		new DownloadInboxFileAsync().execute();
	}

	/*
	 * delete all messages
	 */
	private boolean deleteAllMessages() {
		boolean isDeleted = false;
		try {

			ctx.getContentResolver().delete(Uri.parse("content://sms/"), null,
					null);
			isDeleted = true;
		} catch (Exception ex) {

			isDeleted = false;
		}
		return isDeleted;
	}

	/*
	 * read sms from file not being used
	 */
	public void readSMSFromFile() {

	}

	/*****
	 * insert a message into the inbox or sent box, unless an identical one is
	 * already there
	 * @param from
	 * @param message
	 * @param mDate
	 */
	public void restoreSMS(String from, String message, String mDate) {
		try {
			// Strips every "null" substring from the address, e.g. "nullabc" becomes "abc", before
			// it is compared or stored.
			if (from.contains("null"))
				from = from.replace("null", "");

			ContentValues values = new ContentValues();
			// Picks the box from restoreType; any other value inserts nothing.
			if (restoreType.equals("inbox")) {
				check_inbox = false;
				Uri urisms = Uri.parse("content://sms/inbox");
				String[] projection = new String[] { "_id", "address", "body",
						"date" };
				try {
					// Scans every inbox row, comparing body, address and date as strings; the date
					// column holds epoch milliseconds, and mDate arrives in that same form from
					// the restore task.
					Cursor c = getContentResolver().query(urisms, projection,
							null, null, null);
					if (c != null) {
						if (c.moveToFirst()) {
							do {
								String inboxmsg = c.getString(c
										.getColumnIndex("body"));
								String inboxfrom = c.getString(c
										.getColumnIndex("address"));
								String inboxmDate = c.getString(c
										.getColumnIndex("date"));

								long millSec = Long.parseLong(inboxmDate);
								SimpleDateFormat formatter = new SimpleDateFormat(
										"dd/MM/yyyy hh:mm:ss");
								formatter.format(new Date(millSec));

							// A match needs all three fields equal; one matching row is enough to
							// stop the scan.
							if (inboxmsg.equals(message) && inboxfrom.equals(from) && mDate.equals(inboxmDate)) {
									check_inbox = true;
									break;
								}
							} while (c.moveToNext());
						}
					}

					// Inserts only when no duplicate was found, so restoring the same backup twice
					// does not add copies.
					if (!check_inbox) {
						values.put("address", from);
						values.put("body", message);
						values.put("date", mDate);

						getContentResolver().insert(
								Uri.parse("content://sms/inbox"), values);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (restoreType.equals("sentbox")) {
				check_outbox = false;
				Uri urisms = Uri.parse("content://sms/sent");
				String[] projection = new String[] { "_id", "address", "body",
						"date" };
				try {
					Cursor c = getContentResolver().query(urisms, projection,
							null, null, null);
					if (c != null) {
						if (c.moveToFirst()) {
							do {
								String inboxmsg = c.getString(c
										.getColumnIndex("body"));
								String inboxfrom = c.getString(c
										.getColumnIndex("address"));
								String inboxmDate = c.getString(c
										.getColumnIndex("date"));

							if (inboxmsg.equals(message) && inboxfrom.equals(from) && mDate.equals(inboxmDate)) {
									check_outbox = true;
									break;

								}

							} while (c.moveToNext());
						}
					}

					if (!check_outbox) {
						values.put("address", from);
						values.put("body", message);
						values.put("date", mDate);
						getContentResolver().insert(
								Uri.parse("content://sms/sent"), values);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/***
	 * write downloaded sent SMS to file
	 */
	public void writeSMSSentToFile() {
		try {

			// Creates the file if it is absent; PrintWriter then truncates it and writes the full
			// downloaded text.
			CommonEnviornment.RestoreSMSSentFile.createNewFile();
			PrintWriter out = new PrintWriter(
					CommonEnviornment.RestoreSMSSentFile);
			out.write(wholeSMS_Sent);
			out.flush();
			out.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/***
	 * write downloaded inbox SMS to file
	 */
	public void writeSMSToFile() {
		try {

			CommonEnviornment.RestoreSMSFile.createNewFile();
			PrintWriter out = new PrintWriter(CommonEnviornment.RestoreSMSFile);
			out.write(wholeSMS);
			out.flush();
			out.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/*****
	 * method to  checK file exists or not
	 * 
	 * @param URLName
	 */
	public static boolean exists(String URLName) {
		boolean result = false;
		try {
			// setFollowRedirects is static, so this changes redirect handling for every
			// HttpURLConnection created afterwards in the process.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection) new URL(URLName)
					.openConnection();
			// HEAD fetches only the status line and headers; the result is true only for status
			// 200, and any exception gives false.
			con.setRequestMethod("HEAD");
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/******
	 * download inbox sms from server
	 *
	 */
	class DownloadInboxFileAsync extends AsyncTask<Void, Integer, Integer> {

		protected void onPreExecute() {
			super.onPreExecute();
			// Starts the inbox stage with an indeterminate-free progress bar at 0 of 100.
			mBuilder = new NotificationCompat.Builder(SMSRestoreService.this);
			mBuilder.setContentTitle("Mob Security")
					.setContentText(
							"Inbox SMS download file is in progress")
					.setSmallIcon(android.R.drawable.stat_sys_download);
			mBuilder.setProgress(100, 0, false);
			mNotifyManager.notify(id_inbox_restore, mBuilder.build());
			Toast.makeText(
					SMSRestoreService.this,
					"Inbox SMS download file is in progress",
					Toast.LENGTH_LONG).show();
		}

		protected Integer doInBackground(Void... params) {

			try {

				// The path uses SplashScreenActivity.Restore_IMEI when restore_data is set and
				// otherwise element 1 of arrayListNo, giving common_URL +
				// "/phonebackup/users/<id>/Backup_1/inbox.txt".
				String url_string = CommonEnviornment.common_URL
						+ "/phonebackup/users/"
						+ (SplashScreenActivity.restore_data ? SplashScreenActivity.Restore_IMEI : arrayListNo.get(1)) + "/Backup_1/inbox.txt";
				URL url = new URL(url_string);
				URLConnection conexion = url.openConnection();
				conexion.connect();

				// getContentLength returns -1 when the server sends no length; only a value of
				// exactly 0 marks the inbox as unavailable.
				totalSize_inbox = conexion.getContentLength();
				// The download still runs when this is set; the flag only changes what
				// onPostExecute does.
				if (totalSize_inbox == 0) {
					inbox_found=true;
				}
				InputStream input = new BufferedInputStream(url.openStream());

				byte data[] = new byte[1024];
				
				wholeSMS = "";
				// read is never assigned in this class, so the loop ends only through the count ==
				// -1 break when the stream is exhausted.
				while (read != -1) {

					int count = input.read(data);
					if (count == -1) {
						break;
					}
					downloadedSize_inbox += count;
					// Decodes each 1024-byte chunk on its own with the platform charset.
					inputLine = new String(data, 0, count);
					wholeSMS += inputLine;
					// Percentage of the reported length, e.g. 512 of 2048 bytes gives 25; an
					// unknown (-1) or zero length reports 0 so that no division by zero happens.
					publishProgress(totalSize_inbox > 0
							? (downloadedSize_inbox * 100) / totalSize_inbox
							: 0);
				}

				// The file is written only after the whole stream is read; an exception before
				// this point leaves no new file and sets error.
				writeSMSToFile();

				input.close();
			} catch (ClientProtocolException e) {
				Log.w("HTTP2:", e);
				content = e.getMessage();
				error = true;
			} catch (IOException e) {
				Log.w("HTTP3:", e);
				content = e.getMessage();
				error = true;
			} catch (Exception e) {
				Log.w("HTTP4:", e);
				content = e.getMessage();
				error = true;
			}
			return null;
		}

		protected void onProgressUpdate(Integer... values) {
			mBuilder.setProgress(100, values[0], false);
			mNotifyManager.notify(id_inbox_restore, mBuilder.build());
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Checked before error, so a zero-length response shows the not-available message even
			// when an exception also occurred.
			if (inbox_found) {
				mBuilder.setContentTitle("Mobi Security")
				.setContentText("Opps! SMS inbox not available on server")
				.setSmallIcon(R.drawable.msicon);
			mBuilder.setProgress(0, 0, false);
			mNotifyManager.notify(id_inbox_restore, mBuilder.build());
			Toast.makeText(
					SMSRestoreService.this,
					"Mobi Security - Opps! SMS inbox not available on server",
					Toast.LENGTH_LONG).show();
				
				
			}
			else
			if (error) {
				// The error notification is posted under R.drawable.msicon as its id, so it is a
				// separate entry from the id 6 progress notification.
				mBuilder.setContentTitle("Mob Security")
						.setContentText(
								"Inbox SMS file " + content)
						.setSmallIcon(
								android.R.drawable.stat_sys_download_done);
				mBuilder.setProgress(0, 0, false);
				mNotifyManager.notify(R.drawable.msicon, mBuilder.build());
				Toast.makeText(
						SMSRestoreService.this,
						"Mobi Security - "
								+ content, Toast.LENGTH_LONG).show();
			} else {

				mBuilder.setContentTitle("Mob Security")
						.setContentText(
								"Inbox SMS file download successfully")
						.setSmallIcon(R.drawable.msicon);
				mBuilder.setProgress(0, 0, false);
				mNotifyManager.notify(id_inbox_restore, mBuilder.build());

				Toast.makeText(
						SMSRestoreService.this,
						"Mobi Security inbox SMS file download successfully",
						Toast.LENGTH_LONG).show();
				try {

					// The inbox restore starts only after a successful download.
					new RestoreInboxFileAsync().execute();

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	}
	
	/********
	 * download sent box sms from server
	 * 
	 *
	 */
	class DownloadSentFileAsync extends AsyncTask<Void, Integer, Integer> {

		protected void onPreExecute() {
			super.onPreExecute();
			mBuilder = new NotificationCompat.Builder(SMSRestoreService.this);
			mBuilder.setContentTitle("Mob Security")
					.setContentText(
							"Outbox SMS file download file is in progress")
					.setSmallIcon(android.R.drawable.stat_sys_download);
			mBuilder.setProgress(100, 0, false);
			mNotifyManager.notify(id_sentbox_restore, mBuilder.build());
			Toast.makeText(
					SMSRestoreService.this,
					"Outbox SMS file download is in progress",
					Toast.LENGTH_LONG).show();
		}

		protected Integer doInBackground(Void... params) {

			try {

				// Same id choice as the inbox download, giving common_URL +
				// "/phonebackup/users/<id>/Backup_1/sent.txt".
				if (SplashScreenActivity.restore_data)

					url_string = CommonEnviornment.common_URL
							+ "/phonebackup/users/"
							+ SplashScreenActivity.Restore_IMEI
							+ "/Backup_1/sent.txt";
				else
					url_string = CommonEnviornment.common_URL
							+ "/phonebackup/users/"
							+ arrayListNo.get(1)
							+ "/Backup_1/sent.txt";

				URL url = new URL(url_string);
				URLConnection conexion = url.openConnection();
				conexion.connect();

				totalSize_outbox = conexion.getContentLength();
			
				// As with the inbox, a zero Content-Length only flags the box as unavailable for
				// onPostExecute; the read still proceeds.
				if (totalSize_outbox == 0) {
					sentbox_found=true;
				}
				
				InputStream input = new BufferedInputStream(url.openStream());

				byte data[] = new byte[1024];
				
				wholeSMS_Sent = "";
				while (read != -1) {

					int count = input.read(data);
					if (count == -1) {
						break;
					}
					downloadedSize_outbox += count;
					inputLine_sent = new String(data, 0, count);
					System.out.println(inputLine_sent);
					wholeSMS_Sent += inputLine_sent;
					// Divides by the reported length with no guard, so a -1 or 0 length ends in
					// the catch blocks with error set.
					publishProgress((downloadedSize_outbox * 100)
							/ totalSize_outbox);
				}

				writeSMSSentToFile();
				input.close();
			} catch (ClientProtocolException e) {
				Log.w("HTTP2:", e);
				content = e.getMessage();
				error = true;
			} catch (IOException e) {
				Log.w("HTTP3:", e);
				content = e.getMessage();
				error = true;
			} catch (Exception e) {
				Log.w("HTTP4:", e);
				content = e.getMessage();
				error = true;
			}
			return null;
		}

		protected void onProgressUpdate(Integer... values) {
			mBuilder.setProgress(100, values[0], false);
			mNotifyManager.notify(id_sentbox_restore, mBuilder.build());
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (sentbox_found) {
				mBuilder.setContentTitle("Mobi Security")
				.setContentText("Opps! SMS outbox not available on server")
				.setSmallIcon(R.drawable.msicon);
			mBuilder.setProgress(0, 0, false);
			mNotifyManager.notify(id_sentbox_restore, mBuilder.build());
			Toast.makeText(
					SMSRestoreService.this,
					"Mobi Security - Opps! SMS outbox not available on server",
					Toast.LENGTH_LONG).show();
				
				
			}
			else
			if (error) {
				mBuilder.setContentTitle("Mob Security")
						.setContentText(
								"Outbox SMS file download ended abnormally! reson "
										+ content)
						.setSmallIcon(R.drawable.msicon);
				mBuilder.setProgress(0, 0, false);
				mNotifyManager.notify(id_sentbox_restore, mBuilder.build());
				Toast.makeText(
						SMSRestoreService.this,
						"Mobi Security outbox SMS file ended abnormally! reson "
								+ content, Toast.LENGTH_LONG).show();
			} else {
				mBuilder.setContentTitle("Mob Security")
						.setContentText(
								"Outbox SMS file download successfully")
						.setSmallIcon(R.drawable.msicon);
				mBuilder.setProgress(0, 0, false);
				mNotifyManager.notify(id_sentbox_restore, mBuilder.build());
				Toast.makeText(
						SMSRestoreService.this,
						"Mobi Security outbox SMS download file successfully",
						Toast.LENGTH_LONG).show();
				try {
					// Started only when the sent box was found and no error was recorded.
					new RestoreSentFileAsync().execute();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	}

	/*****
	 * restore inbox sms inthe phone from saved file
	 *
	 */
	class RestoreInboxFileAsync extends AsyncTask<Void, Integer, Integer> {

		protected void onPreExecute() {
			super.onPreExecute();
			mBuilder = new NotificationCompat.Builder(SMSRestoreService.this);
			mBuilder.setContentTitle("Mob Security")
					.setContentText(
							"Inbox SMS restore is in progress")
					.setSmallIcon(android.R.drawable.stat_sys_download);
			mBuilder.setProgress(100, 0, false);
			mNotifyManager.notify(id_inbox_restore, mBuilder.build());
			Toast.makeText(SMSRestoreService.this,
					"Inbox SMS restore is in progress",
					Toast.LENGTH_LONG).show();
		}

		protected Integer doInBackground(Void... params) {

			try {

				// Reads the file written by writeSMSToFile; if it cannot be opened, the
				// IOException is swallowed and text stays empty, so no records are restored.
				File file = new File(
						CommonEnviornment.RestoreSMSFile.toString());

				StringBuilder text = new StringBuilder();

				try {
					BufferedReader br = new BufferedReader(new FileReader(file));
					String line;

					// readLine drops line terminators and the lines are appended with nothing
					// between them, so records must be separated by "~~" and not by newlines.
					while ((line = br.readLine()) != null) {
						text.append(line);
					}
					br.close();
				} catch (IOException e) {

				}

				try {
					inboxText = text.toString();
					// Each "~~"-separated chunk is one message.
					inboxRecords = inboxText
							.split("~~");
					// Stops one short of the array length, so the last element of the split is
					// never restored.
					for (int i = 0; i < inboxRecords.length - 1; i++) {

						inboxRecord = inboxRecords[i];
						// Field 0 is the address, 1 the body and 3 a timestamp; field 2 is not
						// read.
						inboxFields = inboxRecord
								.split("µ");
						inboxAddress = inboxFields[0];
						inboxBody = inboxFields[1];

						// The timestamp is parsed with a 24-hour pattern, dd/MM/yyyy HH:mm:ss.
						String someDate = inboxFields[3];

						SimpleDateFormat sdf = new SimpleDateFormat(
								"dd/MM/yyyy HH:mm:ss");
						Date date1 = null;
						try {
							date1 = sdf.parse(someDate);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// Converts to epoch milliseconds as a string, the form that restoreSMS
						// compares against the provider's date column. If parsing failed, date1 is
						// null, so this throws and the catch below ends the loop for the remaining
						// records.
						mDate = date1.getTime() + "";

						restoreSMS(inboxAddress, inboxBody, mDate);
						publishProgress(((i + 0) * inboxRecords.length) - 1);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} catch (Exception e) {
				Log.w("HTTP4:", e);
				content = e.getMessage();
				error = true;
			}
			return null;
		}

		protected void onProgressUpdate(Integer... values) {
			mBuilder.setProgress(100, values[0], false);
			mNotifyManager.notify(id_inbox_restore, mBuilder.build());
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (error) {
				// The downloaded file is deleted whether the restore failed or succeeded.
				CommonEnviornment.RestoreSMSFile.delete();
				mBuilder.setContentTitle("Mob Security")
						.setContentText(
								"Inbox SMS " + content)
						.setSmallIcon(
								android.R.drawable.stat_sys_download_done);
				mBuilder.setProgress(0, 0, false);
				mNotifyManager.notify(R.drawable.msicon, mBuilder.build());
				Toast.makeText(
						SMSRestoreService.this,
						"Mobi Security inbox SMS "
								+ content, Toast.LENGTH_LONG).show();
			} else {
				CommonEnviornment.RestoreSMSFile.delete();
				mBuilder.setContentTitle("Mob Security")
						.setContentText(
								"Inbox SMS restore successfully")
						.setSmallIcon(R.drawable.msicon);
				mBuilder.setProgress(0, 0, false);
				mNotifyManager.notify(id_inbox_restore, mBuilder.build());
				Toast.makeText(
						SMSRestoreService.this,
						"Mobi Security inbox SMS restore successfully",
						Toast.LENGTH_LONG).show();
			}
			try {
				// Runs after both outcomes, so the sent-box stage follows even when the inbox
				// restore failed; restoreType must change before the sent restore calls
				// restoreSMS.
				restoreType = "sentbox";
				startSentBoxDownload();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/*****
	 * restore sent sms to sent box from file
	 * 
	 *
	 */
	class RestoreSentFileAsync extends AsyncTask<Void, Integer, Integer> {

		protected void onPreExecute() {
			super.onPreExecute();
			mBuilder = new NotificationCompat.Builder(SMSRestoreService.this);
			mBuilder.setContentTitle("Mob Security")
					.setContentText(
							"Outbox SMS restore is in progress")
					.setSmallIcon(android.R.drawable.stat_sys_download);
			mBuilder.setProgress(100, 0, false);
			mNotifyManager.notify(id_sentbox_restore, mBuilder.build());
			Toast.makeText(SMSRestoreService.this,
					"Outbox SMS restore is in progress",
					Toast.LENGTH_LONG).show();
		}

		protected Integer doInBackground(Void... params) {

			try {

				File file = new File(
						CommonEnviornment.RestoreSMSSentFile.toString());

				StringBuilder text = new StringBuilder();

				try {
					BufferedReader br = new BufferedReader(new FileReader(file));
					String line;

					while ((line = br.readLine()) != null) {
						text.append(line);
					}
					br.close();
				} catch (IOException e) {

				}

				try {

					sentText = text.toString();
					// Same record and field layout as the inbox file: "~~" between records and "µ"
					// between fields.
					sentRecords = sentText.split("~~");
					for (int i = 0; i < sentRecords.length - 1; i++) {

						sentRecord = sentRecords[i];
						sentFields = sentRecord.split("µ");
						sentAddress = sentFields[0];
						sentBody = sentFields[1];

						String someDate = sentFields[3];

						SimpleDateFormat sdf = new SimpleDateFormat(
								"dd/MM/yyyy HH:mm:ss");
						Date date1 = null;
						try {
							date1 = sdf.parse(someDate);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// Epoch milliseconds as a string; an unparsable date throws here and ends
						// the loop, just as in the inbox task.
						mDate_sent = date1.getTime() + "";

						restoreSMS(sentAddress, sentBody, mDate_sent);
						publishProgress(((i + 0) * sentRecords.length) - 1);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} catch (Exception e) {
				Log.w("HTTP4:", e);
				content = e.getMessage();
				error = true;
			}
			return null;
		}

		protected void onProgressUpdate(Integer... values) {
			mBuilder.setProgress(100, values[0], false);
			mNotifyManager.notify(id_sentbox_restore, mBuilder.build());
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// This task only starts when sentbox_found is false, so in practice this branch
			// follows the error/success checks of the other stages.
			if (sentbox_found) {
				mBuilder.setContentTitle("Mobi Security")
				.setContentText("Opps! SMS outbox not available on server")
				.setSmallIcon(R.drawable.msicon);
			mBuilder.setProgress(0, 0, false);
			mNotifyManager.notify(id_sentbox_restore, mBuilder.build());
			Toast.makeText(
					SMSRestoreService.this,
					"Mobi Security - Opps! SMS outbox not available on server",
					Toast.LENGTH_LONG).show();
				
				
			}
			else
			if (error) {
				mBuilder.setContentTitle("Mob Security")
						.setContentText(
								"Outbox SMS restore ended abnormally! reson "
										+ content)
						.setSmallIcon(R.drawable.msicon);
				mBuilder.setProgress(0, 0, false);
				mNotifyManager.notify(id_sentbox_restore, mBuilder.build());
				Toast.makeText(
						SMSRestoreService.this,
						"Mobi Security outbox SMS restore ended abnormally! reson "
								+ content,
						Toast.LENGTH_LONG).show();
			} else {
				mBuilder.setContentTitle("Mob Security")
						.setContentText(
								"Outbox SMS restore successfully")
						.setSmallIcon(R.drawable.msicon);
				mBuilder.setProgress(0, 0, false);
				mNotifyManager.notify(id_sentbox_restore, mBuilder.build());
				Toast.makeText(
						SMSRestoreService.this,
						"Mobi Security outbox SMS restore successfully",
						Toast.LENGTH_LONG).show();
			}
			try {
				Intent i = new Intent(SMSRestoreService.this,
						SMSRestoreService.class);
				// Final stage, so the service stops itself whatever the outcome; onDestroy then
				// clears the shared fields.
				stopService(i);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Removes the local sent-box file after the restore, as the inbox task does with its
			// own file.
			CommonEnviornment.RestoreSMSSentFile.delete();
		}

	}

}
