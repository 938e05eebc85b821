/*
 * Lists the audio files stored on a remote server for this device and lets the user download one
 * back to the device through the system DownloadManager. onCreate sets up the list and starts
 * ServerFetchMusicTask, whose background step fetchMP3FromServer parses a JSON array into data1
 * (download URLs) and file_name_data (display names); onPostExecute binds the names to the
 * ListView. Tapping a row stores its index in pos and opens a confirm dialog whose OK button
 * enqueues the download and saves its id in the default SharedPreferences. downloadReceiver,
 * registered between onResume and onPause, reads that saved id to report the download's status in
 * a toast.
 */
package com.ixronix.mobisecurity.restore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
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
import android.os.StrictMode;
import android.preference.PreferenceManager;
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
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.SplashScreenActivity;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;

public class MusicRestoreActivity extends SherlockActivity {
	ListView list;
	Context ctx;
	private ProgressDialog authProgressDialog;
	String bkuFolder;
	/**
	 * Download URLs from the last fetch, leaving out elements whose URLs value is "NA"; the
	 * dialog's OK handler reads the entry at pos.
	 */
	public Vector data1;
	/**
	 * Text after the last slash of every URLs value, in server order, "NA" elements included;
	 * these are the strings the list rows show.
	 */
	public Vector file_name_data;
	ArrayList<String> arrayListNo;
	SharedPreferences preferenceManager;
	DownloadManager downloadManager;
	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;
	URL yahoo;
	String responseText = "";
	Button firstBackup;
	Button btn;
	String select_url = "";
	String inputLine1 = "";
	int counter=0;
	int page=0;
	private boolean error = false;
	String newFileName;
	String folderName;
	String fileName;
	String statusText;
	String secondaryText;
	String tertiaryText;
	String type;
	int pendingDownloads;
	int activeDownloads;
	int total;
	int size;
	int totalCount;
	int retryCount;
	String[] params;
	String lastLine;
	String error_message="failed to restored music file.";
	FileOutputStream fileOutput;
	int id_download = 1;
	String total_size_String = "";
	/**
	 * Preference key holding the id of the most recently enqueued download; each new enqueue
	 * overwrites it, so the receiver follows only the latest download.
	 */
	final String strPref_Download_ID = "PREF_DOWNLOAD_ID";
	/**
	 * Row index from the last list tap, kept until the dialog's OK button reads it.
	 */
	int pos;


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.music_restrore_screen);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		   	getSupportActionBar().setHomeButtonEnabled(true);
		   getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebarbaground));
			ctx=this;
	
			
			// Index 1 of this list goes into the fetch URL, so it must be filled before the task
			// starts.
			arrayListNo = CommonMethods.callIMEI(ctx);
			
			mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
			preferenceManager = PreferenceManager.getDefaultSharedPreferences(this);
			downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		
			
			try {
				// init must run before the task because onPostExecute sets the adapter on list,
				// which init assigns; without it list would still be null.
				init();
				new ServerFetchMusicTask().execute();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		catch (Exception e) {
			e.printStackTrace();

		}
	}

		
	private void init() {
		
		TextView tvImageTitle = (TextView) findViewById(R.id.tv_image);
		tvImageTitle.setText("RESTORE AUDIO LIST");
		list=(ListView)findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				
				handleListItemClick(position);
			}
		}); 
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	
	private void handleListItemClick( int position) {
		try {
			

			pos=position;
			// The index is saved in a field because the OK listener runs later, after this method
			// has returned, and has no other way to know the tapped row.
			MusicRestoreAlert(MusicRestoreActivity.this, getResources().getString(R.string.app_name), "Audio file restore will take place in background. For audio file restore status please check Notification Bar. Do you want to continue?");
		} catch (Exception e) {
			error = true;
			error_message=e.toString();
			e.toString();
		}

	}

	
	
/**
 * Does blocking network I/O and is called from doInBackground; the caller ignores the returned
 * vector and the UI reads the fields instead. Any exception sets error and keeps whatever entries
 * were added before the failure.
 */
public  Vector fetchMP3FromServer() {
		
		data1 = new Vector();
		file_name_data=new Vector();
		
		try {
			System.out.println("Inside countBackup");
			
		// Allow network access on the calling thread
		if (android.os.Build.VERSION.SDK_INT > 9)
		    {
		        // permitAll lifts StrictMode's ban on network access for the current thread, here
		        // the AsyncTask worker.
		        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		        StrictMode.setThreadPolicy(policy);
		    }
			
			// When SplashScreenActivity.restore_data is set, the list is fetched for
			// SplashScreenActivity.Restore_IMEI rather than for the value at index 1 of
			// arrayListNo.
			if(SplashScreenActivity.restore_data)
			{
				yahoo = new URL(CommonEnviornment.common_URL+"/phonebackup/Audio_and_video.aspx?IMEI="+SplashScreenActivity.Restore_IMEI+"&Type=Audio");
				

			}else
			{

			 yahoo = new URL(CommonEnviornment.common_URL+"/phonebackup/Audio_and_video.aspx?IMEI="+arrayListNo.get(1)+"&Type=Audio");
				
			}
			
			BufferedReader in = new BufferedReader(
			new InputStreamReader(
			yahoo.openStream()));
			System.out.println("Before while");

			// Lines are trimmed and joined with no separator, so the whole body must parse as one
			// JSON array.
			while ((inputLine1 = in.readLine()) != null)
			{
				responseText = responseText+ inputLine1.trim();
			}
			//audio list
			JSONArray arr= new JSONArray(responseText);
			for(int i=0;i<arr.length();i++)
			{
				// Each element must be an object with a string "URLs"; a missing key throws
				// JSONException and stops the loop at that element.
				String URLs_String=arr.getJSONObject(i).getString("URLs");
			
				if(!URLs_String.equals("NA"))
				{
				data1.addElement(URLs_String);	
				}
				
				// For "a/b/song.mp3" this gives "song.mp3"; a value with no slash gives
				// lastIndexOf -1, so substring(0) keeps the whole string.
				file_name_data.addElement(URLs_String.substring(URLs_String.lastIndexOf('/')+1));
				
			}
			
		} catch (Exception e) {
			error=true;
			e.printStackTrace();
		}

		return data1;
		}


public class ServerFetchMusicTask extends AsyncTask<String, Void, String> {
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Shown on the UI thread before the fetch begins and dismissed first thing in
		// onPostExecute.
		authProgressDialog =    ProgressDialog.show(MusicRestoreActivity.this, null, "Please wait\nmusic files loading...");

	}

	@Override
	protected String doInBackground(String... connection) {
		try {
			fetchMP3FromServer();
	
		 
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		try {	
			authProgressDialog.dismiss();
			ArrayAdapter<String> adapter;
		 	// The adapter wraps file_name_data, so row positions follow that vector's order.
		 	adapter=new ArrayAdapter<String>(MusicRestoreActivity.this,R.layout.music_restore_row_layout,R.id.label,file_name_data);
		
			list.setAdapter(adapter);
		
			// The hint appears after the adapter is set, also when the fetch failed and the list
			// is empty.
			CommonMethods.showAlertWithOk(MusicRestoreActivity.this, getResources().getString(R.string.app_name), "Tap the audio file to restore.\nOnly one audio file can restore at a time.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

@Override
public void onBackPressed() {
	super.onBackPressed();
  	overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);

}
@Override
public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
	return super.onCreateOptionsMenu(menu);
}
@Override
public boolean onOptionsItemSelected(
		com.actionbarsherlock.view.MenuItem item) {
	// Only the home item is handled; any other item returns false.
	boolean returnvalue = false;

	switch (item.getItemId()) {
	

		case android.R.id.home:
			// The home button finishes with RESULT_CANCELED and uses the same slide transition as
			// onBackPressed.
			setResult(Activity.RESULT_CANCELED);
			overridePendingTransition(
					R.anim.slide_in_left,
					R.anim.slide_out_right);
			finish();
			returnvalue = true;
			break;
		

	}
	return returnvalue;

}

/**
 * Posts the toast to the UI thread, so it can be called from a background thread.
 */
void showError(final String err) {
	runOnUiThread(new Runnable() {
		public void run() {
			Toast.makeText(MusicRestoreActivity.this, err, Toast.LENGTH_LONG).show();
		}
	});
}
/**
 * Static, so it holds the latest dialog built by any instance; both button listeners dismiss
 * through it, which works because it is assigned before the dialog is shown.
 */
static AlertDialog alertDialog;

public void MusicRestoreAlert(Activity activity, String title, String message) {

	try {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater li = activity.getLayoutInflater();
		View view = li.inflate(R.layout.error_alert_dialog_ok_layout, null);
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
						
					  // The data1 entry at pos is the full URL; the text after its last slash
					  // becomes the saved file's name.
					  String temp=data1.get(pos).toString();			
					  fileName=temp.substring(temp.lastIndexOf('/')+1,temp.length());

					  String url = temp;
					  // Only spaces are percent-encoded, e.g. "my song.mp3" becomes
					  // "my%20song.mp3"; other characters pass to Uri.parse unchanged.
					  url = url.replaceAll(" ", "%20");
					  Uri Download_Uri = Uri.parse(url);
					  DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
					  request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
					  request.setAllowedOverRoaming(false);
					  request.setTitle(getResources().getString(R.string.app_name));
					  request.setDescription("Music file restoring");
					
						
						// Ensures the folder named after the app exists before it is used as the
						// public download destination.
						CommonMethods.createDirIfNotExists(getResources().getString(R.string.app_name));
					  
					  
					  
					  // allowScanningByMediaScanner and setNotificationVisibility exist only from
					  // API level 11, hence the version check.
					  if(android.os.Build.VERSION.SDK_INT >= 11){
					        request.allowScanningByMediaScanner();
					        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					    }
						
						// With external storage present the file goes to a top-level public folder
						// named after the app; otherwise to this app's external Downloads
						// directory.
						if(CommonMethods.isSDPresent())
							request.setDestinationInExternalPublicDir( "/"+getResources().getString(R.string.app_name), fileName);
						else
							request.setDestinationInExternalFilesDir(	MusicRestoreActivity.this, Environment.DIRECTORY_DOWNLOADS,	fileName);
						
						
						// enqueue returns at once; the system service does the download and
						// signals completion with an ACTION_DOWNLOAD_COMPLETE broadcast.
						long idDownLoad = downloadManager.enqueue(request);
		
						//Save the request id
						SharedPreferences.Editor PrefEdit = preferenceManager.edit();
						PrefEdit.putLong(strPref_Download_ID, idDownLoad);
						// commit writes synchronously, so the id is stored before the receiver can
						// look it up.
						PrefEdit.commit();

					Toast.makeText(MusicRestoreActivity.this, "Music file restore is in progress", Toast.LENGTH_LONG).show();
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

	//Register receiver for when the download is complete
	IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
	// The receiver is active only while the activity is in the foreground; completion broadcasts
	// that arrive while paused are not reported here.
	registerReceiver(downloadReceiver, intentFilter);
}

@Override
public void onPause() {
	super.onPause();

	//Unregister receiver on pause
	unregisterReceiver(downloadReceiver);
}
/**
 * Reacts to any download-complete broadcast but queries by the saved id, not the id carried in the
 * intent. With no saved id the default 0 matches no download, moveToFirst is false and nothing is
 * shown.
 */
private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(preferenceManager.getLong(strPref_Download_ID, 0));

		Cursor cursor = downloadManager.query(query);
		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
			int status = cursor.getInt(columnIndex);
			int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
			// The reason column holds DownloadManager's numeric cause for a failure or pause; it
			// is shown raw in the toasts.
			int reason = cursor.getInt(columnReason);
			
			switch (status)
			{
				case DownloadManager.STATUS_SUCCESSFUL:
					//File downloaded with DownloadManager successfully
					preferenceManager.getLong(strPref_Download_ID, 0);
					
					Toast.makeText(getApplicationContext(), "Mobi Security music file restore successfully", Toast.LENGTH_LONG).show();

					break;
				case DownloadManager.STATUS_FAILED:
					Toast.makeText(MusicRestoreActivity.this, "Mobi Security music file restoring FAILED!\n" + "reason of " + reason, Toast.LENGTH_LONG).show();
					break;
				case DownloadManager.STATUS_PAUSED:
					Toast.makeText(MusicRestoreActivity.this, "Mobi Security music file restoring PAUSED!\n" + "reason of " + reason, Toast.LENGTH_LONG).show();
					break;
				case DownloadManager.STATUS_PENDING:
					Toast.makeText(MusicRestoreActivity.this, "Mobi Security music file restoring PENDING!", Toast.LENGTH_LONG).show();
					break;
				case DownloadManager.STATUS_RUNNING:
					Toast.makeText(MusicRestoreActivity.this, "Mobi Security music file restoring RUNNING!", Toast.LENGTH_LONG).show();
					break;
			}

		}
	}

};
}
