/*
 * Shows a grid of image backups listed on the backup server for this device's user folder and
 * restores a tapped image to local storage. onCreate starts ServerFetchImageTask, which reads
 * masterlist.txt into the data Vector; its onPostExecute copies that into imageUrls and binds
 * ImageAdapter to the grid. A tap stores the index in pos and opens a confirmation dialog whose OK
 * handler derives fileName and enqueues a DownloadManager request, saving its id in default shared
 * preferences. downloadReceiver, registered only between onResume and onPause, reads that id back
 * and toasts the status, while DownloadImageTask and decodeFile write files under the app-name
 * folder.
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
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.utils.Base64;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.util.ByteArrayBuffer;

public class RestoreImageGridActivity extends AbsListViewBaseActivity {

    /**
     * Full image URLs in list order, copied from data once the fetch task finishes; grid positions
     * and pos index into it, so it must match data element for element.
     */
    String[] imageUrls;
    String currentPath;
    DisplayImageOptions options;
    SharedPreferences preferenceManager;
    DownloadManager downloadManager;
    String inputLine;
    /**
     * File names taken after the last backslash of each listed path, kept parallel to data.
     */
    public Vector duplicateData;
    /**
     * Full server URLs of the listed images, rebuilt from scratch on each fetch.
     */
    public Vector data;
    ArrayList<String> arrayListNo;
    FileOutputStream outStream;
    String chunk;
    File image;
    /**
     * Set by the download thread from the listed path and used as the destination name by the
     * enqueued request, DownloadImageTask and decodeFile.
     */
    String fileName;
    /**
     * Index of the tapped grid cell; the OK handler, its thread and DownloadImageTask read it
     * later, so a new tap before they run makes them act on the new cell.
     */
    int pos;
    String bkuFolder;
    String newFileName;
    String folderName;
    int folderStart;
    int folderEnd;
    String type;
    Context ctx;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_image_grid);
        try {
            ctx = this;
            // fetchImagesFromServer reads the second entry of this list as the user folder segment
            // of every server URL.
            arrayListNo = CommonMethods.callIMEI(ctx);
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            preferenceManager = PreferenceManager.getDefaultSharedPreferences(this);
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            );
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebarbaground));
            try {
                // Init runs first so listView is assigned before onPostExecute casts it and sets
                // the adapter.
                Init();
                new ServerFetchImageTask().execute();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();

        }
    }

    private void Init() {

        try {
            listView = (GridView) findViewById(R.id.gridview);
            // Taps go through handleListItemClick, which asks for confirmation before any restore
            // starts.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    handleListItemClick(position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleListItemClick(int position) {
        try {
            // Saved before the dialog opens because the OK handler reads the index from this
            // field, not from the click.
            pos = position;

            ImageRestoreAlert(this,
                    getResources().getString(R.string.app_name),
                    "Image restore will take place in background. For Image restore status please check Notification Bar."
                            + " Do you want to continue?");


        } catch (Exception e) {
            e.toString();

        }

    }


    private Vector fetchImagesFromServer() {

        try {


            data = new Vector();
            duplicateData = new Vector();

            // Permits network access on the calling thread, here the AsyncTask worker; the policy
            // applies to that thread only.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

            }

            // Builds common_URL/phonebackup/users/<second arrayListNo entry>/masterlist.txt, which
            // is read as one image path per line.
            URL Url = new URL(CommonEnviornment.common_URL + "/phonebackup/users/" + arrayListNo.get(1) + "/masterlist.txt");


            BufferedReader in = new BufferedReader(new InputStreamReader(Url.openStream()));


            while ((inputLine = in.readLine()) != null) {

                // The extension test runs on the untrimmed line and is case sensitive apart from
                // .JPG and .PNG, so "a.Jpg" or "a.jpg " with a trailing space is skipped.
                if (inputLine.endsWith(".jpg") || inputLine.endsWith(".png") || inputLine.endsWith(".gif") || inputLine.endsWith(".jpeg") || inputLine.endsWith(".bmp") || inputLine.endsWith(".JPG") || inputLine.endsWith(".PNG")) {


                    currentPath = inputLine.trim();
                    // For "x~Pics\Camera\img1.jpg" the last backslash is at index 13, so
                    // duplicateData gets "img1.jpg"; with no backslash num is -1 and the whole
                    // path is kept.
                    int num = currentPath.lastIndexOf("\\");
                    duplicateData.addElement(currentPath.substring(num + 1, currentPath.length()));

                    // The relative path is appended unchanged, backslashes included; the OK
                    // handler swaps them for slashes when it builds the download request.
                    currentPath = CommonEnviornment.common_URL + "/phonebackup/users/" + arrayListNo.get(1) + "/" + currentPath;

                    data.addElement(currentPath);
                    currentPath = "";

                }

            }

        } catch (Exception e3) {

            // On any failure reading stops, the entries gathered so far are still returned and
            // shown, and error stays set for DownloadImageTask.onPostExecute to read.
            error = true;
            e3.toString();
        }

        return data;


    }

    /**
     * Restores an image from CommonEnviornment.imageFile, which holds Base64 text, into fileName
     * under the app-name folder on external storage.
     */
    private void decodeFile() {
        try {
            // With a null imageFile this call throws, the catch sets error and nothing is written.
            CommonEnviornment.imageFile.length();
            CommonMethods.createDirIfNotExists(getResources().getString(R.string.app_name));
            image = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name), fileName);
            // createNewFile leaves an existing file in place; the FileOutputStream below then
            // truncates it.
            image.createNewFile();

            byte buffer[] = new byte[1024];

            FileInputStream fileIn = new FileInputStream(CommonEnviornment.imageFile);

            outStream = new FileOutputStream(image);


            int bytesRead;


            // Each read is decoded on its own, which keeps Base64 groups intact because 1024
            // characters are exactly 256 four-character groups, as long as every read except the
            // last returns a full buffer.
            while ((bytesRead = fileIn.read(buffer)) != -1) {

                // new String uses the platform default charset, which maps the ASCII Base64
                // alphabet byte for byte.
                chunk = new String(buffer, 0, bytesRead);

                byte[] data = Base64.decode(chunk);
                try {
                    outStream.write(data);
                    outStream.flush();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            outStream.close();


        } catch (Exception e) {
            error = true;
            e.printStackTrace();
        }


    }

    public void GalleryRefresh() {
        try {

            // Broadcasts a media-mounted intent for the external storage root so the gallery
            // rescans and lists the restored file; any exception is only printed.
            ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a two-button dialog from error_alert_dialog_ok_layout and keeps it in the static
     * alertDialog so both button handlers can dismiss it.
     */
    public void ImageRestoreAlert(Activity activity, String title,
                                  String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            View alertDialogView = inflater.inflate(
                    R.layout.error_alert_dialog_ok_layout, null);

            TextView titleTV = (TextView) alertDialogView
                    .findViewById(R.id.alert_dailog_title_tv);
            TextView messageTV = (TextView) alertDialogView
                    .findViewById(R.id.alert_dailog_message_tv);

            Button cancelButton = (Button) alertDialogView
                    .findViewById(R.id.alert_dialog_canel_btn);
            Button okButton = (Button) alertDialogView
                    .findViewById(R.id.alert_dialog_ok_btn);

            titleTV.setText(title);
            messageTV.setText(message);

            // OK dismisses first, then works from the shared pos, so it restores whichever cell
            // was tapped last.
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        alertDialog.dismiss();

                        // data and imageUrls hold the same URLs in the same order, so the name
                        // taken here matches the URL the thread downloads.
                        String temp = data.get(pos).toString();
                        int num = temp.lastIndexOf("/");
                        // Keeps the text after the last slash, which is the whole masterlist line
                        // when that line has no slashes.
                        currentPath = temp.substring(num + 1, temp.length());

                        // Parsing and enqueueing run on a separate thread that writes the shared
                        // fields folderName, type and fileName; the toast below can appear before
                        // the request is queued.
                        Thread t1 = new Thread() {
                            public void run() {
                                // Path layout: ...~folder\type\fileName
                                folderStart = currentPath.indexOf('~') + 1;
                                // For "x~Pics\Camera\img1.jpg" folderStart is 2 and folderEnd 6,
                                // giving folderName "Pics"; without a '~' folderStart becomes 0,
                                // and without a backslash the substring throws inside this thread.
                                folderEnd = currentPath.indexOf('\\');
                                folderName = currentPath.substring(folderStart, folderEnd);

                                String remainingString = currentPath.substring(folderEnd + 1);

                                int typeEnd = remainingString.indexOf('\\');


                                // The remainder "Camera\img1.jpg" has typeEnd 6, giving type
                                // "Camera" and then fileName "img1.jpg"; only fileName is used
                                // below.
                                type = remainingString.substring(0, typeEnd);

                                fileName = remainingString.substring(typeEnd + 1);


                                // Backslashes from the masterlist path become slashes so the
                                // relative part forms a URL path.
                                String change_url = imageUrls[pos].replace("\\", "/");
                                Uri Download_Uri = Uri.parse(change_url);

                                DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

                                //Restrict the types of networks over which this download may proceed.
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                                //Set whether this download may proceed over a roaming connection.
                                request.setAllowedOverRoaming(false);
                                //Set the title of this download, to be displayed in notifications (if enabled).
                                request.setTitle("Mobi Security");
                                //Set a description of this download, to be displayed in notifications (if enabled)
                                request.setDescription("Image restoring");

                                // Ensures the app-name folder exists before the request names it
                                // as destination.
                                CommonMethods.createDirIfNotExists(getResources().getString(R.string.app_name));

                                // Media scanning and a completion notification are only requested
                                // on API 11 and above.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    request.allowScanningByMediaScanner();
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                }

                                // With external storage present the file goes to a public folder
                                // named after the app, otherwise to this app's external Downloads
                                // directory, under the same fileName.
                                if (CommonMethods.isSDPresent()) {
                                    request.setDestinationInExternalPublicDir("/" + getResources().getString(R.string.app_name), fileName);
                                } else {
                                    request.setDestinationInExternalFilesDir(RestoreImageGridActivity.this, Environment.DIRECTORY_DOWNLOADS, fileName);
                                }
                                //Enqueue a new download and save the referenceId
                                long downloadReferenceId = downloadManager.enqueue(request);

                                // Only the newest id is kept, so downloadReceiver reports on the
                                // last enqueued restore even when an earlier one triggered the
                                // broadcast.
                                SharedPreferences.Editor PrefEdit = preferenceManager.edit();
                                PrefEdit.putLong(strPref_Download_ID, downloadReferenceId);
                                PrefEdit.commit();

                            }
                        };
                        t1.start();

                        Toast.makeText(RestoreImageGridActivity.this, "Image restore is in progress", Toast.LENGTH_LONG).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            builder.setView(alertDialogView);
            // The handlers read this static field at click time, so they dismiss the dialog
            // created here.
            alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.toString();
        }
    }
    int noOfChunk_download = 0;

    /**
     * Loads the masterlist off the UI thread behind a modal progress dialog, then fills the grid.
     */
    public class ServerFetchImageTask extends
            AsyncTask<Void, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            authProgressDialog = ProgressDialog
                    .show(RestoreImageGridActivity.this, null, "Please wait\nimages loading...");
        }

        @Override
        protected Integer doInBackground(Void... params) {


            try {
                // Results are left in the data field rather than returned, so the Integer result
                // is always null.
                fetchImagesFromServer();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {

            try {
                authProgressDialog.dismiss();


                // Copies data into imageUrls, which the adapter and download code index by
                // position; an empty masterlist gives a zero-length array and an empty grid.
                imageUrls = new String[data.size()];
                for (int i = 0; i < data.size(); i++) {
                    imageUrls[i] = data.get(i).toString();
                }

                // Display options for every cell: stub drawable while loading, error drawable on
                // failure, memory and disk caching enabled.
                options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.ic_stub)
                        .showImageForEmptyUri(R.drawable.ic_empty)
                        .showImageOnFail(R.drawable.ic_error)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.ALPHA_8)
                        .build();

                ((GridView)listView).setAdapter(new ImageAdapter());
                CommonMethods.showAlertWithOk(RestoreImageGridActivity.this, getResources().getString(R.string.app_name),
                        "Tap the image file to restore." +
                                "\nOnly one image file can restore at a time.");

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Holds one cell's views in the cell's tag so recycled cells skip findViewById.
     */
    static class ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;
    }

    /**
     * Binds imageUrls to grid cells; positions are array indices, which is what the click handler
     * stores in pos.
     */
    public class ImageAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public Object getItem(int position) {
            // No item object is exposed; callers work from the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            final ViewHolder holder;
            // A null view means no recycled cell, so one is inflated and its holder attached;
            // otherwise the holder comes from the tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
                assert view != null;
                holder = new ViewHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }


            // init runs on every bind; Universal Image Loader keeps its first configuration and
            // ignores later init calls.
            imageLoader.init(ImageLoaderConfiguration.createDefault(RestoreImageGridActivity.this));
            // The listener shows the cell's progress bar while loading and hides it on success or
            // failure.
            imageLoader.displayImage(imageUrls[position], holder.imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    holder.progressBar.setVisibility(View.GONE);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Percent loaded, e.g. 512 of 2048 bytes gives round(25.0) = 25.
                    holder.progressBar.setProgress(Math.round(100.0f * current / total));
                }
            });


            return view;
        }
    }

    int downloadedSize = 0;

    int totalSize = 0;
    final String strPref_Download_ID = "PREF_DOWNLOAD_ID";
    private ProgressDialog authProgressDialog;
    private boolean error = false;
    /**
     * Reports status of the download whose id was last saved under strPref_Download_ID; a missing
     * id reads as 0.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            //check status of the download
            DownloadManager.Query downloadQuery = new DownloadManager.Query();

            //Set the query filter to match the one we used to start the download
            long downloadReference = preferenceManager.getLong(strPref_Download_ID, 0);
            downloadQuery.setFilterById(downloadReference);

            //Query the download manager about downloads that have been requested.
            Cursor cursor = downloadManager.query(downloadQuery);
            // No row means the id is unknown to DownloadManager, and nothing is shown.
            if (cursor.moveToFirst()) {

                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(columnIndex);

                int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                // reason is only shown for failed and paused downloads, the two messages that
                // include it.
                int reason = cursor.getInt(columnReason);

                if (status == DownloadManager.STATUS_SUCCESSFUL) {

                    //Retrieve the saved request id
                    long downloadID = preferenceManager.getLong(strPref_Download_ID, 0);

                    Toast.makeText(getApplicationContext(), "Mobi Security image restore successfully", Toast.LENGTH_LONG).show();


                } else if (status == DownloadManager.STATUS_FAILED) {
                    Toast.makeText(RestoreImageGridActivity.this, "Mobi Security image restore FAILED!\n" + "reason of " + reason, Toast.LENGTH_LONG).show();
                } else if (status == DownloadManager.STATUS_PAUSED) {
                    Toast.makeText(RestoreImageGridActivity.this, "Mobi Security image restore PAUSED!\n" + "reason of " + reason, Toast.LENGTH_LONG).show();
                } else if (status == DownloadManager.STATUS_PENDING) {
                    Toast.makeText(RestoreImageGridActivity.this, "Mobi Security image restore PENDING!", Toast.LENGTH_LONG).show();
                } else if (status == DownloadManager.STATUS_RUNNING) {
                    Toast.makeText(RestoreImageGridActivity.this, "Mobi Security image restore RUNNING!", Toast.LENGTH_LONG).show();
                }
            }
        }
    };
    /**
     * Static so the dialog handlers reach it; each new dialog replaces the previous reference.
     */
    static AlertDialog alertDialog;
    String total_size_String = "";
    String error_String = "Failed to restore image";
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifyManager;
    /**
     * Single notification id, so every DownloadImageTask update replaces the same notification.
     */
    int id_download = 1;

    @Override
    public void onResume() {
        // The receiver is registered only while the activity is in the foreground, so completions
        // during a pause produce no toast, though DownloadManager's own notification still
        // appears.
        super.onResume();

        //register download receiver
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        super.onPause();
        //Unregister download receiver
        unregisterReceiver(downloadReceiver);
    }


    /**
     * Downloads imageUrls[pos] directly, showing progress in notification id_download, and saves
     * it as fileName under the app-name folder; fileName must already be set.
     */
    public class DownloadImageTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Creates the progress notification on the UI thread with a 0 to 100 bar.
            mBuilder = new NotificationCompat.Builder(RestoreImageGridActivity.this);
            mBuilder.setContentTitle("Mob Security")
                    .setContentText("Image restoring is in progress")
                    .setSmallIcon(android.R.drawable.stat_sys_download);
            //This value controls the length of the progress meter
            mBuilder.setProgress(100, 0, false);
            mNotifyManager.notify(id_download, mBuilder.build());
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            // Receives the integer percent published per byte and reposts the same notification.
            mBuilder.setProgress(100, progress[0], false);
            mNotifyManager.notify(id_download, mBuilder.build());


            super.onProgressUpdate(progress);
        }

        @Override
        protected Integer doInBackground(Void... params) {

            try {
                URL sourceUrl = new URL(imageUrls[pos]);

                CommonMethods.createDirIfNotExists(getResources().getString(R.string.app_name));

                File file = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name), fileName);


                // The file is created empty up front and filled only after the whole response is
                // buffered, so a failure leaves it empty.
                file.createNewFile();

                long startTime = System.currentTimeMillis();


                URLConnection ucon = sourceUrl.openConnection();
                // getContentLength is -1 when the server sends no length, which makes the
                // percentages below negative; 0 makes the integer division throw, caught below as
                // an error.
                totalSize = ucon.getContentLength();
                Long totalSizeLong = (long) totalSize;


                total_size_String = CommonMethods.getFileSize(totalSizeLong);

                InputStream is = ucon.getInputStream();
                BufferedInputStream inStream = new BufferedInputStream(is);


                // The whole image is held in memory; the buffer starts at 50 bytes and grows as
                // bytes are appended.
                ByteArrayBuffer baf = new ByteArrayBuffer(50);

                int current = 0;

                // Reads one byte at a time and posts progress for every byte; 300 of 1200 bytes
                // gives n = 30000 / 1200 = 25.
                while ((current = inStream.read()) != -1) {
                    baf.append((byte) current);
                    downloadedSize += 1;
                    setProgress(downloadedSize);
                    // downloadedSize * 100 is int arithmetic, so it leaves the int range once more
                    // than 21,474,836 bytes are read.
                    int n = (int) ((downloadedSize * 100) / totalSize);
                    publishProgress(n);
                    float percent = (float) downloadedSize / (float) totalSize * (float) 100;
                    // Notification text combines the downloaded and total sizes from
                    // CommonMethods.getFileSize with the truncated percent.
                    mBuilder.setContentText("Downloaded " + CommonMethods.getFileSize(Long.valueOf(downloadedSize)) + " " + total_size_String + " " + ((int) percent) + "%)");
                    mNotifyManager.notify(id_download, mBuilder.build());
                }

                FileOutputStream fos = new FileOutputStream(file);
                fos.write(baf.toByteArray());
                fos.close();


            } catch (MalformedURLException e) {
                // MalformedURLException is caught before its superclass IOException; every failure
                // records its text in error_String for the final notification.
                error = true;
                error_String = e.toString();
                e.printStackTrace();
            } catch (IOException e) {
                error = true;
                error_String = e.toString();
                e.printStackTrace();
            }


            catch (Exception e) {
                error = true;
                error_String = e.toString();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Integer result) {
            try {
                // error is an activity field also set by the fetch and decodeFile, so a failure
                // there also selects the error message here.
                if (error) {

                    mBuilder.setContentTitle("Mob Security")
                            .setContentText(error_String)
                            .setSmallIcon(android.R.drawable.stat_sys_download_done);
                    // setProgress(0, 0, false) removes the bar from the notification.
                    mBuilder.setProgress(0, 0, false);
                    mNotifyManager.notify(id_download, mBuilder.build());
                } else {

                    mBuilder.setContentTitle("Mob Security")
                            .setContentText("Image restoring successfully")
                            .setSmallIcon(android.R.drawable.stat_sys_download_done);
                    mBuilder.setProgress(0, 0, false);
                    mNotifyManager.notify(id_download, mBuilder.build());
                    // A gallery rescan is only requested on success.
                    GalleryRefresh();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
