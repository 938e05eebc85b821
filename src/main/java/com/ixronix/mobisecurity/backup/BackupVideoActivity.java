/*
 * Lists the videos that the MediaStore reports on external storage and uploads the one the user
 * confirms to a backup server. Tapping a row stores its index, and the confirmation dialog's OK
 * button resolves the path and calls getDirv, which starts ImageBackupFileAsync. In the background
 * the video is Base64-encoded into CommonEnviornment.encodedmp4File, then posted to DumpData.aspx
 * through sendData as a START message, numbered 100 KB chunks and an END message. Progress and the
 * outcome appear in notification id 3 and a toast, while the shared error and video_upload_start
 * fields carry the result and block a second upload while one is running.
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
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.utils.Base64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activity is its own list click listener, and its package-private fields hold state shared
 * between the UI thread, the AsyncTask and the dialog listeners.
 */
public class BackupVideoActivity extends SherlockActivity implements AdapterView.OnItemClickListener
{

	Handler mHandler = new Handler();
	String fileNamev;
	String fileNames;
	String fileNamei;
	/**
	 * Set by sendData or doInBackground on any failure and cleared only in getDirv, so one failed
	 * chunk makes the whole upload report failure even though the remaining chunks are still sent.
	 */
	private boolean error = false;
	String[] vdopatharr;
	Context ctx;
	/**
	 * Entry 1 of this list is the prefix of every message sent to the server.
	 */
	ArrayList<String> arrayListNo;
	// 3 is kept just for the id of the notification
	int id_video = 3;
	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;
	ListView lvvdo;
	int read;
	String base64String;
	/**
	 * True from getDirv until onPostExecute; while it is true, onItemClick refuses new selections.
	 */
	boolean video_upload_start;
	int cnt = 0;
	PrintWriter out;
	File myFile;
	ImageButton audio;
	int ilen;
	int vlen;
	private String[] myvideos;
	private String[] mv;
	/**
	 * Row index saved by onItemClick and read by the dialog's OK listener; it indexes vdopatharr
	 * and myvideos, which callVideo fills in the same order.
	 */
	int position;
	private List<String> videos = new ArrayList<String>();
	String vdopath;
	String myv;
	List<String> selvdo = new ArrayList<String>();
	List<String> cursorvdo = new ArrayList<String>();
	/**
	 * encodedmp4Chunks holds the encoded file's length in characters plus one; it is both the
	 * count sent with START and END and the progress divisor.
	 */
	int encodedmp4Chunks, t, readLimit;
	String selvdopath;
	String sngpath;
	String sngName;
	String imageStr;
	/**
	 * Running count of encoded characters already sent; it is reset to zero only after the chunk
	 * loop finishes without an exception.
	 */
	int total;
	ListView lvimg;
	// dialog asking the user to confirm the upload
	static AlertDialog alertDialog;
	String inputLine;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebarbaground));
		try
		{
			ctx = this;
			arrayListNo = CommonMethods.callIMEI(ctx);
			callVideo();

		} catch (Exception ioe)
		{
			ioe.printStackTrace();
		}
	}

	private void callVideo()
	{
		setContentView(R.layout.video_backup);
		try
		{
			lvvdo = (ListView) findViewById(R.id.ListView02);
			System.gc();

			// set the columns that we are interested in
			String[] vproj =
			{ MediaStore.Video.Media.DATA };
			// Only the DATA column, the file path, is requested, with no filter or sort order.
			Cursor vcursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, vproj, null, null, null);

			// Add video names and path to the lists
			while (vcursor.moveToNext())
			{
				System.out.println("------------" + vcursor.getString(0));
				cursorvdo.add(vcursor.getString(0));
				// The display name is the segment after the last slash, so "/sdcard/DCIM/clip
				// one.mp4" gives "clip one.mp4"; the full path goes into cursorvdo at the same
				// index.
				mv = vcursor.getString(0).split("/");
				int mvlen = mv.length;
				videos.add(mv[mvlen - 1]);
			}
			vlen = videos.size();
			myvideos = new String[vlen];
			vdopatharr = new String[cursorvdo.size()];

			// Both lists grow together in the loop above, so they have equal length, and copying
			// them by one index keeps each name paired with its path.
			for (int i = 0; i < myvideos.length; i++)
			{
				myvideos[i] = videos.get(i);
				vdopatharr[i] = cursorvdo.get(i);
			}

			ArrayAdapter<String> vdolist = new ArrayAdapter<String>(this, R.layout.backup_vedio_row, R.id.label, myvideos);
			lvvdo.setAdapter(vdolist);
			lvvdo.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lvvdo.setOnItemClickListener(this);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		try
		{
			if (parent == lvvdo)
			{
				if(video_upload_start==true)
				{
					 CommonMethods.showAlertWithOk(BackupVideoActivity.this, getResources().getString(R.string.app_name),getResources().getString(R.string.video_upload_validation_txt));
				}
				else
				{
					this.position = position;
					mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					uploadAlert(BackupVideoActivity.this, getResources().getString(R.string.app_name),getResources().getString(R.string.video_upload_txt));

				}

			}
		} catch (Exception e)
		{
			Log.v(getString(R.string.app_name), e.getMessage());
		}
	}

	private void getDirv(String path)
	{
		// The flag is raised and error is cleared before the task starts, so the guard in
		// onItemClick and the outcome in onPostExecute refer to this upload only.
		video_upload_start=true;
		error = false;
		String myvdo[] = path.split("/");
		// selvdopath keeps only the file name, and doInBackground strips its spaces, so "clip
		// one.mp4" is sent as "clipone.mp4".
		selvdopath = myvdo[myvdo.length - 1];
		File fv = new File(path);
		fileNamev = fv.getPath();
		sendmp4();
	}

	/**
	 * Overwrites CommonEnviornment.encodedmp4File with the Base64 text of fileNamev, reading up to
	 * 1023 bytes at a time. Because 1023 is a multiple of three, a full block encodes in standard
	 * Base64 to 1364 characters with no padding, so the pieces join into one continuous string.
	 * Exceptions are printed and swallowed without setting error, and doInBackground then
	 * continues with whatever the file holds.
	 */
	public void encodemp4()
	{
		try
		{
			CommonEnviornment.encodedmp4File.createNewFile();
			out = new PrintWriter(CommonEnviornment.encodedmp4File);
			myFile = new File(fileNamev);
			InputStream inputStream = new FileInputStream(fileNamev);
			byte[] b = new byte[1023];
			while ((read = inputStream.read(b)) > 0)
			{
				// Arrays.copyOf trims the buffer to the bytes actually read, so a short last block
				// does not carry stale bytes from the previous read.
				String encoded = Base64.encode(Arrays.copyOf(b, read));
				/*
				 * Just to display the base64 string
				 */
				System.out.println(encoded);

				out.print(encoded);
				out.flush();
			}
			out.close();
		} catch (Exception e)
		{
			System.out.println(e);
		}
	}

	/**
	 * Method to send MP4 to server
	 */
	public void sendmp4()
	{
		// Returns at once; the encoding and every network call run inside the task's
		// doInBackground.
		new ImageBackupFileAsync().execute();
	}

	/**
	 * Method to send Video to server
	 * 
	 * @param line
	 *            String to be send to the server
	 */
	public void sendData(String line)
	{
		try
		{
			// Allows every operation under StrictMode on the calling thread, which is the task's
			// background thread when sendData is called from doInBackground.
			if (Build.VERSION.SDK_INT > 9)
			{
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			// Each call opens its own POST to DumpData.aspx, with line as the raw body in the
			// platform default charset and no content type or length header.
			URL connectURL = new URL(CommonEnviornment.common_URL + "/phonebackup/DumpData.aspx");
			HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");

			OutputStream dos = conn.getOutputStream();
			System.out.println("Before if statement");
			String str = line;
			byte[] arr = str.getBytes();
			System.out.println("arr auccesfully created" + arr.length);
			dos.write(arr);
			System.out.println("write to the page");

			System.out.println("After if statement");
			dos.flush();
			// Reading the response completes the request; the body is collected one byte at a time
			// as chars and only printed, so the reply never affects error.
			InputStream is = conn.getInputStream();
			StringBuffer b = new StringBuffer();
			System.out.println("Before second while loop");
			for (;;)
			{
				int ch = is.read();
				if (ch < 0)
				{
					break;
				}
				b.append((char) ch);
			}
			String s = b.toString();
			System.out.println(s);
			dos.close();
			System.out.println("at the end of try block");

		} catch (MalformedURLException mue)
		{
			// Failures only set error; the caller is not told and goes on to send its next
			// message.
			error = true;
		} catch (IOException ioe)
		{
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
	public boolean onCreateOptionsMenu(Menu menu)
	{

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean flag = false;

		switch (item.getItemId())
		{
		case android.R.id.home:
			// The action bar home item finishes with RESULT_CANCELED and the same slide animation
			// as back; returning true marks it handled, and every other item returns false.
			setResult(RESULT_CANCELED);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			finish();
			flag = true;
			break;
		default:
			break;
		}
		return flag;
	}

	/**
	 * AsyncTask to upload the selected video
	 */
	class ImageBackupFileAsync extends AsyncTask<Void, Integer, Integer>
	{
		/**
		 * Show the upload notification with an empty progress bar
		 */
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// A new builder is made for each upload, and notification id 3 is reused so each
			// update replaces the previous one.
			mBuilder = new NotificationCompat.Builder(BackupVideoActivity.this);

			mBuilder.setContentTitle(getResources().getString(R.string.app_name)).setContentText(getResources().getString(R.string.video_upload_progrss_txt))
					.setSmallIcon(android.R.drawable.stat_sys_upload);
			mBuilder.setProgress(100, 0, false);
			mNotifyManager.notify(id_video, mBuilder.build());

			Toast.makeText(BackupVideoActivity.this, getResources().getString(R.string.video_upload_progrss_txt), Toast.LENGTH_LONG).show();

		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{

			// values[0] is the 0–100 percentage computed in doInBackground.
			mBuilder.setProgress(100, values[0], false);
			// Updates the progress bar in the notification
			mNotifyManager.notify(id_video, mBuilder.build());

			super.onProgressUpdate(values);
		}

		/**
		 * Execute the upload operation
		 */
		@SuppressWarnings("resource")
		@Override
		protected Integer doInBackground(Void... params)
		{
			try
			{
				encodemp4();
				// The length is read after encodemp4 has closed its writer; adding one keeps the
				// divisor at least 1, even for an empty file.
				encodedmp4Chunks = (int) CommonEnviornment.encodedmp4File.length();
				encodedmp4Chunks += 1;
				// The START message has the form "<entry 1>_V~<name without
				// spaces>~START~<length+1>".
				sendData(arrayListNo.get(1) + "_V~" + selvdopath.replace(" ", "") + "~START~" + encodedmp4Chunks);

				int chunkno = 0;
				System.out.println("Required chunks are" + chunkno);

				byte[] data = new byte[1024 * 100];

				InputStream fstream = new BufferedInputStream(new FileInputStream(CommonEnviornment.encodedmp4File));
				int bytesRead = 0;
				while ((bytesRead = fstream.read(data)) != -1)
				{
					// Example: 250,000 encoded characters give a divisor of 250,001 and reads of
					// 102,400, 102,400 and 45,200, which publish 40, 81 and 99; because of the
					// added one, 100 is never reached. total * 100 exceeds the int range once
					// about 21.4 million characters have been sent.
					total += bytesRead;

					imageStr = new String(data, 0, bytesRead);

					// Chunk messages use the same prefix followed by the chunk number, counted
					// from 0, and the raw Base64 slice.
					sendData(arrayListNo.get(1) + "_V~" + selvdopath.replace(" ", "") + "~" + chunkno + "~" + imageStr);
					// The value of progress is always out of 100
					publishProgress(total * 100 / encodedmp4Chunks);
					chunkno++;

				}
				total = 0;

				// END repeats the count sent with START; the encoded file is deleted only when
				// every step up to here ran without throwing.
				sendData(arrayListNo.get(1) + "_V~" + selvdopath.replace(" ", "") + "~END~" + encodedmp4Chunks);
				CommonEnviornment.encodedmp4File.delete();
			} catch (Exception e)
			{
				// If error occurs set the error as true
				error = true;
			}
			// The return value is unused; onPostExecute reads the error field instead.
			return null;
		}

		/**
		 * Show the result of the upload (error or success) in the
		 * notification and a toast
		 */
		@Override
		protected void onPostExecute(Integer i)
		{
			// Both branches clear video_upload_start so that a new row can be chosen, and they
			// differ only in the message text.
			if (error)
			{
				video_upload_start=false;
				mBuilder.setContentTitle(getResources().getString(R.string.app_name)).setContentText(getResources().getString(R.string.video_upload_fail_txt))
						.setSmallIcon(R.drawable.msicon);
				// Removes the progress bar
				mBuilder.setProgress(0, 0, false);
				mNotifyManager.notify(id_video, mBuilder.build());

				Toast.makeText(BackupVideoActivity.this, getResources().getString(R.string.video_upload_fail_txt), Toast.LENGTH_LONG).show();

			} else
			{
				video_upload_start=false;
				mBuilder.setContentTitle(getResources().getString(R.string.app_name)).setContentText(getResources().getString(R.string.video_upload_success_txt))
						.setSmallIcon(R.drawable.msicon);
				// Removes the progress bar
				mBuilder.setProgress(0, 0, false);
				mNotifyManager.notify(id_video, mBuilder.build());

				Toast.makeText(BackupVideoActivity.this,getResources().getString(R.string.video_upload_success_txt) , Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Shows a dialog asking to confirm the video upload
	 * 
	 * @param activity
	 *            Specify the activity
	 * @param title
	 *            Specify the title
	 * @param message
	 *            Specify the message
	 */
	public void uploadAlert(final Activity activity, final String title, final String message)
	{
		try
		{
			// Builds a custom view from error_alert_dialog_ok_layout instead of using the
			// builder's own buttons.
			AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(activity);

			LayoutInflater inflater = activity.getLayoutInflater();

			View dialogview = inflater.inflate(R.layout.error_alert_dialog_ok_layout, null);

			TextView txttitle = (TextView) dialogview.findViewById(R.id.alert_dailog_title_tv);
			TextView txtmessage = (TextView) dialogview.findViewById(R.id.alert_dailog_message_tv);
			Button btn_cancel = (Button) dialogview.findViewById(R.id.alert_dialog_canel_btn);
			Button btn_ok = (Button) dialogview.findViewById(R.id.alert_dialog_ok_btn);

			// Set Title
			txttitle.setText(title);
			txtmessage.setText(message);

			btn_ok.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					// The listeners read the static alertDialog, which is assigned below before
					// show(), so it is already set when a button can be pressed.
					alertDialog.dismiss();
					// store path and name in vdopath and myv
					 try
					 {
						 // If indexing throws, vdopath keeps its previous value; it is null only
						 // when no selection has ever succeeded, and that case leads to the alert
						 // below.
						 vdopath = vdopatharr[position];
						 myv = myvideos[position];
					 }
					 catch(Exception e)
					 {
						 e.printStackTrace();
					 }
					 
					// A non-empty path starts the upload; otherwise the user is told the video is
					// not available.
					if (vdopath != null && !"".equals(vdopath))
						{
							getDirv(vdopath);
						}
					else
						{
							CommonMethods.showAlertWithOk(BackupVideoActivity.this, getResources().getString(R.string.app_name),getResources().getString(R.string.video_not_available_txt));
						}
				}
			});

			btn_cancel.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Cancel only closes the dialog; the activity stays open and no upload flag
					// changes.
					alertDialog.dismiss();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			});

			dialogbuilder.setView(dialogview);
			alertDialog = dialogbuilder.create();
			alertDialog.show();

		} catch (Exception e)
		{
			// Any exception while building the dialog is dropped, so no dialog appears and no
			// upload starts.
			e.toString();
		}
	}

}
