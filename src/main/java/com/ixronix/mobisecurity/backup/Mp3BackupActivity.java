/*
 * Lists every audio file MediaStore reports and uploads the one the user taps after a confirm
 * dialog. onItemClick stores the tapped position, and uploadAlert asks for confirmation. On OK, it
 * resolves the path and name and starts AudioBackupFileAsync. The task first Base64-encodes the
 * file into encodedmp4File on the card, then streams that text file to DumpData.aspx through
 * sendData in numbered chunks, updating a percentage notification. The task's phases are tied
 * together by audio_upload_start and the shared error flag. The card file is shared with any other
 * code that uses encodedmp4File.
 */
package com.ixronix.mobisecurity.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.utils.Base64;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Audio backup: lists the audio files of MediaStore.Audio and uploads the tapped one to
 * DumpData.aspx as Base64 chunks (tag "_M"), as BackupVideoActivity does for a video.
 */
public class Mp3BackupActivity extends SherlockActivity implements AdapterView.OnItemClickListener
{
	Context ctx;
	ArrayList<String> arrayListNo;
	// 5 is kept just for the id of the notification
	int id_audio = 5;
	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;
	ListView lvaudio;
	private boolean error = false;
	boolean audio_upload_start;
	ArrayList<String> audioPaths = new ArrayList<String>();
	ArrayList<String> audioNames = new ArrayList<String>();
	int position;
	String selaudioName;
	String selaudioPath;
	static AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebarbaground));
		setContentView(R.layout.audio_backup);
		try
		{
			ctx = this;
			// Index 1 is the IMEI, which starts the upload tag.
			arrayListNo = CommonMethods.callIMEI(ctx);
			mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			lvaudio = (ListView) findViewById(R.id.ListView02);

			String[] aproj = { MediaStore.Audio.Media.DATA };
			Cursor acursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, aproj, null, null, null);
			while (acursor.moveToNext())
			{
				String path = acursor.getString(0);
				audioPaths.add(path);
				audioNames.add(path.substring(path.lastIndexOf('/') + 1));
			}
			lvaudio.setAdapter(new ArrayAdapter<String>(this, R.layout.backup_vedio_row, R.id.label, audioNames));
			// Single choice only highlights the row. The upload is driven by the click listener,
			// not by the checked state.
			lvaudio.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lvaudio.setOnItemClickListener(this);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// While a task runs, a tap only shows a warning and the stored position is left unchanged.
		if (audio_upload_start)
		{
			CommonMethods.showAlertWithOk(Mp3BackupActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.audio_upload_validation_txt));
		}
		else
		{
			// Kept in a field because the OK handler in uploadAlert reads it later to pick the
			// path and name.
			this.position = position;
			uploadAlert(Mp3BackupActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.audio_upload_txt));
		}
	}

	/**
	 * Posts one message to DumpData.aspx; a failure sets the error flag
	 */
	public void sendData(String line)
	{
		try
		{
			if (Build.VERSION.SDK_INT > 9)
			{
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			URL connectURL = new URL(CommonEnviornment.common_URL + "/phonebackup/DumpData.aspx");
			HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			OutputStream dos = conn.getOutputStream();
			dos.write(line.getBytes());
			dos.flush();
			// Reading the reply completes the request; it is only printed.
			InputStream is = conn.getInputStream();
			StringBuffer reply = new StringBuffer();
			int ch;
			while ((ch = is.read()) != -1)
			{
				reply.append((char) ch);
			}
			System.out.println(reply);
			dos.close();
		} catch (Exception e)
		{
			// Failures set the shared error flag and are not rethrown. Nothing here resets the
			// flag; onPreExecute does that.
			error = true;
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			setResult(RESULT_CANCELED);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			finish();
			return true;
		}
		return false;
	}

	/**
	 * AsyncTask to upload the selected audio file
	 */
	class AudioBackupFileAsync extends AsyncTask<Void, Integer, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Runs on the UI thread before doInBackground. It marks the upload as busy, clears any
			// earlier error and posts a 0% progress notification under id_audio.
			audio_upload_start = true;
			error = false;
			mBuilder = new NotificationCompat.Builder(Mp3BackupActivity.this);
			mBuilder.setContentTitle(getResources().getString(R.string.app_name)).setContentText(getResources().getString(R.string.audio_upload_progrss_txt))
					.setSmallIcon(android.R.drawable.stat_sys_upload);
			mBuilder.setProgress(100, 0, false);
			mNotifyManager.notify(id_audio, mBuilder.build());
			Toast.makeText(Mp3BackupActivity.this, getResources().getString(R.string.audio_upload_progrss_txt), Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			// values[0] is a percentage computed in doInBackground, so it stays within the 100 set
			// as the maximum.
			mBuilder.setProgress(100, values[0], false);
			mNotifyManager.notify(id_audio, mBuilder.build());
			super.onProgressUpdate(values);
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			try
			{
				// Encode to the card file as BackupVideoActivity does: 1023 bytes (a multiple of 3)
				// per piece, so the pieces join into one Base64 stream.
				CommonEnviornment.encodedmp4File.createNewFile();
				// Opening the PrintWriter truncates the file, so anything left from an earlier run
				// is overwritten.
				PrintWriter out = new PrintWriter(CommonEnviornment.encodedmp4File);
				InputStream inputStream = new FileInputStream(selaudioPath);
				byte[] b = new byte[1023];
				int read;
				while ((read = inputStream.read(b)) > 0)
				{
					// Copying only the bytes just read keeps a short last piece from carrying
					// stale bytes from the previous pass. For example, a 2500-byte file gives
					// pieces of 1023, 1023 and 454 bytes.
					out.print(Base64.encode(Arrays.copyOf(b, read)));
				}
				inputStream.close();
				out.close();

				// The file holds only ASCII Base64 characters, so its byte length equals the
				// encoded length. The +1 matches the START and END values used by the photo
				// upload.
				int encodedChunks = (int) CommonEnviornment.encodedmp4File.length() + 1;
				String tag = arrayListNo.get(1) + "_M~" + selaudioName.replace(" ", "") + "~";
				sendData(tag + "START~" + encodedChunks);

				// Each read fills up to 102400 characters, and each becomes one numbered chunk.
				byte[] data = new byte[1024 * 100];
				InputStream fstream = new BufferedInputStream(new FileInputStream(CommonEnviornment.encodedmp4File));
				int bytesRead, total = 0, chunkno = 0;
				while ((bytesRead = fstream.read(data)) != -1)
				{
					total += bytesRead;
					sendData(tag + chunkno + "~" + new String(data, 0, bytesRead));
					// This is the percent of encoded characters sent. For example, 250000
					// characters give 250001, and progress goes 40, 81, then 99. Because of the
					// +1, it never reaches a full 100.
					publishProgress(total * 100 / encodedChunks);
					chunkno++;
				}
				fstream.close();
				sendData(tag + "END~" + encodedChunks);
				// Reached unless an exception escapes the steps above. sendData failures do not
				// throw, so the file is deleted even when a send failed, while an encode or read
				// exception leaves it on the card.
				CommonEnviornment.encodedmp4File.delete();
			} catch (Exception e)
			{
				error = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer i)
		{
			audio_upload_start = false;
			// One pick serves both the notification and the toast. error covers encode failures
			// and any failed sendData call.
			String text = getResources().getString(error ? R.string.audio_upload_fail_txt : R.string.audio_upload_success_txt);
			mBuilder.setContentTitle(getResources().getString(R.string.app_name)).setContentText(text).setSmallIcon(R.drawable.msicon);
			// Setting max and progress to zero removes the bar from the notification.
			mBuilder.setProgress(0, 0, false);
			mNotifyManager.notify(id_audio, mBuilder.build());
			Toast.makeText(Mp3BackupActivity.this, text, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows a dialog asking to confirm the audio upload
	 */
	public void uploadAlert(final Activity activity, final String title, final String message)
	{
		try
		{
			AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(activity);
			LayoutInflater inflater = activity.getLayoutInflater();
			View dialogview = inflater.inflate(R.layout.error_alert_dialog_ok_layout, null);
			TextView txttitle = (TextView) dialogview.findViewById(R.id.alert_dailog_title_tv);
			TextView txtmessage = (TextView) dialogview.findViewById(R.id.alert_dailog_message_tv);
			Button btn_cancel = (Button) dialogview.findViewById(R.id.alert_dialog_canel_btn);
			Button btn_ok = (Button) dialogview.findViewById(R.id.alert_dialog_ok_btn);
			txttitle.setText(title);
			txtmessage.setText(message);

			btn_ok.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The dialog is held in a static field so this listener, created before the
					// dialog exists, can dismiss it. Each call of uploadAlert replaces it.
					alertDialog.dismiss();
					selaudioPath = audioPaths.get(position);
					selaudioName = audioNames.get(position);
					// The path comes from MediaStore's DATA column. A null or empty value shows a
					// not-available alert instead of uploading.
					if (selaudioPath != null && !"".equals(selaudioPath))
					{
						new AudioBackupFileAsync().execute();
					}
					else
					{
						CommonMethods.showAlertWithOk(Mp3BackupActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.audio_not_available_txt));
					}
				}
			});

			btn_cancel.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					alertDialog.dismiss();
				}
			});

			dialogbuilder.setView(dialogview);
			alertDialog = dialogbuilder.create();
			alertDialog.show();
		} catch (Exception e)
		{
			// Any failure while building the dialog is dropped silently, so the tap then does
			// nothing.
			e.toString();
		}
	}
}
