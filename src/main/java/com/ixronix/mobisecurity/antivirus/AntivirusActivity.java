/*
 * Checks installed apps and external storage against a downloaded list of names, and deletes files
 * whose names match. Tapping scan downloads the list into app storage and then chains three
 * AsyncTasks. The first collects bare file names on external storage, the second intersects them
 * with the list's lines into virusdetected, and the third collects full paths. At the same time a
 * worker thread posts each installed app's source path to a main-thread Handler every 80 ms to
 * drive the progress display. When the Handler's count reaches the total, it reports
 * virusdetected, deletes paths whose last segment matches and stores the scan date.
 */
package com.ixronix.mobisecurity.antivirus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixronix.mobisecurity.DashboardOptionsActivityNew;
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.common.CommonMethods;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/* Activity which provides Antivirus features*/
public class AntivirusActivity extends SherlockActivity 
{

	/**
	 * scannedCount counts Handler messages in the current scan and is reset to 0 on completion or
	 * stop; being static, it outlives a recreated activity.
	 */
	static int defectedObjects, scannedCount;

	/**
	 * Static view reference, looked up again in onResume so the Handler always updates the current
	 * layout.
	 */
	private static ProgressBar progress;

	static LinearLayout llScanProgress, llInfo, llNoOfObjectScanned,llScanfile,llDeletedObjects;

	public static TextView txtNoOfFileScanned, txtScanProgress;

	public static TextView text, txtViruses,  txtTitle;

	/**
	 * Number of entries handed to startScan, shown as the denominator of the "n/total" counter.
	 */
	static int maxLength;

	/**
	 * Last computed percentage, 0 to 100.
	 */
	static int progress_temp;

	/**
	 * Animation step counter; values 4, 8 and 12 select the three search frames.
	 */
	int imageId = 1;

	/**
	 * At scan completion each entry is listed as a numbered line and its file is deleted if it
	 * exists.
	 */
	static ArrayList<String> defectedVirusList = new ArrayList<String>();
	static ImageView ivSearch;

	/**
	 * Accumulator filled by walk with bare file names; walk returns this same object, so it is
	 * also what filenameof_storage refers to.
	 */
	ArrayList<String> fileNameList = new ArrayList<String>(); // Store the Phone
																// External Files
																// List

	ArrayList<String> appSourceDirs = new ArrayList<String>();

	ArrayList<String> virusList = new ArrayList<String>();

	/**
	 * Shared so the worker Runnable and the cancel listener can dismiss it.
	 */
	public static ProgressDialog pd;

	Button btnScanNow, btnStopScan;

	/**
	 * Static flags read and written by the UI thread, the worker thread and the Handler to
	 * coordinate stopping.
	 */
	public static boolean stopScan, isScanInProgress;
	
	/**
	 * Divisor for the percentage; set by startScan before any message is posted.
	 */
	int totalFiles;

	TextView txtLastScan;

	String fileNme,filename,path,deletefilename,temppath,temp;
	
	 File f,directory;
	
	/**
	 * Names from the downloaded list that also occur as file names on storage; null until
	 * GettingFileTask assigns it.
	 */
	Set<String> virusdetected;
	
	
	File virus1 = new  File("/mnt/sdcard/Trojan.Android.Geinimi.A");
	File virus2 = new  File("/mnt/sdcard/Trojan.Android.Desktop.inf");
	File virus3 = new  File("/mnt/sdcard/Trojan.Spy.Ursnif.F");
	File virus4 = new  File("/mnt/sdcard/Trojan.Flame.A");
	File virus5 = new  File("/system/Trojan.Android.Geinimi.A");
	File virus6 = new  File("/system/Trojan.Startpage.AABI");
	
	
	/**
	 * Read from preferences; true only before the first visit is recorded.
	 */
	boolean isFirstTimeOnThisPage = false;
	
	ArrayList <String> aFile = new ArrayList<String>();
	/**
	 * Accumulator of canonical full paths filled by walkdelete and returned as-is.
	 */
	ArrayList <String> bFile = new ArrayList<String>();
	ArrayList <String> filenameof_storage = new ArrayList<String>();
	/**
	 * Non-empty lines of the downloaded list; cleared only in onCreate, so repeated scans in one
	 * instance add duplicates, which the set in GettingFileTask collapses.
	 */
	ArrayList <String> virusname = new ArrayList<String>();
	ArrayList <String> newname = new ArrayList<String>();
	
	
	/**
	 * Full paths searched by deltetFile; holds the same list object as bFile once deleteFileTask
	 * has run.
	 */
	ArrayList <String> getdeletefilenameof_storage = new ArrayList<String>();
	/**
	 * Scratch list for the path segments of one path in deltetFile.
	 */
	ArrayList <String> temparray = new ArrayList<String>();
	
	/**
	 * Newline-separated detected names passed to showdialog.
	 */
	StringBuilder joinedString = new StringBuilder();
	
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antivirus);
		
		// Show the "Up" button in the action bar.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebarbaground));
		
		

		// All dates and flags for this screen live in the "MyPref" file and are shared with both
		// Handlers.
		SharedPreferences sf = getSharedPreferences("MyPref", MODE_PRIVATE);
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dfDate = new SimpleDateFormat("dd/MM/yyyy");
		filenameof_storage.clear();
		virusname.clear();		
        
		
		// On the first visit today's date is stored as the last update date, so the parse below
		// has a value to read.
		isFirstTimeOnThisPage = sf.getBoolean("FIRST_TIME_ON_THIS_PAGE", true);
		if (isFirstTimeOnThisPage) {
			String lastUpdatetedDate = dfDate.format(cal.getTime());
			SharedPreferences.Editor editor = sf.edit();
			editor.putBoolean("FIRST_TIME_ON_THIS_PAGE", false);
			editor.putString("LAST_UPDATED_DATE", lastUpdatetedDate);
			editor.commit();

		}
		
		String lastUpdatetedDate = sf.getString("LAST_UPDATED_DATE", "");
		txtViruses = (TextView) findViewById(R.id.txtViruses);
		txtLastScan = (TextView) findViewById(R.id.txtLastScan);
		// Shows the date written at the end of a completed scan, or "Not yet".
		txtLastScan.setText(sf.getString("LAST_SCANNED_DATE", "Not yet"));

		txtTitle = (TextView) findViewById(R.id.txtTitle);

		// Try to convert into date the String lastUpdatedDate
		Date d = null;
		Date d1 = null;
		// Both values go through dd/MM/yyyy, so the time of day drops out; the millisecond
		// difference divided by 86400000 gives whole days, e.g. 345600000 ms gives 4.
		try {
			d1 = dfDate.parse(lastUpdatetedDate);
			d = dfDate.parse(dfDate.format(cal.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Get msec from each, and subtract.
		int i1 = (int) ((d.getTime() - d1.getTime()) / 86400000);

		btnScanNow = (Button) findViewById(R.id.btnScanNow);
		// Refuses a new scan while the Handler reports one in progress.
		btnScanNow.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							
							
							if (isScanInProgress)
							{
								CommonMethods.showAlertWithOk(AntivirusActivity.this,getResources().getString(R.string.app_name), "Please wait while scan in progress");
								
							}
							else
								startProgress(v);
						}
					});
		
		btnStopScan = (Button) findViewById(R.id.btnStopScan);
		// Stops the scan and resets every counter and list the scan uses, then restores the idle
		// layout.
		btnStopScan.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// startScan's loop sees this after its next 80 ms sleep, returns and
							// resets the flag, so a later scan can start.
							stopScan = true;
							isScanInProgress = false;
							appSourceDirs.clear();
							fileNameList.clear();
							progress_temp=0;
							maxLength=0;
							scannedCount=0;
							totalFiles=0;
							btnStopScan.setVisibility(View.GONE);
							btnScanNow.setVisibility(View.VISIBLE);
							llInfo.setVisibility(View.VISIBLE);
							llScanProgress.setVisibility(View.GONE);
							
							txtTitle.setText("ANTIVIRUS PROTECTION");
						}
					});

	}
	
	
	

	/**
	 * The OK button opens the dashboard and finishes this activity.
	 */
	private void alertbox(String title, String mymessage) {
		new AlertDialog.Builder(this).setMessage(mymessage).setTitle(title)
				.setCancelable(true).setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent intent = new Intent();
								intent.setClass(AntivirusActivity.this,
										DashboardOptionsActivityNew.class);
								startActivity(intent);
								finish();
							}
						}).show();
	}

	/** Looks up the scan views each time the activity comes to the front */
	@Override
	protected void onResume() {
		super.onResume();
		// Views are stored in static fields that the Handler uses, so they must be looked up again
		// whenever the activity returns.
		progress = (ProgressBar) findViewById(R.id.progressBar1);
		llScanProgress = (LinearLayout) findViewById(R.id.llScanProgress);
		llInfo = (LinearLayout) findViewById(R.id.llInfo);
		llNoOfObjectScanned = (LinearLayout) findViewById(R.id.llNoOfObjectScanned);
		llScanfile = (LinearLayout) findViewById(R.id.llScanfile);
		llDeletedObjects=(LinearLayout)findViewById(R.id.llDeletedObjects);
		text = (TextView) findViewById(R.id.txtFileName);

		txtNoOfFileScanned = (TextView) findViewById(R.id.txtNoOfFileScan);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		txtScanProgress = (TextView) findViewById(R.id.txtScanProgress);
		// Restores whichever panel matches the current scan state.
		if (isScanInProgress) {
			// Scan is in progress. Continue the Progress again.
			llScanProgress.setVisibility(View.VISIBLE);
		}

		else
			llInfo.setVisibility(View.VISIBLE);

	}
	
	
	
	/** Deletes every stored file whose name matches a detected virus name */
	private void deltetFile() {
		
		try {
	
				// For each detected name, compares it with the last path segment of every
				// collected path, so the cost is detected names times paths.
				if(!virusdetected.isEmpty())
				{
					for(String string : virusdetected)
					 {
						 
						for(int i=0;i<getdeletefilenameof_storage.size();i++)
					 	{
						 temparray.clear();
						 temppath=getdeletefilenameof_storage.get(i);
						 // Splits on "/" and takes the final segment, e.g. "a/b/name.apk" gives
						 // "name.apk".
						 temparray = new ArrayList<String>(Arrays.asList(temppath.split("/")));
						 temp = temparray.get(temparray.size()-1);
					 		// Exact, case-sensitive match against the bare name taken from the
					 		// downloaded list.
					 		if(temp.equals(string))
					 		{
					 			
					 			System.out.println(temppath);
					 			File f = new File(temppath);
						 	 	f.delete();
					 		
					 		}
				 			temppath="";
					 	}
					 
					 }
		}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
			
	}
	
	
	/** Collects the full paths of all files below the given directory */
	public ArrayList<String> walkdelete(File parentFile) {
		         // Recursively adds canonical paths of files, not directories, to the shared bFile
		         // list.
		         try {
		             File root = parentFile;

		             // If listFiles returns null, the resulting exception is swallowed and only
		             // this directory level ends early; paths already collected stay.
		             File[] list = root.listFiles();

		             for (File f : list) {
		                 if (f.isDirectory()) {
		                     deletefilename = ""+f.getCanonicalPath();
		                     walkdelete(f);
		                 } else {
		                   
		                	 bFile.add(""+f.getCanonicalPath());
		                }
		             }
		             
		         } catch (Exception e) {

		         }
		        // Returns bFile itself, so every recursive call adds to one list.
		        return bFile;
		    
		     }
	
	

	/** Scan Progress bar : Called when start scanning is initiated */
	public void startProgress(View view) {
		
		// Repeats the click listener's check before starting the scan steps.
		if (isScanInProgress)
		{
			CommonMethods.showAlertWithOk(AntivirusActivity.this,getResources().getString(R.string.app_name), "Please wait while scan in progress");
			
		}
		else
		
		{
			SharedPreferences sf = getSharedPreferences("MyPref", MODE_PRIVATE);
			SharedPreferences.Editor editor = sf.edit();
	
			
			String lastscannedDate = getLastScannedDate();
			String lastupdateddate = getLastUpdatedDate();
	
			switch (view.getId()) {
		
			case R.id.btnScanNow:
			
				// Starts the download, file-listing and matching chain; the scan thread below runs
				// without waiting for it.
				new DownloadFileTask().execute("http://updates.example/services/signature_list.txt");
				
				
				PackageManager pm = getPackageManager();
				// Each installed app's source path becomes one scan entry.
				List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

				for (ApplicationInfo packageInfo : packages) {
					Log.d("",
							"Installed package :" + packageInfo.packageName);
					Log.d("", "Source dir : " + packageInfo.sourceDir);
					Log.d("",
							"Launch Activity :"
									+ pm.getLaunchIntentForPackage(packageInfo.packageName));
					// Entries are appended; the list is cleared by the stop button.
					appSourceDirs.add(packageInfo.sourceDir);
		
				}
		
				break;
			}
			
		}
		// Long running task. So created
		// Thread.

		pd = ProgressDialog.show(this, "Preparing for scan...",
				"Please Wait ...", true);
		// startScan sleeps between entries, so it runs on its own thread to keep the UI
		// responsive.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Dismiss the PD.
					pd.dismiss();
					startScan(appSourceDirs.size(), appSourceDirs);
																
				} catch (Exception e) {
					e.printStackTrace();

				}

			}
		};
		new Thread(runnable).start();

		pd.setCancelable(true);

		// Cancelling the preparation dialog requests the same stop as the stop button.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				stopScan = true;
				pd.dismiss();
			}

		});

	}

	private String getLastUpdatedDate() {
		return "";
	}

	private String getLastScannedDate() {
		return "";
	}

	/** Posts each entry to the scan handler with a short delay until the scan is stopped */
	private void startScan(int totalFiles, ArrayList<String> fileList) {
		// The Handler divides by this field, so it must be set before the first message is posted.
		this.totalFiles = totalFiles;
		
		maxLength=fileList.size();
			// Progress is tracked as a percentage rather than a raw count.
			progress.setMax(100);
			
			for (int i = 0; i < fileList.size(); i++) {
				try {
					// Pacing of 80 ms per entry; 150 apps take about 12 seconds.
					Thread.sleep(80);
					
					if(stopScan){
						stopScan=false;
						return;
						
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Each message carries one path string for display.
				Message msg = handler.obtainMessage();
				msg.obj = ""+fileList.get(i);
				handler.sendMessage(msg);
			
			}

	}

	/** Handler for Antivirus Scan progress bar */
	Handler handler = new Handler() {
		// Created on the main thread, so it runs there and may update views directly.
		@Override
		public void handleMessage(Message msg) {
			try{
			super.handleMessage(msg);
			llInfo.setVisibility(View.GONE);
			ivSearch.setVisibility(View.VISIBLE);
			
			llDeletedObjects.setVisibility(View.GONE);
			llScanProgress.setVisibility(View.VISIBLE);
			llNoOfObjectScanned.setVisibility(View.GONE);	
			llScanfile.setVisibility(View.VISIBLE);
		

			btnScanNow.setVisibility(View.GONE);
			btnStopScan.setVisibility(View.VISIBLE);
			txtTitle.setText("Scanning In Progress..");

			// Messages queued before a stop can still arrive; this keeps the scan button visible
			// in that case.
			if(stopScan){
				btnScanNow.setVisibility(View.VISIBLE);
				btnStopScan.setVisibility(View.GONE);
			}
				
			
			
			scannedCount++;
			// Integer percentage, e.g. 3 of 120 gives 300 / 120 = 2, and 120 of 120 gives 100.
			progress_temp = (scannedCount * 100) / (totalFiles);
			progress.setProgress(progress_temp);
			
			String	fileName = (String)msg.obj;
			text.setTextColor(Color.WHITE);
			text.setText(fileName);
			txtNoOfFileScanned.setText(scannedCount + "/" + maxLength);
			txtScanProgress.setText(" Scan in progress ("+progress_temp+"%)");

			// At 12 the counter is reset to 1 and the increment at the end makes it 2, so the
			// frames then change every four messages.
			if (imageId == 4)
				ivSearch.setImageResource(R.drawable.search1);

			else if (imageId == 8)
				ivSearch.setImageResource(R.drawable.search2);

			else if (imageId == 12) {
				imageId = 1;
				ivSearch.setImageResource(R.drawable.search3);
			}
			isScanInProgress = true;
			// The last entry finishes the scan.
			if (scannedCount == totalFiles) {
				// Scan is done.

				
				isScanInProgress = false;
				scannedCount = 0;
				ivSearch.setVisibility(View.GONE);
				
				text.setTextSize(17);
				// Reads virusdetected, so GettingFileTask must have assigned it before the last
				// message; otherwise the exception reaches the catch below.
				text.setText("No. of objects defected :"+virusdetected.size());
				text.setTextColor(Color.WHITE);
				
				
				txtTitle.setText("Antivirus Protection");
				txtScanProgress.setText("Scan Completed");
				if (!virusdetected.isEmpty()) {
					
					
				    // Joins the names one per line for the result dialog.
				    String[] array = virusdetected.toArray(new String[virusdetected.size()]); 
				    String seperator="\n";
							    
				    for (String value : array) {
				
				    
				    	joinedString.append(value).append(seperator);
				       
				    }
					
				   // The dialog is shown before files are deleted; its button leaves for the
				   // dashboard.
				   showdialog(joinedString);
					deltetFile();
					// These clears also empty fileNameList and bFile, which are the same objects,
					// so the next walk starts empty.
					filenameof_storage.clear();
					virusdetected.clear();
					getdeletefilenameof_storage.clear();
					
				}
				else
				{
					
					alertbox("Antivirus","No virus found");
					filenameof_storage.clear();
					virusdetected.clear();
					getdeletefilenameof_storage.clear();
				}
				
				
				SharedPreferences sf = getSharedPreferences("MyPref", MODE_PRIVATE);
				SharedPreferences.Editor editor = sf.edit();
		
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat dfDate = new SimpleDateFormat("dd/MM/yyyy");
				String lastScannedDate = dfDate.format(cal.getTime());
		
				// Read back by onCreate into the last-scan label.
				editor.putString("LAST_SCANNED_DATE", lastScannedDate);
				editor.commit();
				
				if (defectedVirusList.size() > 0) {
					
					llDeletedObjects.setVisibility(View.VISIBLE);
				}
				String virus="";
				// Builds numbered lines such as "1.path", then "2.path", and removes each listed
				// file that still exists.
				for (int k = 0; k < defectedVirusList.size(); k++) {
					String line = (k+1)+"."+defectedVirusList.get(k)+"\n";
					virus+=line;
					File f = new File(defectedVirusList.get(k));
					if(f.exists())
						f.delete();
					
				}
				
				txtViruses.setText(virus);
				
				btnScanNow.setVisibility(View.VISIBLE);
				btnStopScan.setVisibility(View.GONE);

			}
			// Advances the animation step on every message, including the last one.
			imageId++;
			
			}
			catch(Exception e){
				e.printStackTrace();
				
			}
		}
		
	};

	/** Stores the update date once an update has finished */
	
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 1 is the code sent by the update thread in updateDialog.
			if (msg.what == 1) {
				SharedPreferences sf = getSharedPreferences("MyPref",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sf.edit();

				Calendar cal = Calendar.getInstance();
				SimpleDateFormat dfDate = new SimpleDateFormat("dd/MM/yyyy");
				String lastUpdatetedDate = dfDate.format(cal.getTime());
				editor.putString("LAST_UPDATED_DATE", lastUpdatetedDate);
				editor.commit();

				// This message differs from "Update Available", so the dialog shows only OK.
				updateDialog("Update", "Your system is updated successfully");

			}

		}
	};

	/** Get List of External Memory files */
	public ArrayList<String> walk(File parentFile) {
		// Recursively adds bare file names, without directories, to fileNameList; a name that
		// occurs in two folders is added twice.
		try {
			File root = parentFile;

			// A null result from listFiles raises an exception that is swallowed, ending only this
			// directory level.
			File[] list = root.listFiles();

			for (File f : list) {
				if (f.isDirectory()) {
					fileNme = ""+f.getName();
					walk(f);
				} else {
					fileNameList.add(""+ f.getName());
					
				}
			}
			
			
		} catch (Exception e) {

		}
		return fileNameList;

	}

	public void updateDialog(String title, String message) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// Only this exact message, in any letter case, gets the Update and Cancel buttons.
		if (message.equalsIgnoreCase("Update Available"))

		{
			alertDialog.setButton("Update", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
					// Start updating by spawning a new thread.
					final ProgressDialog pd = ProgressDialog.show(
							AntivirusActivity.this, "Updating...",
							"Please Wait ...", true);
					new Thread() {
						public void run() {
							try {
								// Waits 10 seconds, then posts code 1 so updateHandler stores the
								// update date on the main thread.
								sleep(10000);
							} catch (Exception e) {
								Log.e("tag", e.getMessage());
							}
							// dismiss the progressdialog
							pd.dismiss();
							updateHandler.sendEmptyMessage(1);

						}
					}.start();

				}
			});

			// Cancel only closes the dialog.
			alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		} else {
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}

		alertDialog.show();

	}
	/**
	 * Shows the detected names in a custom layout whose button opens the dashboard and finishes
	 * this activity.
	 */
	public void showdialog(StringBuilder stringBuffer)
	{
		Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.custom_alertbox);
        dialog.setTitle("Antivirus");
        dialog.setCancelable(true);
        TextView text = (TextView) dialog.findViewById( R.id.TextView01);
        text.setText(stringBuffer);
        
        Button button = (Button) dialog.findViewById( R.id.Button01);
        button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AntivirusActivity.this,
						DashboardOptionsActivityNew.class);
				startActivity(intent);
				finish();
			}
		});
        
        dialog.show();
		
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Slide animation for leaving the screen.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's Up button closes the screen with RESULT_CANCELED.
		case android.R.id.home:
			setResult(RESULT_CANCELED);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			finish();
			return true;
		
		}
		// Other menu items are not handled here.
		return false;
	}
	
	private class DownloadFileTask extends AsyncTask<String, Void, String> {
		
		protected void onPreExecute (){

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The address passed to execute is not read; this fixed one is used.
				URL url = new URL("http://updates.example/services/signature_list.txt");

				URLConnection ucon = url.openConnection();
				
				// Read waits up to 5 s and connect up to 10 s before an IOException.
				ucon.setReadTimeout(5000);
				ucon.setConnectTimeout(10000);

				InputStream is = ucon.getInputStream();
				BufferedInputStream inStream = new BufferedInputStream(is, 5120);
				File file = new File("data/data/com.ixronix.mobisecurity/virus.txt");

				// The old file is removed first, so the file holds only this download.
				if (file.exists()) {
					file.delete();

				}
				file.createNewFile();
				FileOutputStream outStream = new FileOutputStream(file);
				byte[] buff = new byte[5 * 1024];
				int len;
				// Copies in 5 KB chunks until read returns -1 at end of stream.
				while ((len = inStream.read(buff)) != -1) {
					
					outStream.write(buff, 0, len);

				}
				outStream.flush();
				outStream.close();
				inStream.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Returns the same value after a failure, so onPostExecute always continues the chain.
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			
			// Listing storage runs only after the download attempt finishes.
			new GettingFileTask().execute("");
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
	

	private class GettingFileTask extends AsyncTask<String, Void, String> {
		protected void onPreExecute (){

		}
		@Override
		protected String doInBackground(String... params) {
			
			// Walks all of external storage in the background and keeps the bare names.
			File directory = new File (Environment.getExternalStorageDirectory().getAbsolutePath());
			filenameof_storage=	walk(directory);
			
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			
			 try {
			        // Reads the downloaded list on the main thread after the walk completes.
			        File myFile=new File("data/data/com.ixronix.mobisecurity/virus.txt");
			        FileReader fr = new FileReader(myFile);
			        FileInputStream fIn = new FileInputStream(myFile);
					BufferedReader myReader = new BufferedReader(
							new InputStreamReader(fIn));
					
					
					String readData;
//reading the virus file line by line
					      
					 while ((readData = myReader.readLine()) != null) {
						 // Empty lines are skipped; other lines are taken as written, including
						 // surrounding spaces.
						 if(!readData.equals("")){
							
							 virusname.add(readData);
					                 
					  
					 }}
					 Log.d("",""+virusname);
					// Keeps only list names that equal some storage file name, e.g. list {A, B}
					// and files {B, C} give {B}.
					virusdetected = new HashSet<String>(virusname);
					
					virusdetected.retainAll(filenameof_storage);
					// Collecting full paths starts only after virusdetected is assigned.
					new deleteFileTask().execute("");
			   } catch (IOException e) {
					e.printStackTrace();
				}  
			
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
	
	private class deleteFileTask extends AsyncTask<String, Void, String> {
		protected void onPreExecute (){

		}
		@Override
		protected String doInBackground(String... params) {
			
			File directory = new File (Environment.getExternalStorageDirectory().getAbsolutePath());
			// Stores bFile itself, which deltetFile later searches.
			getdeletefilenameof_storage=walkdelete(directory);
			
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
	
}
