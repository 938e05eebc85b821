/*
 * Lists the device's backed-up images and starts a restore when one is tapped. onCreate gets
 * device identifiers from CommonMethods.callIMEI and shows an instruction alert.
 * fetchImagesFromServer then reads masterlist.txt from CommonEnviornment.common_URL on the calling
 * thread and fills two parallel vectors: display names for the ListView, and full server paths at
 * the same indexes. A tap looks up the path by position, parses it on a worker thread,
 * Base64-encodes the file name and enqueues a DownloadManager request for a fixed URI. Failures
 * set the shared error flag, which DownloadImageTask reads to choose its final notification.
 */
package com.ixronix.mobisecurity.restore;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.utils.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

public class ImageRestoreActivity extends SherlockActivity {

	Context ctx;
	TextView tv_image;
	int totalCount = 0, totalCount1 = 0;
	String lineText = null, inputLine, pathSegment, path1, path2,
			folderName, fileName, type, wholeImage, newFileName;
	FileOutputStream out1;
	int fileSize, folderStart, folderEnd, counter, noOfChunk_download;
	/**
	 * Device identifiers from CommonMethods.callIMEI: index 1 names the master list's folder, and
	 * index 0 prefixes each image path.
	 */
	ArrayList<String> arrayListNo;
	String decodedChunk;
	private NotificationCompat.Builder mBuilder;
	private NotificationManager mNotifyManager;
	/**
	 * Filled in parallel by fetchImagesFromServer. duplicateData backs the adapter with file
	 * names, and data holds the full path at the same index, so one list position indexes both.
	 */
	public Vector duplicateData, data;
	Button back;
	File image;
	int downloadedSize = 0;
	String bkuFolder;
	int totalSize = 0;
	/**
	 * Set by any failure while fetching, downloading or decoding, and never reset to false, so
	 * after one failure DownloadImageTask always reports failure.
	 */
	private boolean error = false;
	/**
	 * Every notify in DownloadImageTask uses this id, so each update replaces the same
	 * notification.
	 */
	int id_download = 1;
	static AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle icicle) {
		try {
			ctx = this;
			super.onCreate(icicle);
			setContentView(R.layout.image_restroredata);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.titlebarbaground));
			
			tv_image = (TextView) findViewById(R.id.tv_image);
			arrayListNo = CommonMethods.callIMEI(ctx);
			mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
			CommonMethods
					.showAlertWithOk(
							ImageRestoreActivity.this,
							getResources().getString(R.string.app_name),
							"Tap the image file to restore.\nOnly one image file can restore at a time.");

			// Runs before the adapter is built, because the adapter is handed duplicateData
			// directly. A failed fetch leaves the vectors empty or partly filled, and the list
			// shows only what was read.
			fetchImagesFromServer();
			ListView list = (ListView) findViewById(R.id.list);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.restore_image_row_layout, R.id.label,
					duplicateData);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					handleListItemClick(position);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * When user clicks on image file from list
	 */
	private void handleListItemClick(int position) {
		try {
			// Reads data, not duplicateData, so the full path is parsed, and keeps only the text
			// after the last '/'.
			String temp = data.get(position).toString();
			int slashIndex = temp.lastIndexOf("/");
			pathSegment = temp.substring(slashIndex + 1, temp.length());
			// Parsing and the download request run on a new thread and write their results into
			// shared fields such as folderName, type, fileName and image.
			Thread t = new Thread() {
				@Override
				public void run() {
					// Entry is split into folder, type and file name
					folderStart = pathSegment.indexOf('~') + 1;
					// Example: for the segment x~Folder\jpg\pic.jpg, folderStart is the index
					// after '~' and folderEnd is the first backslash. That gives folderName
					// "Folder", type "jpg" and fileName "pic.jpg". If there is no '~', indexOf
					// returns -1 and folderStart becomes 0.
					folderEnd = pathSegment.indexOf('\\');
					folderName = pathSegment.substring(folderStart, folderEnd);
					String remainingString = pathSegment.substring(folderEnd + 1);
					int typeEnd = remainingString.indexOf('\\');
					type = remainingString.substring(0, typeEnd);
					fileName = remainingString.substring(typeEnd + 1);
					// The target file goes directly in the external storage root under fileName;
					// folderName and type are not part of this path.
					image = new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/"
							+ fileName);
					byte[] filename = fileName.getBytes();
					/**
					 * filename need to encode in base64
					 */
					newFileName = Base64.encode(filename);
					System.out.println("$$$$$$$$$$$$$$$$$$" + newFileName);
					try {
						//DOWNLOADING FILE
						String servicestring = Context.DOWNLOAD_SERVICE;
						DownloadManager downloadmanager;
						downloadmanager = (DownloadManager) getSystemService(servicestring);
						Uri uri = Uri.parse("https://files.example/downloads/sample.zip");
						DownloadManager.Request request = new DownloadManager.Request(uri);
						   
						 // start download
						 Long reference = downloadmanager.enqueue(request);

					} catch (Exception e) {
						// A failure here only sets error, which DownloadImageTask.onPostExecute
						// later reads.
						error = true;
						e.printStackTrace();
					}
				}
			};
			t.start();
		} catch (Exception e) {
			error = true;
			e.toString();
		}
	}
	/**
	 * 
	 * After image file downloads on client device need to refresh gallery so
	 * that we can see files on gallery
	 */
	public void RefreshGallary() {
		// Broadcasts ACTION_MEDIA_MOUNTED for the external storage root as a file URI, asking for
		// that volume to be rescanned so restored images show in the gallery.
		sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_MOUNTED,
				Uri.parse("file://"
						+ Environment
								.getExternalStorageDirectory())));
	}
	/**
	 * 
	 * getting the list of backed-up images from the server's master list
	 */
	private Vector fetchImagesFromServer() 
	{
		try 
		{
			data = new Vector();
			duplicateData = new Vector();

			// This method is called from onCreate, so on API levels above 9 StrictMode is relaxed
			// with permitAll to allow the network read on the main thread.
			if (android.os.Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();

				StrictMode.setThreadPolicy(policy);

			}
			URL yahoo = new URL(CommonEnviornment.common_URL
					+ "/phonebackup/users/" + arrayListNo.get(1)
					+ "/masterlist.txt");
			BufferedReader in = new BufferedReader(new InputStreamReader(
					yahoo.openStream()));

			while ((inputLine = in.readLine()) != null) {
				// Matching is case-sensitive and limited to these endings, so a line ending in
				// .Jpg or .JPEG is skipped.
				if (inputLine.endsWith(".jpg") || inputLine.endsWith(".png")
						|| inputLine.endsWith(".gif")
						|| inputLine.endsWith(".jpeg")
						|| inputLine.endsWith(".bmp")
						|| inputLine.endsWith(".JPG")
						|| inputLine.endsWith(".PNG")) {

					pathSegment = inputLine.trim();
					int lastindexofslash = pathSegment.lastIndexOf("\\");
					// Example: for the line a\b\cat.jpg, the display name is cat.jpg, the text
					// after the last backslash. The stored path becomes common_URL +
					// "/phonebackup/users/" + arrayListNo.get(0) + "/a\b\cat.jpg".
					duplicateData.addElement(pathSegment.substring(
							lastindexofslash + 1, pathSegment.length()));
					pathSegment = CommonEnviornment.common_URL
							+ "/phonebackup/users/" + arrayListNo.get(0)
							+ "/" + pathSegment;
					data.addElement(pathSegment);
					pathSegment = "";
				}

			}
			
		} catch (Exception e) {
			// Any failure ends the read loop, sets error and returns whatever was added before the
			// failure.
			error = true;
			e.toString();
		}
		return data;
	}
	/**
	 * Sends the same broadcast as RefreshGallary, but through ctx and with exceptions printed;
	 * decodeFile uses this one.
	 */
	public void GalleryRefresh()
	{
		try
		{
		ctx.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_MOUNTED,
				Uri.parse("file://"
						+ Environment
								.getExternalStorageDirectory())));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the mount broadcast and returns true only when external storage is not emulated; on
	 * emulated storage it sends nothing and returns false.
	 */
	public static boolean resetExternalStorageMedia(Context context) {

	    if(!Environment.isExternalStorageEmulated()){

	        Uri uri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
	        Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, uri);
	        context.sendBroadcast(intent);

	    }else{
	        return false;
	    }

	    return true;

	}
	/**
	 * Asks MediaScannerConnection to scan the single given path; the completion callback does
	 * nothing.
	 */
	public void notifyMediaScannerService(Context context, String path) {
	    MediaScannerConnection.scanFile(context,
	            new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
	                public void onScanCompleted(String path, Uri uri) {
	                }
	            });
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home reports RESULT_CANCELED to the caller and leaves with the reverse slide. Other
			// items return false so they are not consumed here.
			setResult(RESULT_CANCELED);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			finish();
			return true;
		default:
			return false;
		}

	}
	/**
	 * image must already be set by handleListItemClick; otherwise createNewFile throws and error
	 * is set. The source is read in blocks of up to 1024 bytes, and each block is Base64-decoded
	 * on its own. That fits full blocks, because 1024 is a multiple of Base64's 4-character
	 * groups.
	 */
	private void decodeFile() {
		try {
			image.createNewFile();
			byte[] byteArray = new byte[1024];
			FileInputStream fstream = new FileInputStream(
					CommonEnviornment.imageFile);
			out1 = new FileOutputStream(image);
			int c;
			while ((c = fstream.read(byteArray)) != -1) {
				decodedChunk = new String(byteArray, 0, c);
				byte[] decodedChunkByte = Base64.decode(decodedChunk);
				try {

					out1.write(decodedChunkByte);
					out1.flush();

				} catch (Exception e) {
					error = true;
					e.printStackTrace();

				}
			}
			out1.close();
			
			// Runs only after the output is closed, so the finished file is what the gallery
			// rescan finds.
			GalleryRefresh();

		
		} catch (Exception e) {
			error = true;
			e.printStackTrace();
		}

	}
	/**
	 * Drives the restore notification: onPreExecute posts it at 0 of 100, onProgressUpdate moves
	 * the bar, and onPostExecute replaces it with a success or failure message chosen by error.
	 * doInBackground does no work and returns null.
	 */
	public class DownloadImageTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mBuilder = new NotificationCompat.Builder(ImageRestoreActivity.this);
			mBuilder.setContentTitle("Mob Security").setContentText(
					"Image restoring is in progress").setSmallIcon(
					android.R.drawable.stat_sys_download);
			mBuilder.setProgress(100, 0, false);
			mNotifyManager.notify(id_download, mBuilder.build());

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mBuilder.setProgress(100, values[0], false);
			// Displays the progress bar for the first time.
			mNotifyManager.notify(id_download, mBuilder.build());
			super.onProgressUpdate(values);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (error) {
					mBuilder.setContentTitle("Mob Security").setContentText(
							"Image restored failed please try again").setSmallIcon(
							android.R.drawable.stat_sys_download_done);
					// Max and progress of 0 with indeterminate false removes the progress bar from
					// the final notification.
					mBuilder.setProgress(0, 0, false);
					mNotifyManager.notify(id_download, mBuilder.build());

				} else {
					mBuilder.setContentTitle("Mob Security").setContentText(
							"Image restored successfully").setSmallIcon(
							android.R.drawable.stat_sys_download_done);
					mBuilder.setProgress(0, 0, false);
					mNotifyManager.notify(id_download, mBuilder.build());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
