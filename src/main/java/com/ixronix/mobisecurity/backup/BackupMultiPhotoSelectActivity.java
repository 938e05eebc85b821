/*
 * Lists every image MediaStore reports, lets the user check several, and uploads them one after
 * another on a background task. photoPaths and photoNames are filled in the same order as the list
 * rows, so a checked list position indexes straight into photoPaths. uploadSelected copies the
 * checked paths into selectedPaths and starts PhotoBackupAsync. Its doInBackground reads, encodes
 * and sends each file through sendData, which reports failure only through the shared error flag.
 * photo_upload_start is set in onPreExecute and cleared in onPostExecute, which keeps a second
 * upload from starting while one runs.
 */
package com.ixronix.mobisecurity.backup;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.utils.Base64;
import com.ixronix.mobisecurity.utils.NotificationHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Photo backup: the photos of MediaStore.Images in a list with check boxes; the Upload button
 * sends each checked photo to DumpData.aspx as Base64 chunks (tag "_I"), as BackupVideoActivity
 * sends a video, with NotificationHelper showing "x of y".
 */
public class BackupMultiPhotoSelectActivity extends SherlockActivity
{
	Context ctx;
	ArrayList<String> arrayListNo;
	// 2 is kept just for the id of the notification
	int id_photo = 2;
	Button upload_Button;
	ListView lvphoto;
	private boolean error = false;
	boolean photo_upload_start;
	ArrayList<String> photoPaths = new ArrayList<String>();
	ArrayList<String> photoNames = new ArrayList<String>();
	ArrayList<String> selectedPaths = new ArrayList<String>();
	NotificationHelper notificationHelper;
	int uploaded;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebarbaground));
		setContentView(R.layout.photo_backup);
		try
		{
			ctx = this;
			// Index 1 of this list is the IMEI, which starts every upload tag.
			arrayListNo = CommonMethods.callIMEI(ctx);
			lvphoto = (ListView) findViewById(R.id.ListView02);

			String[] iproj = { MediaStore.Images.Media.DATA };
			Cursor icursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, iproj, null, null, null);
			while (icursor.moveToNext())
			{
				String path = icursor.getString(0);
				photoPaths.add(path);
				// The name is the text after the last '/'. For example, "/sdcard/DCIM/a.jpg" gives
				// "a.jpg", and a path with no '/' keeps its whole text.
				photoNames.add(path.substring(path.lastIndexOf('/') + 1));
			}
			lvphoto.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, photoNames));
			lvphoto.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			upload_Button = (Button) findViewById(R.id.upload_btn);
			upload_Button.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					uploadSelected();
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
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
	 * Uploads the checked photos, one upload at a time
	 */
	private void uploadSelected()
	{
		// Blocks a second run while a task is active. The flag is cleared only when the running
		// task posts its result.
		if (photo_upload_start)
		{
			CommonMethods.showAlertWithOk(BackupMultiPhotoSelectActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.photo_upload_validation_txt));
			return;
		}
		selectedPaths.clear();
		SparseBooleanArray checked = lvphoto.getCheckedItemPositions();
		// The sparse array can hold false entries for rows that were checked and then unchecked,
		// so only true values count. Its keys are list positions, which match indexes in
		// photoPaths.
		for (int i = 0; checked != null && i < checked.size(); i++)
		{
			if (checked.valueAt(i))
				selectedPaths.add(photoPaths.get(checked.keyAt(i)));
		}
		if (selectedPaths.isEmpty())
			CommonMethods.showAlertWithOk(BackupMultiPhotoSelectActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.photo_select_txt));
		else
			new PhotoBackupAsync().execute();
	}

	/**
	 * Posts one message to DumpData.aspx; a failure sets the error flag
	 */
	public void sendData(String line)
	{
		try
		{
			// On SDK levels above 9, the calling thread's StrictMode policy is set to permit
			// everything before the network calls.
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
			// Any failure while connecting, writing or reading sets error and is swallowed. The
			// caller must therefore check error after each call, and nothing here resets it.
			error = true;
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * AsyncTask to upload the checked photos
	 */
	class PhotoBackupAsync extends AsyncTask<Void, Integer, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// These resets run on the UI thread before doInBackground, so each run starts with no
			// error and a zero count.
			photo_upload_start = true;
			error = false;
			uploaded = 0;
			notificationHelper = new NotificationHelper(ctx, getResources().getString(R.string.app_name));
			notificationHelper.createNotification(id_photo);
			Toast.makeText(BackupMultiPhotoSelectActivity.this, getResources().getString(R.string.photo_upload_progrss_txt), Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			// Shows "x of y", where x counts the photos handled so far, whether or not each one
			// succeeded.
			notificationHelper.progressUpdate(values[0], selectedPaths.size());
			super.onProgressUpdate(values);
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			for (int i = 0; i < selectedPaths.size(); i++)
			{
				try
				{
					String path = selectedPaths.get(i);
					InputStream in = new FileInputStream(path);
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] b = new byte[1024 * 8];
					int read;
					while ((read = in.read(b)) != -1)
					{
						bytes.write(b, 0, read);
					}
					in.close();
					// The whole file is held in memory twice, once as bytes and once as Base64
					// text, before any chunk is sent.
					String encoded = Base64.encode(bytes.toByteArray());

					// Same messages as a video upload: START and END carry the encoded length plus
					// one, the chunks 102400 characters each, numbered from 0.
					int encodedChunks = encoded.length() + 1;
					// The tag is the IMEI, then "_I~", the file name with spaces removed, and "~".
					// For example, "my pic.jpg" gives the IMEI followed by "_I~mypic.jpg~".
					String tag = arrayListNo.get(1) + "_I~" + path.substring(path.lastIndexOf('/') + 1).replace(" ", "") + "~";
					sendData(tag + "START~" + encodedChunks);
					int chunkno = 0;
					// Worked example: 250000 encoded characters give chunk 0 (0 to 102400), chunk
					// 1 (102400 to 204800) and chunk 2 (204800 to 250000). They are framed by
					// START~250001 and END~250001.
					for (int start = 0; start < encoded.length(); start += 1024 * 100)
					{
						sendData(tag + chunkno + "~" + encoded.substring(start, Math.min(encoded.length(), start + 1024 * 100)));
						chunkno++;
					}
					sendData(tag + "END~" + encodedChunks);
					// error is shared across the whole run. Once any photo fails, later photos are
					// no longer added to uploaded.
					if (!error)
						uploaded++;
				} catch (Exception e)
				{
					error = true;
				}
				// Progress is published after a failure too, so the notification count keeps
				// moving.
				publishProgress(i + 1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			photo_upload_start = false;
			// One failed photo anywhere in the run makes the whole run report failure, even if
			// other photos went through.
			if (error)
			{
				notificationHelper.failed();
				Toast.makeText(BackupMultiPhotoSelectActivity.this, getResources().getString(R.string.photo_upload_fail_txt), Toast.LENGTH_LONG).show();
			}
			else
			{
				notificationHelper.completed(uploaded);
				Toast.makeText(BackupMultiPhotoSelectActivity.this, uploaded + " " + getResources().getString(R.string.photo_upload_success_txt), Toast.LENGTH_LONG).show();
			}
		}
	}
}
