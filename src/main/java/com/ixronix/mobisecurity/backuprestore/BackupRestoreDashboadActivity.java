/*
 * Shows a backup and restore screen with two arc menus, one for backup and one for restore, each
 * holding five items, and the Backup and Restore buttons switch which menu is visible. Photo,
 * video and music items open other activities, and the SMS items start services after a confirm
 * dialog. The contact items run task chains inside this class. Backup reads every contact's vCard
 * into one file and posts it to the server in 100 KB chunks framed by START and END messages.
 * Restore downloads a file, then offers to delete the device contacts and open the file as a
 * vCard. The tasks share the fields mBuilder, mNotifyManager, error, contact_count and count, and
 * a logout broadcast finishes the activity.
 */
package com.ixronix.mobisecurity.backuprestore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.capricorn.ArcMenu;
import com.ixronix.mobisecurity.DashboardOptionsActivityNew;
import com.ixronix.mobisecurity.R;
import com.ixronix.mobisecurity.backup.BackupMultiPhotoSelectActivity;
import com.ixronix.mobisecurity.backup.BackupVideoActivity;
import com.ixronix.mobisecurity.backup.Mp3BackupActivity;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.insurance.InsuranceDashboardOptionsActivity;
import com.ixronix.mobisecurity.restore.MusicRestoreActivity;
import com.ixronix.mobisecurity.restore.RestoreImageGridActivity;
import com.ixronix.mobisecurity.restore.RestoreVideoActivity;
import com.ixronix.mobisecurity.service.SMSRestoreService;
import com.ixronix.mobisecurity.service.SMSUploadService;
import com.ixronix.mobisecurity.setting.SettingOptionsActivity;
import com.ixronix.mobisecurity.utils.MobiSecurityWebServices;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class BackupRestoreDashboadActivity extends SherlockActivity implements
		OnClickListener {
	/**
	 * Backup menu, filled by initArcMenu1 from ITEM_DRAWABLES_BACKUP; it starts invisible and is
	 * shown by the Backup button.
	 */
	private ArcMenu arcMenu;
	/**
	 * Order matters: initArcMenu1 dispatches on each item's index, so 0 to 4 run the photo, video,
	 * audio, contacts and SMS actions in that order.
	 */
	int[] ITEM_DRAWABLES_BACKUP;
	/**
	 * Restore menu, filled by initArcMenu2 from ITEM_DRAWABLES_RESTORE; at most one of the two
	 * menus is visible after a button tap.
	 */
	private ArcMenu arcMenu2;
	int[] ITEM_DRAWABLES_RESTORE;

	/**
	 * Created in BackupRestoreLink.onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog authProgressDialog;
	SharedPreferences preferenceManager;

	Button dashboard_Button, setting_Button, insurance_Button, exit_Button,
			mBtnBackup, mBtnRestore;

	// Progressbar
	private NotificationManager mNotifyManager;
	/**
	 * Shared notification builder; each contact task replaces it in onPreExecute and keeps
	 * re-posting it under that task's notification id.
	 */
	private NotificationCompat.Builder mBuilder;

	// String
	String inputLine, fileName;

	// Integer
	int size, total, count, noOfChunks;
	StringBuffer contacts_temp = new StringBuffer();
	/**
	 * Running byte total for DownloadContactFileAsync, divided by totalSize to get the percent
	 * shown in the notification.
	 */
	int downloadedSize = 0;
	final String strPref_contact_Download_ID = "PREF_DOWNLOAD_ID";
	private FileOutputStream mFileOutputStream = null;

	/**
	 * Content-Length of the contact download; URLConnection reports -1 when the server sends no
	 * length, and 0 sets contact_available.
	 */
	int totalSize = 0;
	/**
	 * i doubles as the loop counter in both initArcMenu methods, which is why each listener copies
	 * it into a final local.
	 */
	int i = 0, j = 0;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private LogoutReceiver logoutReceiver;

	// Alertdailog
	static AlertDialog alertDialog;

	// ArrayList
	ArrayList<String> arrayListNo;

	// String
	String response = "";

	// Booleans
	boolean error, contact_available = false;

	/** DownloadManger */
	DownloadManager contactdownloadManager;

	/**
	 * Context
	 */
	private Context mContext;

	/**
	 * Integer
	 */
	int id_contact_restore = 8, contact_count, read;
	String contact_result_String = "";
	/**
	 * Last reply body from sendData, or the exception message when the post fails.
	 */
	private String content = null;
	/**
	 * Integer
	 */
	int id_contact = 4;

	// String
	String vacard_data_String = "";

	/**
	 * The layout must be set before init because init finds every view by id. An exception other
	 * than a missing resource that is thrown in init, or any failure later in this block, is
	 * caught and printed, and the activity stays open in whatever state it reached.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_restore_home);
		try {
			init();
			// The contact tasks' onPreExecute call notify on this, so it has to be set before any
			// menu item can start one.
			mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			preferenceManager = PreferenceManager
					.getDefaultSharedPreferences(this);

			// Init Components
			contactdownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			// Register Logout Broadcast
			logoutReceiver = new LogoutReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.package.ACTION_LOGOUT");
			// Listens for the same action the exit dialog broadcasts, so confirming exit finishes
			// this screen.
			registerReceiver(logoutReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * Initialize componets
	 **/
	@SuppressWarnings("deprecation")
	private void init() {
		try {
			mContext = this;
			// One drawable per menu item; the array length sets how many items initArcMenu1 adds.
			ITEM_DRAWABLES_BACKUP = new int[] { R.drawable.image,
					R.drawable.video, R.drawable.audio, R.drawable.contacts,
					R.drawable.sms };

			ITEM_DRAWABLES_RESTORE = new int[] { R.drawable.image,
					R.drawable.video, R.drawable.audio, R.drawable.contacts,
					R.drawable.sms };
			// The element at index 1 is later used as the user path segment of the download URL
			// and as the prefix of every contact upload message.
			arrayListNo = CommonMethods.callIMEI(mContext);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.titlebarbaground));

			arcMenu = (ArcMenu) findViewById(R.id.arc_menu);
			arcMenu2 = (ArcMenu) findViewById(R.id.arc_menu2);
			// Both menus start hidden; the Backup and Restore buttons reveal one at a time.
			arcMenu.setVisibility(View.INVISIBLE);
			arcMenu2.setVisibility(View.INVISIBLE);

			dashboard_Button = (Button) findViewById(R.id.dashboard);
			dashboard_Button.setOnClickListener(this);

			setting_Button = (Button) findViewById(R.id.setting);
			setting_Button.setOnClickListener(this);

			insurance_Button = (Button) findViewById(R.id.insurance);
			insurance_Button.setOnClickListener(this);

			exit_Button = (Button) findViewById(R.id.exit);
			exit_Button.setOnClickListener(this);

			mBtnBackup = (Button) findViewById(R.id.backup_btn);
			mBtnRestore = (Button) findViewById(R.id.restore_btn);

			// A missing "WOI" preference returns "", so the insurance button stays visible unless
			// the stored value is exactly "true".
			if ((PreferenceManager.getDefaultSharedPreferences(mContext)
					.getString("WOI", "")).equals("true"))
				insurance_Button.setVisibility(View.GONE);

			// If the restore menu is expanded, it is collapsed with its hint animation first, so
			// only one arc is open when the backup menu is shown and toggled.
			mBtnBackup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (arcMenu2.mArcLayout.isExpanded()) {
						arcMenu2.mHintView
								.startAnimation(ArcMenu
										.createHintSwitchAnimation(arcMenu2.mArcLayout
												.isExpanded()));
						arcMenu2.mArcLayout.switchState(true);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							arcMenu.setVisibility(View.VISIBLE);
							arcMenu2.setVisibility(View.INVISIBLE);
							arcMenu.mHintView
									.startAnimation(ArcMenu
											.createHintSwitchAnimation(arcMenu.mArcLayout
													.isExpanded()));
							arcMenu.mArcLayout.switchState(true);
						}
					});

					// The click arrives on the UI thread, so runOnUiThread has already run the
					// Runnable and isExpanded reflects the new state. The first tap expands the
					// menu and selects the button; a second tap collapses it and clears the
					// selection.
					if (arcMenu.mArcLayout.isExpanded()) {
						mBtnBackup.setSelected(true);
					} else {
						mBtnBackup.setSelected(false);
					}
					if (mBtnRestore.isSelected()) {
						mBtnRestore.setSelected(false);
					}

				}
			});

			// Mirror of the Backup handler: collapse the backup arc if it is open, then show and
			// toggle the restore arc.
			mBtnRestore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (arcMenu.mArcLayout.isExpanded()) {
						arcMenu.mHintView
								.startAnimation(ArcMenu
										.createHintSwitchAnimation(arcMenu.mArcLayout
												.isExpanded()));
						arcMenu.mArcLayout.switchState(true);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							arcMenu.setVisibility(View.INVISIBLE);
							arcMenu2.setVisibility(View.VISIBLE);
							arcMenu2.mHintView
									.startAnimation(ArcMenu
											.createHintSwitchAnimation(arcMenu2.mArcLayout
													.isExpanded()));
							arcMenu2.mArcLayout.switchState(true);
						}
					});
					// As in the Backup handler, the Runnable has already run here, so this reads
					// the toggled state of the restore arc.
					if (arcMenu2.mArcLayout.isExpanded()) {
						mBtnRestore.setSelected(true);
					} else {
						mBtnRestore.setSelected(false);
					}
					if (mBtnBackup.isSelected()) {
						mBtnBackup.setSelected(false);
					}

				}
			});

			// Set onIten ClickListioner
			initArcMenu1(arcMenu, ITEM_DRAWABLES_BACKUP);
			// Both menus receive their items only after the buttons are wired, so the first tap
			// already finds a full arc.
			initArcMenu2(arcMenu2, ITEM_DRAWABLES_RESTORE);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/******************* ArcMenu ********************/
	private void initArcMenu1(ArcMenu menu, int[] itemDrawables) {
		// Adds one ImageView per drawable, and each click handler branches on its own captured
		// index. An array longer than five would add items whose clicks do nothing.
		final int itemCount = itemDrawables.length;
		for (i = 0; i < itemCount; i++) {
			ImageView item = new ImageView(this);
			item.setImageResource(itemDrawables[i]);
			// Needed because the listener runs later, when the shared field i has already advanced
			// to itemCount.
			final int position = i;

			menu.addItem(item, new OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent;
					if (position == 0) {
						try {
							intent = new Intent(BackupRestoreDashboadActivity.this,
									BackupMultiPhotoSelectActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
							// Clearing the selection means the Backup button shows as unselected
							// when the user returns from the launched screen.
							mBtnBackup.setSelected(false);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} else if (position == 1) {
						try {
							intent = new Intent(BackupRestoreDashboadActivity.this,
									BackupVideoActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
							mBtnBackup.setSelected(false);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else if (position == 2) {
						try {
							mBtnBackup.setSelected(false);
							intent = new Intent(BackupRestoreDashboadActivity.this,
									Mp3BackupActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
							mBtnBackup.setSelected(false);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} else if (position == 3) {
						try {
							// Contact backup only opens a confirmation here; the read and upload
							// chain starts from that dialog's OK button.
							uploadContactsAlert(BackupRestoreDashboadActivity.this,
									getResources().getString(
											R.string.app_name),
									getResources()
											.getString(
													R.string.contact_upload_background_txt));
							mBtnBackup.setSelected(false);
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						}
					} else if (position == 4) {
						try {
							// SMS backup is confirmed first; the upload itself runs in
							// SMSUploadService.
							uploadSMSAlert(BackupRestoreDashboadActivity.this,
									getResources().getString(
											R.string.app_name),
									getResources()
											.getString(
													R.string.sms_upload_background_txt));
							mBtnBackup.setSelected(false);
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Same construction as initArcMenu1, for restore: 0 image grid, 1 video, 2 music, 3 contact
	 * restore confirmation, 4 SMS restore confirmation.
	 */
	private void initArcMenu2(ArcMenu menu, int[] itemDrawables) {
		final int itemCount = itemDrawables.length;
		for (i = 0; i < itemCount; i++) {
			ImageView item = new ImageView(this);
			item.setImageResource(itemDrawables[i]);

			final int position = i;
			menu.addItem(item, new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent;
					if (position == 0) {
						try {
							intent = new Intent(
									BackupRestoreDashboadActivity.this,
									RestoreImageGridActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
							mBtnRestore.setSelected(false);

						} catch (Exception e1) {
							e1.printStackTrace();
						}

					} else if (position == 1) {
						try {
							intent = new Intent(
									BackupRestoreDashboadActivity.this,
									RestoreVideoActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
							mBtnRestore.setSelected(false);

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (position == 2) {
						try {
							intent = new Intent(
									BackupRestoreDashboadActivity.this,
									MusicRestoreActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
							mBtnRestore.setSelected(false);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} else if (position == 3) {
						try {
							// Contact restore chain: this dialog, then startContactDownload, then
							// DownloadContactFileAsync, then ContactRestoreAlert once the file has
							// downloaded.
							ContactRestoreFirstAlert(
									BackupRestoreDashboadActivity.this,
									getResources().getString(
											R.string.app_name),
									getResources()
											.getString(
													R.string.contact_restore_background_txt));
							mBtnRestore.setSelected(false);
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						}
					} else if (position == 4) {
						try {
							SMSRestoreAlert(BackupRestoreDashboadActivity.this,
									getResources().getString(
											R.string.app_name),
									getResources()
											.getString(
													R.string.sms_restore_background_txt));
							mBtnRestore.setSelected(false);
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Results from launched activities are passed to the superclass only; nothing here acts on
	 * them.
	 */
	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a custom dialog from error_alert_dialog_ok_layout and stores it in the static
	 * alertDialog so its buttons can dismiss it. Any dialog built later replaces that reference.
	 * OK starts the contact download and Cancel only closes the dialog. Failures while building
	 * the dialog are swallowed, so no dialog appears.
	 */
	public void ContactRestoreFirstAlert(Activity activity, String title,
			String message) {

		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			final View errorAlertView = activity.getLayoutInflater().inflate(
					R.layout.error_alert_dialog_ok_layout, null);

			TextView txtTitle = (TextView) errorAlertView
					.findViewById(R.id.alert_dailog_title_tv);
			TextView txtMessage = (TextView) errorAlertView
					.findViewById(R.id.alert_dailog_message_tv);
			Button btnCancel = (Button) errorAlertView
					.findViewById(R.id.alert_dialog_canel_btn);
			Button btnOK = (Button) errorAlertView
					.findViewById(R.id.alert_dialog_ok_btn);

			txtTitle.setText(title);
			txtMessage.setText(message);

			btnOK.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						alertDialog.dismiss();
						// Fetched again so the download's onPreExecute has a manager to post its
						// first notification to.
						mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						startContactDownload();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});

			builder.setView(errorAlertView);
			alertDialog = builder.create();

			alertDialog.show();

		} catch (Exception ex) {
			ex.toString();
		}
	}

	/**
	 * Same dialog pattern. OK starts UploadReadContactsTask, which writes the contacts file and,
	 * if any contacts were read, chains into UploadContactsTask.
	 */
	public void uploadContactsAlert(Activity activity, String title,
			String message) {

		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			final View errorAlertView = activity.getLayoutInflater().inflate(
					R.layout.error_alert_dialog_ok_layout, null);

			TextView txtTitle = (TextView) errorAlertView
					.findViewById(R.id.alert_dailog_title_tv);
			TextView txtMessage = (TextView) errorAlertView
					.findViewById(R.id.alert_dailog_message_tv);
			Button btnCancel = (Button) errorAlertView
					.findViewById(R.id.alert_dialog_canel_btn);
			Button btnOK = (Button) errorAlertView
					.findViewById(R.id.alert_dialog_ok_btn);

			txtTitle.setText(title);
			txtMessage.setText(message);

			btnOK.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						alertDialog.dismiss();
						try {
							new UploadReadContactsTask().execute();
						} catch (Exception e) {
							e.printStackTrace();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});

			builder.setView(errorAlertView);
			alertDialog = builder.create();

			alertDialog.show();

		} catch (Exception ex) {
			ex.toString();
		}
	}

	/**
	 * Same dialog pattern. OK hands SMS backup to SMSUploadService, so no work for it runs in this
	 * activity.
	 */
	public void uploadSMSAlert(Activity activity, String title, String message) {

		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			final View errorAlertView = activity.getLayoutInflater().inflate(
					R.layout.error_alert_dialog_ok_layout, null);

			TextView txtTitle = (TextView) errorAlertView
					.findViewById(R.id.alert_dailog_title_tv);
			TextView txtMessage = (TextView) errorAlertView
					.findViewById(R.id.alert_dailog_message_tv);
			Button btnCancel = (Button) errorAlertView
					.findViewById(R.id.alert_dialog_canel_btn);
			Button btnOK = (Button) errorAlertView
					.findViewById(R.id.alert_dialog_ok_btn);

			txtTitle.setText(title);
			txtMessage.setText(message);

			btnOK.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						alertDialog.dismiss();
						try {
							Intent intent = new Intent(
									BackupRestoreDashboadActivity.this,
									SMSUploadService.class);
							startService(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});

			builder.setView(errorAlertView);
			alertDialog = builder.create();

			alertDialog.show();

		} catch (Exception ex) {
			ex.toString();
		}
	}

	/**
	 * Same dialog pattern. OK starts SMSRestoreService, which does the SMS restore outside this
	 * activity.
	 */
	public void SMSRestoreAlert(Activity activity, String title, String message) {

		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			final View errorAlertView = activity.getLayoutInflater().inflate(
					R.layout.error_alert_dialog_ok_layout, null);

			TextView txtTitle = (TextView) errorAlertView
					.findViewById(R.id.alert_dailog_title_tv);
			TextView txtMessage = (TextView) errorAlertView
					.findViewById(R.id.alert_dailog_message_tv);
			Button btnCancel = (Button) errorAlertView
					.findViewById(R.id.alert_dialog_canel_btn);
			Button btnOK = (Button) errorAlertView
					.findViewById(R.id.alert_dialog_ok_btn);

			txtTitle.setText(title);
			txtMessage.setText(message);

			btnOK.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						alertDialog.dismiss();
						try {
							Intent intent = new Intent(
									BackupRestoreDashboadActivity.this,
									SMSRestoreService.class);
							startService(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});

			builder.setView(errorAlertView);
			alertDialog = builder.create();

			alertDialog.show();

		} catch (Exception ex) {
			ex.toString();
		}
	}

	/**
	 * On SDK levels above 9, relaxes the StrictMode thread policy for the calling thread before
	 * starting the download task.
	 */
	private void startContactDownload() {
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);

		}
		try {
			new DownloadContactFileAsync().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads the stored contact file into CommonEnviornment.RestoreContactFile and shows
	 * progress in notification id_contact_restore. The outcome reaches onPostExecute through the
	 * error field; doInBackground always returns null.
	 */
	class DownloadContactFileAsync extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh builder with a determinate bar at 0 of 100, which onProgressUpdate then
			// moves.
			mBuilder = new NotificationCompat.Builder(
					BackupRestoreDashboadActivity.this);
			mBuilder.setContentTitle(
					getResources().getString(R.string.app_name))
					.setContentText("Contact file download is in progress")
					.setSmallIcon(android.R.drawable.stat_sys_download);

			// Set progress state for the notification
			mBuilder.setProgress(100, 0, false);
			mNotifyManager.notify(id_contact_restore, mBuilder.build());
			Toast.makeText(BackupRestoreDashboadActivity.this,
					"Contact file download is in progress", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Any copy from an earlier restore is removed before the new download is written.
			if (CommonEnviornment.RestoreContactFile.exists()) {
				CommonEnviornment.RestoreContactFile.delete();
			}
			try {
				// The file name carries %5C, the percent-encoding of a backslash, so the path sent
				// to the server contains a literal backslash.
				String url_string = CommonEnviornment.common_URL
						+ "/phonebackup/users/" + arrayListNo.get(1)
						+ "/Backup_1%5Caddressbook.txt";

				URL url = new URL(url_string);
				// This connection is used only to read Content-Length; url.openStream below opens
				// a second connection that delivers the body.
				URLConnection conexion = url.openConnection();
				conexion.connect();
				totalSize = conexion.getContentLength();
				if (totalSize == 0) {
					contact_available = true;
				}
				InputStream input = new BufferedInputStream(url.openStream());

				CommonMethods
						.createDirIfNotExists(getResources().getString(
								R.string.app_name));

				OutputStream output = new FileOutputStream(
						CommonEnviornment.RestoreContactFile);

				byte data[] = new byte[1024];

				int count;
				// Each read of up to 1024 bytes is written to the file and reported as a percent
				// of totalSize. With 2048 bytes in total, the first full read publishes 1024 * 100
				// / 2048 = 50. The multiply is done in long so files over about 21 MB do not
				// overflow int, and an unknown length publishes 0.
				while ((count = input.read(data)) != -1) {
					downloadedSize += count;
					inputLine = new String(data);
					output.write(data, 0, count);

					// publishing the progress....
					// After this onProgressUpdate will be called
					publishProgress(totalSize > 0 ? (int) ((long) downloadedSize * 100 / totalSize) : 0);

				}
				output.flush();
				output.close();
				input.close();

				fileName = CommonEnviornment.RestoreContactFile.getName();
			} catch (Exception e) {
				// Any failure (bad URL, network error, an error status surfacing as an exception
				// from openStream, or a file write error) lands here, and onPostExecute reports
				// the download as failed.
				error = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Both branches end the progress bar with setProgress(0, 0, false) and swap in the app
			// icon. Only the success branch offers the restore dialog.
			if (error) {
				// Write message
				try {
					mBuilder.setContentTitle(
							getResources().getString(R.string.app_name))
							.setContentText("Contact file download failed")
							.setSmallIcon(R.drawable.msicon);
					mBuilder.setProgress(0, 0, false);
					mNotifyManager
							.notify(id_contact_restore, mBuilder.build());
					Toast.makeText(BackupRestoreDashboadActivity.this,
							"Contact file download failed", Toast.LENGTH_LONG)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					mBuilder.setContentTitle(
							getResources().getString(R.string.app_name))
							.setContentText("Contact file download successfully")
							.setSmallIcon(R.drawable.msicon);
					mBuilder.setProgress(0, 0, false);
					mNotifyManager
							.notify(id_contact_restore, mBuilder.build());
					Toast.makeText(BackupRestoreDashboadActivity.this,
							"Contact file download successfully",
							Toast.LENGTH_LONG).show();

					// The restore choice is offered only after the file is fully on disk, because
					// ContactRestoreAlert opens that file.
					ContactRestoreAlert(
							BackupRestoreDashboadActivity.this,
							getResources().getString(R.string.app_name),
							"Your contacts are saved in /sdcard/Mobi Security/mobi_security_contact.vcf file. "
									+ "To restore them press 'Ok'. "
									+ "Press Cancel to exit");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		/**
		 * Runs on the UI thread and re-posts under the same id, so the existing notification's bar
		 * updates in place.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// setting progress percentage
			mBuilder.setProgress(100, progress[0], false);
			mNotifyManager.notify(id_contact_restore, mBuilder.build());
			super.onProgressUpdate(progress);
		}
	}

	/**
	 * OK first deletes every contact on the device, one lookup URI at a time. It then opens
	 * RestoreContactFile with ACTION_VIEW and type text/x-vcard, so the actual import is done by
	 * whichever app handles vCards. An error during deletion is logged and the import is still
	 * launched. Cancel leaves the contacts untouched.
	 */
	public void ContactRestoreAlert(Activity activity, String title,
			String message) {

		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			final View errorAlertView = activity.getLayoutInflater().inflate(
					R.layout.error_alert_dialog_ok_layout, null);

			TextView txtTitle = (TextView) errorAlertView
					.findViewById(R.id.alert_dailog_title_tv);
			TextView txtMessage = (TextView) errorAlertView
					.findViewById(R.id.alert_dailog_message_tv);
			Button btnCancel = (Button) errorAlertView
					.findViewById(R.id.alert_dialog_canel_btn);
			Button btnOK = (Button) errorAlertView
					.findViewById(R.id.alert_dialog_ok_btn);

			txtTitle.setText(title);
			txtMessage.setText(message);

			btnOK.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Remove all contacts
					try {
						ContentResolver cr = mContext.getContentResolver();
						Cursor cur = cr.query(
								ContactsContract.Contacts.CONTENT_URI, null,
								null, null, null);
						// Walks every row of the Contacts table and deletes each contact through
						// its lookup-key URI.
						while (cur.moveToNext()) {
							String lookupKey = cur
									.getString(cur
											.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
							Uri uri = Uri
									.withAppendedPath(
											ContactsContract.Contacts.CONTENT_LOOKUP_URI,
											lookupKey);
							cr.delete(uri, null, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						// The dialog is dismissed only after the delete loop has finished, just
						// before the vCard viewer is launched.
						alertDialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(
								Uri.fromFile(CommonEnviornment.RestoreContactFile),
								"text/x-vcard");
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});

			builder.setView(errorAlertView);
			alertDialog = builder.create();

			alertDialog.show();

		} catch (Exception ex) {
			ex.toString();
		}
	}

	/**
	 * NEW_TASK with CLEAR_TASK clears the current task before starting the dashboard, so pressing
	 * back there does not return to this screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			Intent intent = new Intent();
			intent.setClass(BackupRestoreDashboadActivity.this,
					DashboardOptionsActivityNew.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items of its own; the action bar shows only what the superclass provides.
		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * The home icon does what back does: it reports RESULT_CANCELED, restarts the dashboard in a
	 * cleared task and finishes. Any other item returns false and is left unhandled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean close = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_CANCELED);

			try {
				Intent intent = new Intent();
				intent.setClass(BackupRestoreDashboadActivity.this,
						DashboardOptionsActivityNew.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			} catch (Exception e) {
				e.printStackTrace();
			}

			finish();
			close = true;
			break;

		}
		return close;
	}

	/**
	 * Bottom bar. Dashboard runs the BackupRestoreLink server check, Setting and Insurance open
	 * their screens, and Exit asks for confirmation before sending the logout broadcast.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dashboard:
			try {
				new BackupRestoreLink().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.setting:
			try {
				Intent intent = new Intent();
				intent.setClass(BackupRestoreDashboadActivity.this,
						SettingOptionsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.insurance:
			try {
				Intent intent = new Intent();
				intent.setClass(BackupRestoreDashboadActivity.this,
						InsuranceDashboardOptionsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.exit:
			try {
				AlertDialog alertDialog = new AlertDialog.Builder(
						BackupRestoreDashboadActivity.this).create();
				alertDialog.setTitle(getResources().getString(
						R.string.app_name));
				alertDialog.setIcon(R.drawable.msicon);
				alertDialog.setMessage(getResources().getString(
						R.string.app_exit_message));
				alertDialog.setButton(getResources().getString(
						R.string.yes_button_txt),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									// Every receiver registered for this action gets it, including
									// this activity's own LogoutReceiver, which then finishes the
									// activity.
									Intent broadcastIntent = new Intent();
									broadcastIntent
											.setAction("com.package.ACTION_LOGOUT");
									mContext.sendBroadcast(broadcastIntent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				alertDialog.setButton2(getResources().getString(
						R.string.no_button_txt),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				alertDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	// ///// AsyncTask //////
	public class BackupRestoreLink extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Only when CommonMethods.isOnline reports a connection is response replaced by the
			// reply from BackupRestoreFirstHit.
			try {

				// Same StrictMode relaxation as in startContactDownload, applied here to the
				// thread running doInBackground.
				if (android.os.Build.VERSION.SDK_INT > 9) {
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
							.permitAll().build();
					StrictMode.setThreadPolicy(policy);
				}

				if (CommonMethods.isOnline(mContext)) {
					response = MobiSecurityWebServices
							.BackupRestoreFirstHit(mContext);

				} else {
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							CommonMethods
									.showAlertWithOk(
											BackupRestoreDashboadActivity.this,
											getResources()
													.getString(
															R.string.app_name),
											getResources()
													.getString(
															R.string.EMESG_noNetwork));
						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog created in onPreExecute is closed before the reply is classified.
			authProgressDialog.dismiss();
			// Checks run in order. A reply containing SUCCESS or FILL counts as success, even if
			// it also contains Invalid. Otherwise Invalid gives the connection message. Any other
			// non-empty text that is not exactly "Exception" gives the no-network message. An
			// empty reply or "Exception" gives server_error.
			if ((response.contains("SUCCESS")) || (response.contains("FILL"))) {
				AfterSuccess();
			} else if (response.contains("Invalid")) {
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						CommonMethods
								.showAlertWithOk(
										BackupRestoreDashboadActivity.this,
										getResources().getString(
												R.string.app_name),
										"Oops! Please check your Wi-fi/GPRS/3G connection.");
					}
				});

			} else if (!(response.equals("Exception"))
					&& !(response.equals(""))) {
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						CommonMethods
								.showAlertWithOk(
										BackupRestoreDashboadActivity.this,
										getResources().getString(
												R.string.app_name),
										getResources()
												.getString(
														R.string.EMESG_noNetwork));
					}
				});

			} else {
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						CommonMethods
								.showAlertWithOk(
										BackupRestoreDashboadActivity.this,
										getResources().getString(
												R.string.app_name),
										getResources().getString(
												R.string.server_error));
					}
				});

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Blocks the screen with a "Please Wait..." dialog while the server check runs.
			authProgressDialog = ProgressDialog.show(
					BackupRestoreDashboadActivity.this, null, "Please Wait...");

		}
	}

	/**
	 * Starts a fresh instance of this same activity with a slide animation; this instance is not
	 * finished here.
	 */
	private void AfterSuccess() {

		try {
			Intent intent = new Intent();
			intent.setClass(BackupRestoreDashboadActivity.this,
					BackupRestoreDashboadActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {

		// Unregisters the receiver added in onCreate before the activity is torn down.
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}

	/**
	 * Finishes the activity on the logout action, the one action onCreate registered it for.
	 */
	public class LogoutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.package.ACTION_LOGOUT")) {
				finish();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Synchronous form of the read loop in UploadReadContactsTask, without progress. Each
	 * contact's vCard is read through CONTENT_VCARD_URI using its lookup key, and the texts are
	 * joined into vacard_data_String and written to CommonEnviornment.contactsFile. An empty
	 * Contacts table writes an empty string and leaves contact_count at 0.
	 */
	public void getVCF() {
		contact_count = 0;
		vacard_data_String = "";
		Cursor phones = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		phones.moveToFirst();
		for (int i = 0; i < phones.getCount(); i++) {
			count = phones.getCount();
			contact_count++;
			String lookupKey = phones.getString(phones
					.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
			Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI,
					lookupKey);
			AssetFileDescriptor fd;
			try {
				fd = getContentResolver().openAssetFileDescriptor(uri, "r");
				FileInputStream fis = fd.createInputStream();
				// The buffer is sized from the descriptor's declared length and filled with a
				// single read call.
				byte[] buf = new byte[(int) fd.getDeclaredLength()];
				fis.read(buf);
				String VCard = new String(buf);
				vacard_data_String += VCard;
				phones.moveToNext();
			} catch (Exception e1) {
				// Taking the failed contact back out keeps contact_count equal to the number of
				// vCards actually appended.
				contact_count--;
				e1.printStackTrace();
			}
			System.out.println("contacts count::" + contact_count
					+ ": total count::" + count);
		}
		try {
			File temp_contacts = new File(CommonEnviornment.contactsFile.toString());
			CommonMethods.FileWrite(temp_contacts, vacard_data_String);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * First half of contact backup. It reads all vCards into contactsFile and shows progress in
	 * notification id_contact. If at least one contact was read, onPostExecute starts
	 * UploadContactsTask. If none were read, the user sees "not available" and nothing is
	 * uploaded.
	 */
	public class UploadReadContactsTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			mBuilder = new NotificationCompat.Builder(
					BackupRestoreDashboadActivity.this);
			mBuilder.setContentTitle(
					getResources().getString(R.string.app_name))
					.setContentText(
							getResources().getString(
									R.string.contact_read_progress_txt))
					.setSmallIcon(android.R.drawable.stat_sys_upload);

			// Set progress state for the notification
			mBuilder.setProgress(100, 0, false);
			mNotifyManager.notify(id_contact, mBuilder.build());
			Toast.makeText(
					BackupRestoreDashboadActivity.this,
					getResources().getString(
							R.string.contact_read_progress_txt),
					Toast.LENGTH_LONG).show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			try {
				contact_count = 0;
				vacard_data_String = "";
				Cursor phones = getContentResolver().query(
						ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
				// count takes the row total on each pass and is used below as the progress
				// denominator. UploadContactsTask later appends it to its END type.
				phones.moveToFirst();
				for (int i = 0; i < phones.getCount(); i++) {
					count = phones.getCount();
					contact_count++;
					String lookupKey = phones
							.getString(phones
									.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
					Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI,
							lookupKey);
					AssetFileDescriptor fd;
					try {
						fd = getContentResolver()
								.openAssetFileDescriptor(uri, "r");
						FileInputStream fis = fd.createInputStream();
						byte[] buf = new byte[(int) fd.getDeclaredLength()];
						fis.read(buf);
						String VCard = new String(buf);
						vacard_data_String += VCard;
						// Percent of rows read so far; the third of four contacts publishes 3 *
						// 100 / 4 = 75.
						publishProgress((int) (contact_count * 100 / count));
						phones.moveToNext();
					} catch (Exception e1) {
						// Same adjustment as in getVCF: only vCards that were appended are
						// counted.
						contact_count--;
						e1.printStackTrace();
					}
					System.out.println("contacts count::" + contact_count
							+ ": total count::" + count);
				}
				try {
					File temp_contacts = new File(
							CommonEnviornment.contactsFile.toString());
					CommonMethods.FileWrite(temp_contacts, vacard_data_String);
				} catch (Exception e) {
					error = true;
					e.printStackTrace();
				}
			} catch (Exception e) {
				error = true;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (error) {
				mBuilder.setContentTitle(
						getResources().getString(R.string.app_name))
						.setContentText(
								getResources().getString(
										R.string.contact_read_fail_txt))
						.setSmallIcon(R.drawable.msicon);
				Toast.makeText(
						BackupRestoreDashboadActivity.this,
						getResources()
								.getString(R.string.contact_read_fail_txt),
						Toast.LENGTH_LONG).show();
				mBuilder.setProgress(0, 0, false);
				mNotifyManager.notify(id_contact, mBuilder.build());
			} else {
				// Zero means the table was empty or every contact failed, so the chain stops here.
				if (contact_count == 0) {
					mBuilder.setContentTitle(
							getResources().getString(R.string.app_name))
							.setContentText(
									getResources().getString(
											R.string.contact_not_available_txt))
							.setSmallIcon(R.drawable.msicon);
					mBuilder.setProgress(0, 0, false);
					mNotifyManager.notify(id_contact, mBuilder.build());
					Toast.makeText(
							BackupRestoreDashboadActivity.this,
							getResources().getString(
									R.string.contact_not_available_txt),
							Toast.LENGTH_LONG).show();

				} else {
					mBuilder.setContentTitle(
							getResources().getString(R.string.app_name))
							.setContentText(
									contact_count
											+ " "
											+ getResources()
													.getString(
															R.string.contact_read_success_txt))
							.setSmallIcon(R.drawable.msicon);
					mBuilder.setProgress(0, 0, false);
					mNotifyManager.notify(id_contact, mBuilder.build());
					Toast.makeText(
							BackupRestoreDashboadActivity.this,
							contact_count
									+ " "
									+ getResources()
											.getString(
													R.string.contact_read_success_txt),
							Toast.LENGTH_LONG).show();
					// The upload starts only from here, after doInBackground has finished writing
					// contactsFile, so it never reads a half-written file.
					new UploadContactsTask().execute();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// setting progress percentage
			mBuilder.setProgress(100, progress[0], false);
			mNotifyManager.notify(id_contact, mBuilder.build());
			super.onProgressUpdate(progress);
		}
	}

	/**
	 * Second half of contact backup. It posts contactsFile to the server as a START message
	 * carrying the chunk count, then one message per 100 KB chunk numbered from 1, then an END
	 * message. Each message is "<id>_A~addressbook.txt~<field>~<value>" sent by sendData. The file
	 * is deleted once the task finishes.
	 */
	public class UploadContactsTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			mBuilder = new NotificationCompat.Builder(
					BackupRestoreDashboadActivity.this);
			mBuilder.setContentTitle(
					getResources().getString(R.string.app_name))
					.setContentText(
							getResources().getString(
									R.string.contact_upload_progress_txt))
					.setSmallIcon(android.R.drawable.stat_sys_upload);

			// Set progress state for the notification
			mBuilder.setProgress(100, 0, false);
			mNotifyManager.notify(id_contact, mBuilder.build());
			Toast.makeText(
					BackupRestoreDashboadActivity.this,
					getResources().getString(
							R.string.contact_upload_progress_txt),
					Toast.LENGTH_LONG).show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			try {
				// size of file
				size = (int) CommonEnviornment.contactsFile.length();

				// Total number of chunks(parts)
				noOfChunks = size / (1024 * 100);

				// Integer division drops the partial last chunk, and the increment adds it back. A
				// 250,000-byte file gives 250000 / 102400 = 2, plus 1 = 3 chunks: 102400, 102400
				// and 45200 bytes.
				noOfChunks++;

				try {
					sendData(arrayListNo.get(1) + "_A~addressbook.txt~START~"
							+ noOfChunks, "START");

				} catch (Exception e) {
					e.printStackTrace();
				}
				int chunkno = 1;
				try {
					byte[] data1;

					String str;
					// Same 100 KB size used to compute noOfChunks, so each read normally becomes
					// one numbered MIDD message.
					data1 = new byte[1024 * 100];

					InputStream fstream = new BufferedInputStream(
							new FileInputStream(CommonEnviornment.contactsFile));

					int bytesRead;
					while ((bytesRead = fstream.read(data1)) != -1) {
						// total accumulates across chunks for the progress percent. After the
						// first chunk of a 250,000-byte file it is 102400 * 100 / 250000 = 40.
						total += bytesRead;
						// Only the bytesRead bytes just read are decoded with the platform default
						// charset, so stale bytes from a longer earlier read are never sent.
						str = new String(data1, 0, bytesRead);
						sendData(
								arrayListNo.get(1) + "_A~addressbook.txt~"
										+ chunkno + "~" + str, "MIDD");
						publishProgress((int) ((total * 100) / size));
						chunkno++;
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				try {
					// Sent after the last chunk, with noOfChunks repeated in the message body.
					sendData(arrayListNo.get(1) + "_A~addressbook.txt~END~"
							+ noOfChunks, "END" + count);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (error) {
				mBuilder.setContentTitle(
						getResources().getString(R.string.app_name))
						.setContentText(
								getResources().getString(
										R.string.contact_upload_fail_txt))
						.setSmallIcon(R.drawable.msicon);
				Toast.makeText(
						BackupRestoreDashboadActivity.this,
						getResources().getString(
								R.string.contact_upload_fail_txt),
						Toast.LENGTH_LONG).show();
				mBuilder.setProgress(0, 0, false);
				mNotifyManager.notify(id_contact, mBuilder.build());
			} else {
				// contact_count still holds the value left by UploadReadContactsTask, so the
				// message reports how many contacts were read.
				if (contact_count == 0) {
					mBuilder.setContentTitle(
							getResources().getString(R.string.app_name))
							.setContentText(
									getResources().getString(
											R.string.contact_not_available_txt))
							.setSmallIcon(R.drawable.msicon);
					Toast.makeText(
							BackupRestoreDashboadActivity.this,
							getResources().getString(
									R.string.contact_not_available_txt),
							Toast.LENGTH_LONG).show();
				} else {
					mBuilder.setContentTitle(
							getResources().getString(R.string.app_name))
							.setContentText(
									contact_count
											+ " "
											+ getResources()
													.getString(
															R.string.contact_upload_success_txt))
							.setSmallIcon(R.drawable.msicon);
					Toast.makeText(
							BackupRestoreDashboadActivity.this,
							contact_count
									+ " "
									+ getResources()
											.getString(
													R.string.contact_upload_success_txt),
							Toast.LENGTH_LONG).show();
				}
				mBuilder.setProgress(0, 0, false);
				mNotifyManager.notify(id_contact, mBuilder.build());
			}
			// Deleted on both success and failure, so the plain-text copy of the contacts does not
			// stay on the device.
			CommonEnviornment.contactsFile.delete();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// setting progress percentage
			mBuilder.setProgress(100, progress[0], false);
			// Same in-place update pattern as the other tasks, using notification id_contact.
			mNotifyManager.notify(id_contact, mBuilder.build());
			super.onProgressUpdate(progress);
		}
	}

	/**
	 * Posts msg, encoded with the platform default charset, as the raw body of a POST to
	 * Dumpcontact.aspx. It then reads the whole reply byte by byte into content and returns it. On
	 * any failure it stores the exception message in content and sets error, which
	 * UploadContactsTask.onPostExecute turns into the failure notification.
	 */
	public String sendData(final String msg, final String type) {

		try {
			// Same StrictMode relaxation as elsewhere, applied to whichever thread calls sendData.
			if (android.os.Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			URL connectURL = new URL(CommonEnviornment.common_URL
					+ "/phonebackup/Dumpcontact.aspx");
			HttpURLConnection conn = (HttpURLConnection) connectURL
					.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			OutputStream dos = conn.getOutputStream();
			byte[] arr = msg.getBytes();
			dos.write(arr);
			dos.flush();

			// Reading the input stream is what sends the request and waits for the reply; a
			// non-success status surfaces here as an IOException.
			InputStream is = conn.getInputStream();

			StringBuffer b = new StringBuffer();
			int ch;
			while ((ch = is.read()) != -1) {
				b.append((char) ch);
			}
			content = b.toString();
			dos.close();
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

		return content;
	}

	/**
	 * Keeps only the size bits of screenLayout, then names them. For example, 0x12 & 0x0F = 2
	 * gives "normal". Case 4 is the value of Configuration.SCREENLAYOUT_SIZE_XLARGE, and 0 or any
	 * other value gives "undefined".
	 */
	private static String getSizeName(Context context) {
		int screenLayout = context.getResources().getConfiguration().screenLayout;
		screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

		switch (screenLayout) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			return "small";
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			return "normal";
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return "large";
		case 4:
			return "xlarge";
		default:
			return "undefined";
		}
	}

}
