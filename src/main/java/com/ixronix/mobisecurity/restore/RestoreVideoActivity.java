package com.ixronix.mobisecurity.restore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.SplashScreenActivity;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;

/**
 * Video restore: the videos stored on the server (Audio_and_video.aspx, Type=Video) in a list;
 * a tap asks, then downloads the video into /Mobi Security/, as MusicRestoreActivity does for
 * audio.
 */
public class RestoreVideoActivity extends SherlockActivity {
	ListView list;
	Context ctx;
	private ProgressDialog authProgressDialog;
	public Vector<String> data1 = new Vector<String>();
	public Vector<String> file_name_data = new Vector<String>();
	ArrayList<String> arrayListNo;
	SharedPreferences preferenceManager;
	DownloadManager downloadManager;
	final String strPref_Download_ID = "PREF_VIDEO_DOWNLOAD_ID";
	int pos;
	static AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.music_restrore_screen);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebarbaground));
			ctx = this;
			arrayListNo = CommonMethods.callIMEI(ctx);
			preferenceManager = PreferenceManager.getDefaultSharedPreferences(this);
			downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

			TextView tvImageTitle = (TextView) findViewById(R.id.tv_image);
			tvImageTitle.setText("RESTORE VIDEO LIST");
			list = (ListView) findViewById(R.id.list);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					pos = position;
					VideoRestoreAlert(RestoreVideoActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.video_restore_confirm_txt));
				}
			});
			new ServerFetchVideoTask().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills data1 with the URLs of the stored videos and file_name_data with their names
	 */
	public void fetchVideoFromServer() {
		try {
			String imei = SplashScreenActivity.restore_data ? SplashScreenActivity.Restore_IMEI : arrayListNo.get(1);
			URL url = new URL(CommonEnviornment.common_URL + "/phonebackup/Audio_and_video.aspx?IMEI=" + imei + "&Type=Video");
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			String responseText = "", inputLine;
			while ((inputLine = in.readLine()) != null) {
				responseText = responseText + inputLine.trim();
			}
			in.close();
			JSONArray arr = new JSONArray(responseText);
			for (int i = 0; i < arr.length(); i++) {
				String URLs_String = arr.getJSONObject(i).getString("URLs");
				if (!URLs_String.equals("NA")) {
					data1.addElement(URLs_String);
					file_name_data.addElement(URLs_String.substring(URLs_String.lastIndexOf('/') + 1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class ServerFetchVideoTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			authProgressDialog = ProgressDialog.show(RestoreVideoActivity.this, null, "Please wait\nvideo files loading...");
		}

		@Override
		protected String doInBackground(String... connection) {
			fetchVideoFromServer();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				authProgressDialog.dismiss();
				list.setAdapter(new ArrayAdapter<String>(RestoreVideoActivity.this, R.layout.music_restore_row_layout, R.id.label, file_name_data));
				CommonMethods.showAlertWithOk(RestoreVideoActivity.this, getResources().getString(R.string.app_name),
						getResources().getString(file_name_data.isEmpty() ? R.string.video_restore_none_txt : R.string.video_restore_tap_txt));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			setResult(Activity.RESULT_CANCELED);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			finish();
			return true;
		}
		return false;
	}

	public void VideoRestoreAlert(Activity activity, String title, String message) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			View view = activity.getLayoutInflater().inflate(R.layout.error_alert_dialog_ok_layout, null);
			TextView txtTitle = (TextView) view.findViewById(R.id.alert_dailog_title_tv);
			TextView txtMessage = (TextView) view.findViewById(R.id.alert_dailog_message_tv);
			Button cancelBtn = (Button) view.findViewById(R.id.alert_dialog_canel_btn);
			Button okBtn = (Button) view.findViewById(R.id.alert_dialog_ok_btn);
			txtTitle.setText(title);
			txtMessage.setText(message);

			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						alertDialog.dismiss();
						String url = data1.get(pos);
						String fileName = url.substring(url.lastIndexOf('/') + 1);
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url.replaceAll(" ", "%20")));
						request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
						request.setAllowedOverRoaming(false);
						request.setTitle(getResources().getString(R.string.app_name));
						request.setDescription("Video file restoring");
						CommonMethods.createDirIfNotExists(getResources().getString(R.string.app_name));
						if (android.os.Build.VERSION.SDK_INT >= 11) {
							request.allowScanningByMediaScanner();
							request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
						}
						if (CommonMethods.isSDPresent())
							request.setDestinationInExternalPublicDir("/" + getResources().getString(R.string.app_name), fileName);
						else
							request.setDestinationInExternalFilesDir(RestoreVideoActivity.this, Environment.DIRECTORY_DOWNLOADS, fileName);

						// Save the request id for the download-complete receiver
						preferenceManager.edit().putLong(strPref_Download_ID, downloadManager.enqueue(request)).commit();
						Toast.makeText(RestoreVideoActivity.this, "Video file restore is in progress", Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});

			builder.setView(view);
			alertDialog = builder.create();
			alertDialog.show();
		} catch (Exception e) {
			e.toString();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(downloadReceiver);
	}

	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(preferenceManager.getLong(strPref_Download_ID, 0));
			Cursor cursor = downloadManager.query(query);
			if (cursor.moveToFirst()) {
				int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
				switch (status) {
				case DownloadManager.STATUS_SUCCESSFUL:
					Toast.makeText(getApplicationContext(), "Mobi Security video file restore successfully", Toast.LENGTH_LONG).show();
					break;
				case DownloadManager.STATUS_FAILED:
					Toast.makeText(RestoreVideoActivity.this, "Mobi Security video file restoring FAILED!\n" + "reason of " + reason, Toast.LENGTH_LONG).show();
					break;
				case DownloadManager.STATUS_PAUSED:
					Toast.makeText(RestoreVideoActivity.this, "Mobi Security video file restoring PAUSED!\n" + "reason of " + reason, Toast.LENGTH_LONG).show();
					break;
				case DownloadManager.STATUS_PENDING:
					Toast.makeText(RestoreVideoActivity.this, "Mobi Security video file restoring PENDING!", Toast.LENGTH_LONG).show();
					break;
				case DownloadManager.STATUS_RUNNING:
					Toast.makeText(RestoreVideoActivity.this, "Mobi Security video file restoring RUNNING!", Toast.LENGTH_LONG).show();
					break;
				}
			}
			cursor.close();
		}
	};
}
