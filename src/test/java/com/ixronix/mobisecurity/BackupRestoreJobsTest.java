/*
 * Robolectric tests of the backup home screen, the photo, video, audio, contact and SMS backups,
 * and the restores. They run against the inherited mock server and a fake PhoneStore provider
 * registered for media, SMS and contacts. setUpCard runs before each test: it mounts the card,
 * creates the app folder, resets the restore flag and installs the providers. The
 * LegacyStorageRequest shadow lets download requests point at any folder on the card. Tests tap
 * through arcItem, tap and ok, each of which idles the main looper. They then read results from
 * alerts, toasts, notifications by id, files stored on the server and provider rows.
 * holdAsyncTasks parks background work so in-progress notification text can be checked.
 */
package com.ixronix.mobisecurity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.capricorn.ArcMenu;
import com.ixronix.mobisecurity.backup.BackupMultiPhotoSelectActivity;
import com.ixronix.mobisecurity.backup.BackupVideoActivity;
import com.ixronix.mobisecurity.backup.Mp3BackupActivity;
import com.ixronix.mobisecurity.backuprestore.BackupRestoreDashboadActivity;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.insurance.InsuranceDashboardOptionsActivity;
import com.ixronix.mobisecurity.restore.MusicRestoreActivity;
import com.ixronix.mobisecurity.restore.RestoreImageGridActivity;
import com.ixronix.mobisecurity.restore.RestoreVideoActivity;
import com.ixronix.mobisecurity.setting.SettingOptionsActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import mobiservice.MobiServiceStub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Jobs 19-29: the backup home, the backups (photo, video, audio, contacts, SMS) and the restores. */
@Config(shadows = BackupRestoreJobsTest.LegacyStorageRequest.class)
public class BackupRestoreJobsTest extends JobTestSupport {
	/**
	 * The SMS and contacts providers are kept so tests can read their rows; the media provider is
	 * only read by the screens.
	 */
	private PhoneStore sms, contacts;

	@Before
	public void setUpCard() {
		// A static field keeps its value between tests in the same JVM, so it is reset before each
		// one.
		SplashScreenActivity.restore_data = false;
		// Makes code that checks the external storage state see a mounted card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the folder CommonEnviornment made on the card when the app first loaded it
		CommonEnviornment.encodedmp4File.getParentFile().mkdirs();
		// Each call creates a separate PhoneStore, so media, SMS and contact rows never mix; the
		// returned instances back sms and contacts.
		Robolectric.setupContentProvider(PhoneStore.class, MediaStore.AUTHORITY);
		sms = Robolectric.setupContentProvider(PhoneStore.class, "sms");
		contacts = Robolectric.setupContentProvider(PhoneStore.class, ContactsContract.AUTHORITY);
	}

	@Test
	public void backupHomeJob19_arcMenusShowAndHide() {
		BackupRestoreDashboadActivity a = start(BackupRestoreDashboadActivity.class);
		ArcMenu backup = (ArcMenu) a.findViewById(R.id.arc_menu), restore = (ArcMenu) a.findViewById(R.id.arc_menu2);
		// The backup menu starts invisible.
		assertEquals(View.INVISIBLE, backup.getVisibility());
		// The first tap shows the menu expanded with five items and marks the button selected.
		a.findViewById(R.id.backup_btn).performClick();
		assertTrue(backup.isShown() && backup.mArcLayout.isShown() && a.findViewById(R.id.backup_btn).isSelected());
		assertEquals(5, backup.mArcLayout.getChildCount());
		// Opening the restore menu hides the backup menu and collapses its layout.
		a.findViewById(R.id.restore_btn).performClick();
		assertEquals(View.INVISIBLE, backup.getVisibility());
		assertTrue(!backup.mArcLayout.isExpanded() && restore.mArcLayout.isShown());
		// A second tap on the same button collapses the restore layout and deselects the button,
		// while the menu itself stays shown.
		a.findViewById(R.id.restore_btn).performClick();
		assertTrue(restore.isShown() && !restore.mArcLayout.isShown() && !a.findViewById(R.id.restore_btn).isSelected());
	}

	@Test
	public void backupHomeJob19_bottomBarOpensScreensAndExitCloses() {
		server.addAccount(IMEI, IMSI, "9876543210", "secret", "Ann");
		BackupRestoreDashboadActivity a = start(BackupRestoreDashboadActivity.class);
		// With an account on the server, the dashboard button restarts this same home screen.
		a.findViewById(R.id.dashboard).performClick();
		idle();
		assertEquals(BackupRestoreDashboadActivity.class, nextStarted(a));
		a.findViewById(R.id.setting).performClick();
		assertEquals(SettingOptionsActivity.class, nextStarted(a));
		a.findViewById(R.id.insurance).performClick();
		assertEquals(InsuranceDashboardOptionsActivity.class, nextStarted(a));
		// Exit first asks for confirmation; only the positive button finishes the activity.
		a.findViewById(R.id.exit).performClick();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.app_exit_message), shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void backupHomeJob19_dashboardRefusedOrUnreachableAndInsuranceHiddenForWOI() {
		BackupRestoreDashboadActivity a = start(BackupRestoreDashboadActivity.class);
		// With no account on the server, the screen shows the connection message and starts
		// nothing.
		a.findViewById(R.id.dashboard).performClick();
		idle();
		assertEquals("Oops! Please check your Wi-fi/GPRS/3G connection.", alertMessage());
		assertNull(nextStarted(a));
		// With the server stopped, server_error is shown instead.
		server.stop();
		a.findViewById(R.id.dashboard).performClick();
		idle();
		assertEquals(string(R.string.server_error), alertMessage());
		// When the "WOI" pref is "true", a fresh home screen hides the insurance button entirely
		// (GONE).
		CommonMethods.savePreferences(ctx, "WOI", "true");
		assertEquals(View.GONE, start(BackupRestoreDashboadActivity.class).findViewById(R.id.insurance).getVisibility());
	}

	@Test
	public void photoBackupJob20_uploadsTickedPhotosWithProgress() throws Exception {
		server.addAccount(IMEI, IMSI, "9876543210", "secret", "Ann");
		// The list shows the files in the order they were inserted, so position 1 is cat.png;
		// dog.jpg is never ticked.
		File[] photos = { mediaFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "beach.jpg", 80000),
				mediaFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "cat.png", 3001),
				mediaFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "dog.jpg", 1000) };
		BackupMultiPhotoSelectActivity a = start(BackupMultiPhotoSelectActivity.class);
		ListView list = (ListView) a.findViewById(R.id.ListView02);
		assertEquals("cat.png", list.getAdapter().getItem(1));
		tap(list, 0);
		tap(list, 1);
		// Held from here on, the upload task does not run, so the first notification still reads
		// "Collecting data..." under id 2.
		List<Runnable> held = holdAsyncTasks();
		a.findViewById(R.id.upload_btn).performClick();
		assertEquals("Collecting data...", notificationText(2));
		// Runs the held background work; the single main looper task that follows delivers only
		// the first progress update, "1 of 2 completed.".
		held.get(0).run();
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals("1 of 2 completed.", notificationText(2));
		// Idling the looper delivers the rest: the final count, the success toast, and both files
		// on the server byte for byte.
		idle();
		assertEquals("2 Image(s) Uploaded.", notificationText(2));
		assertEquals("2 " + string(R.string.photo_upload_success_txt), toast());
		assertArrayEquals(Files.readAllBytes(photos[0].toPath()), server.file(IMEI, "beach.jpg"));
		assertArrayEquals(Files.readAllBytes(photos[1].toPath()), server.file(IMEI, "cat.png"));
		assertNull(server.file(IMEI, "dog.jpg"));
	}

	@Test
	public void photoBackupJob20_noneTickedAlertsAndServerDownFails() throws Exception {
		mediaFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "beach.jpg", 500);
		BackupMultiPhotoSelectActivity a = start(BackupMultiPhotoSelectActivity.class);
		// Tapping upload with nothing ticked only raises the photo_select_txt alert.
		a.findViewById(R.id.upload_btn).performClick();
		assertEquals(string(R.string.photo_select_txt), alertMessage());
		// With the server stopped, a ticked upload ends with the fail toast and the failed text on
		// notification id 2.
		server.stop();
		tap((ListView) a.findViewById(R.id.ListView02), 0);
		a.findViewById(R.id.upload_btn).performClick();
		idle();
		assertEquals(string(R.string.photo_upload_fail_txt), toast());
		assertEquals("Failed to upload to the server.", notificationText(2));
	}

	@Test
	public void videoBackupJob21_uploadsTappedVideoAfterAFailedTry() throws Exception {
		mediaFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "party.mp4", 100);
		File video = mediaFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "trip.mp4", 250000);
		BackupVideoActivity a = start(BackupVideoActivity.class);
		ListView list = (ListView) a.findViewById(R.id.ListView02);
		assertEquals("trip.mp4", list.getAdapter().getItem(1));
		// The first attempt runs with the server down: tap, confirm, then the failure toast.
		server.stop();
		tap(list, 1);
		ok();
		assertEquals(string(R.string.video_upload_fail_txt), toast());
		// A new server replaces the stopped one in the inherited field, so the checks that follow
		// read from it; the account must be added again.
		server = MobiServiceStub.start(80);
		server.addAccount(IMEI, IMSI, "9876543210", "secret", "Ann");
		tap(list, 1);
		// Each tap asks for confirmation before uploading.
		assertEquals(string(R.string.video_upload_txt), alertMessage());
		ok();
		assertEquals(string(R.string.video_upload_success_txt), toast());
		// Video uploads report on notification id 3.
		assertEquals(string(R.string.video_upload_success_txt), notificationText(3));
		assertArrayEquals(Files.readAllBytes(video.toPath()), server.file(IMEI, "trip.mp4"));
		assertNull(server.file(IMEI, "party.mp4"));
	}

	@Test
	public void videoBackupJob21_secondVideoWhileOneUploadsIsRefused() throws Exception {
		server.addAccount(IMEI, IMSI, "9876543210", "secret", "Ann");
		File video = mediaFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "party.mp4", 7000);
		mediaFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "trip.mp4", 100);
		BackupVideoActivity a = start(BackupVideoActivity.class);
		ListView list = (ListView) a.findViewById(R.id.ListView02);
		// Held so the first upload is still running when the second video is tapped.
		List<Runnable> held = holdAsyncTasks();
		tap(list, 0);
		ok();
		assertEquals(string(R.string.video_upload_progrss_txt), notificationText(3));
		tap(list, 1);
		// While one upload is in flight, a second tap gets only the validation alert.
		assertEquals(string(R.string.video_upload_validation_txt), alertMessage());
		held.get(0).run();
		idle();
		// A single held runnable proves the refused tap queued no task of its own.
		assertEquals(1, held.size());
		assertArrayEquals(Files.readAllBytes(video.toPath()), server.file(IMEI, "party.mp4"));
		assertNull(server.file(IMEI, "trip.mp4"));
	}

	@Test
	public void audioBackupJob22_uploadsTappedAudioAndReportsFailure() throws Exception {
		server.addAccount(IMEI, IMSI, "9876543210", "secret", "Ann");
		// Audio reports on notification id 5. The same tap and OK give success while the server is
		// up and failure after it stops.
		File song = mediaFile(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song.mp3", 120001);
		Mp3BackupActivity a = start(Mp3BackupActivity.class);
		ListView list = (ListView) a.findViewById(R.id.ListView02);
		tap(list, 0);
		assertEquals(string(R.string.audio_upload_txt), alertMessage());
		ok();
		assertEquals(string(R.string.audio_upload_success_txt), toast());
		assertEquals(string(R.string.audio_upload_success_txt), notificationText(5));
		assertArrayEquals(Files.readAllBytes(song.toPath()), server.file(IMEI, "song.mp3"));
		server.stop();
		tap(list, 0);
		ok();
		assertEquals(string(R.string.audio_upload_fail_txt), toast());
		assertEquals(string(R.string.audio_upload_fail_txt), notificationText(5));
	}

	@Test
	public void contactsBackupJob23_uploadsVCards() throws Exception {
		server.addAccount(IMEI, IMSI, "9876543210", "secret", "Ann");
		// Ann is inserted first, so the server file must hold Ann's vCard followed by Bob's.
		String ann = contact("ann1", "Ann", "111"), bob = contact("bob2", "Bob", "222");
		BackupRestoreDashboadActivity a = start(BackupRestoreDashboadActivity.class);
		// The fourth item of the backup arc menu is the contacts backup.
		arcItem(a, true, 3);
		assertEquals(string(R.string.contact_upload_background_txt), alertMessage());
		ok();
		// Two toasts appear: the count read from the phone, then the count uploaded, which is also
		// the text of notification id 4.
		assertTrue(ShadowToast.showedToast("2 " + string(R.string.contact_read_success_txt)));
		assertEquals("2 " + string(R.string.contact_upload_success_txt), toast());
		assertEquals(toast(), notificationText(4));
		// The screen gets each vCard from PhoneStore.openAssetFile, looked up by the contact's
		// lookup key.
		assertEquals(ann + bob, new String(server.file(IMEI, "addressbook.txt"), StandardCharsets.UTF_8));
	}

	@Test
	public void contactsBackupJob23_noContactsShowsNotAvailable() {
		BackupRestoreDashboadActivity a = start(BackupRestoreDashboadActivity.class);
		arcItem(a, true, 3);
		ok();
		assertEquals(string(R.string.contact_not_available_txt), toast());
		assertEquals(toast(), notificationText(4));
	}

	@Test
	public void smsBackupJob24_uploadsInboxAndSentInRestoreFormat() throws Exception {
		server.addAccount(IMEI, IMSI, "9876543210", "secret", "Ann");
		// d2 gives the "15/11" date of the second record, with its seconds at 05.
		long d1 = time(14, 22, 13, 20), d2 = time(15, 7, 0, 5), d3 = time(16, 18, 45, 59);
		text("inbox", "111", "Hello", d1);
		// The body contains µ, the field separator, and it is written into the file unescaped.
		text("inbox", "222", "See you µ soon", d2);
		text("sent", "333", "On my way", d3);
		BackupRestoreDashboadActivity a = start(BackupRestoreDashboadActivity.class);
		// The fifth backup item starts a service rather than uploading on the screen itself.
		arcItem(a, true, 4);
		assertEquals(string(R.string.sms_upload_background_txt), alertMessage());
		ok();
		Service s = runService(a);
		// Each record is address, body, type (1 inbox, 2 sent) and date, joined by µ. Records are
		// joined by "~~", and the total count comes last, so the two inbox records end in "~~2".
		assertEquals("111µHelloµ1µ" + day(d1) + "~~222µSee you µ soonµ1µ" + day(d2) + "~~2",
				new String(server.file(IMEI, "inbox.txt"), StandardCharsets.UTF_8));
		assertEquals("333µOn my wayµ2µ" + day(d3) + "~~1", new String(server.file(IMEI, "sent.txt"), StandardCharsets.UTF_8));
		assertEquals("3 " + string(R.string.sms_upload_success_txt), toast());
		// SMS backup reports on notification id 9, and the service stops itself when done.
		assertEquals(toast(), notificationText(9));
		assertTrue(shadowOf(s).isStoppedBySelf());
	}

	@Test
	public void smsBackupJob24_noMessagesShowsNotAvailable() {
		server.addAccount(IMEI, IMSI, "9876543210", "secret", "Ann");
		BackupRestoreDashboadActivity a = start(BackupRestoreDashboadActivity.class);
		arcItem(a, true, 4);
		ok();
		runService(a);
		// With no messages in either box, the service only toasts sms_not_available_txt.
		assertEquals(string(R.string.sms_not_available_txt), toast());
	}

	@Test
	public void imageRestoreJob25_gridTapRequestsDownloadIntoMobiSecurity() throws Exception {
		server.addAccount(IMEI, IMSI, "9876543210", "secret", "Ann");
		byte[] photo = "not really a jpeg".getBytes(StandardCharsets.UTF_8);
		// Restore data is uploaded under type "I" as Base64 text, so the file the server serves is
		// the decoded bytes.
		upload(IMEI, "I", "beach.jpg", Base64.getEncoder().encodeToString(photo));
		BackupRestoreDashboadActivity home = start(BackupRestoreDashboadActivity.class);
		// The first item of the restore arc menu only starts the image grid; the grid is then
		// launched separately to test it.
		arcItem(home, false, 0);
		assertEquals(RestoreImageGridActivity.class, nextStarted(home));
		RestoreImageGridActivity a = start(RestoreImageGridActivity.class);
		assertEquals("Tap the image file to restore.\nOnly one image file can restore at a time.", alertMessage());
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gridview);
		assertEquals(1, grid.getCount());
		tap(grid, 0);
		assertTrue(alertMessage().startsWith("Image restore will take place in background."));
		ok();
		assertEquals("Image restore is in progress", toast());
		DownloadManager.Request r = downloadRequested("PREF_DOWNLOAD_ID", "beach.jpg");
		// The URL puts the file in the IMEI's "_I~Backup_1/Image" folder, unlike the video and
		// audio restores.
		assertEquals("http://push.example/phonebackup/users/" + IMEI + "/" + IMEI + "_I~Backup_1/Image/beach.jpg", shadowOf(r).getUri().toString());
		// Fetching the requested URL from the mock server proves it serves the decoded photo
		// bytes.
		try (InputStream in = new URL(shadowOf(r).getUri().toString()).openStream()) {
			assertArrayEquals(photo, in.readAllBytes());
		}
		assertEquals("Mobi Security image restore successfully", completeDownload(r, DownloadManager.STATUS_SUCCESSFUL));
	}

	@Test
	public void videoRestoreJob26_listsServerVideosAndRequestsDownload() throws Exception {
		server.addAccount(IMEI, IMSI, "9876543210", "secret", "Ann");
		start(RestoreVideoActivity.class);
		// A restore screen with nothing on the server shows video_restore_none_txt.
		assertEquals(string(R.string.video_restore_none_txt), alertMessage());
		upload(IMEI, "V", "trip.mp4", "AAEC");
		upload(IMEI, "M", "song.mp3", "AAEC");
		BackupRestoreDashboadActivity home = start(BackupRestoreDashboadActivity.class);
		arcItem(home, false, 1);
		assertEquals(RestoreVideoActivity.class, nextStarted(home));
		RestoreVideoActivity a = start(RestoreVideoActivity.class);
		assertEquals(string(R.string.video_restore_tap_txt), alertMessage());
		ListView list = (ListView) a.findViewById(R.id.list);
		// Both a video and an audio file are on the server, yet the video list shows only the
		// video.
		assertEquals(1, list.getCount());
		tap(list, 0);
		assertEquals(string(R.string.video_restore_confirm_txt), alertMessage());
		ok();
		assertEquals("Video file restore is in progress", toast());
		// The video screen saves its download id under its own pref key.
		DownloadManager.Request r = downloadRequested("PREF_VIDEO_DOWNLOAD_ID", "trip.mp4");
		assertEquals("http://push.example/phonebackup/users/" + IMEI + "/Backup_1/trip.mp4", shadowOf(r).getUri().toString());
		assertEquals("Mobi Security video file restore successfully", completeDownload(r, DownloadManager.STATUS_SUCCESSFUL));
	}

	@Test
	public void musicRestoreJob27_listsServerAudioAndRequestsDownload() throws Exception {
		server.addAccount(IMEI, IMSI, "9876543210", "secret", "Ann");
		upload(IMEI, "M", "song.mp3", "AAEC");
		BackupRestoreDashboadActivity home = start(BackupRestoreDashboadActivity.class);
		arcItem(home, false, 2);
		assertEquals(MusicRestoreActivity.class, nextStarted(home));
		MusicRestoreActivity a = start(MusicRestoreActivity.class);
		assertEquals("Tap the audio file to restore.\nOnly one audio file can restore at a time.", alertMessage());
		ListView list = (ListView) a.findViewById(R.id.list);
		assertEquals("song.mp3", list.getAdapter().getItem(0));
		tap(list, 0);
		ok();
		assertEquals("Music file restore is in progress", toast());
		DownloadManager.Request r = downloadRequested("PREF_DOWNLOAD_ID", "song.mp3");
		assertEquals("http://push.example/phonebackup/users/" + IMEI + "/Backup_1/song.mp3", shadowOf(r).getUri().toString());
		// A failed status makes the music screen toast the failure together with a reason, 0 in
		// this run.
		assertEquals("Mobi Security music file restoring FAILED!\nreason of 0", completeDownload(r, DownloadManager.STATUS_FAILED));
	}

	@Test
	public void contactsRestoreJob28_downloadsAddressbookClearsContactsAndOpensIt() throws Exception {
		server.addAccount(IMEI, IMSI, "9876543210", "secret", "Ann");
		String vcards = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:;Zoe\r\nTEL:555\r\nEND:VCARD\r\n";
		upload(IMEI, "A", "addressbook.txt", vcards);
		// A contact already on the phone, which the restore must delete.
		contact("ann1", "Ann", "111");
		BackupRestoreDashboadActivity a = start(BackupRestoreDashboadActivity.class);
		arcItem(a, false, 3);
		assertEquals(string(R.string.contact_restore_background_txt), alertMessage());
		ok();
		// The downloaded address book is written unchanged to the restore file on the card.
		assertTrue(ShadowToast.showedToast("Contact file download successfully"));
		assertEquals(vcards, new String(Files.readAllBytes(CommonEnviornment.RestoreContactFile.toPath()), StandardCharsets.UTF_8));
		assertTrue(alertMessage().startsWith("Your contacts are saved in /sdcard/Mobi Security/mobi_security_contact.vcf file."));
		// Confirming the second alert deletes every contact through PhoneStore.delete and opens
		// the saved file for the system to import.
		ok();
		assertEquals(0, contacts.rows("/contacts").size());
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(CommonEnviornment.RestoreContactFile), open.getData());
		// The view intent carries the vCard MIME type, so a contacts app can handle it.
		assertEquals("text/x-vcard", open.getType());
	}

	@Test
	public void contactsRestoreJob28_noBackupShowsFailure() {
		server.addAccount(IMEI, IMSI, "9876543210", "secret", "Ann");
		BackupRestoreDashboadActivity a = start(BackupRestoreDashboadActivity.class);
		arcItem(a, false, 3);
		ok();
		// With no address book on the server, the failure toast is also the text of notification
		// id 8.
		assertEquals("Contact file download failed", toast());
		assertEquals(toast(), notificationText(8));
	}

	@Test
	public void smsRestoreJob29_putsInboxAndSentIntoStoreSkippingKnownOnes() throws Exception {
		server.addAccount(IMEI, IMSI, "9876543210", "secret", "Ann");
		long d1 = time(14, 22, 13, 20), d2 = time(15, 12, 30, 5), d3 = time(16, 18, 45, 59);
		// The restore reads the same µ and "~~" format that the SMS backup writes.
		upload(IMEI, "S", "inbox.txt", "111µHelloµ1µ" + day(d1) + "~~222µSee youµ1µ" + day(d2) + "~~2");
		upload(IMEI, "S", "sent.txt", "333µOn my wayµ2µ" + day(d3) + "~~1");
		// This inbox message is already on the phone with the same address, body and date.
		text("inbox", "111", "Hello", d1);
		BackupRestoreDashboadActivity a = start(BackupRestoreDashboadActivity.class);
		arcItem(a, false, 4);
		assertEquals(string(R.string.sms_restore_background_txt), alertMessage());
		ok();
		runService(a);
		// The inbox ends with two rows, not three, because the message already on the phone is
		// skipped; the sent box gets its one message.
		assertEquals("[111|Hello|" + d1 + ", 222|See you|" + d2 + "]", sms.texts("/inbox").toString());
		assertEquals("[333|On my way|" + d3 + "]", sms.texts("/sent").toString());
		// The inbox toast comes first, so it is checked with showedToast; toast() returns only the
		// latest, the outbox one.
		assertTrue(ShadowToast.showedToast("Mobi Security inbox SMS restore successfully"));
		assertEquals("Mobi Security outbox SMS restore successfully", toast());
	}

	@Test
	public void smsRestoreJob29_emptyInboxShowsNotAvailable() throws Exception {
		server.addAccount(IMEI, IMSI, "9876543210", "secret", "Ann");
		upload(IMEI, "S", "inbox.txt", "");
		BackupRestoreDashboadActivity a = start(BackupRestoreDashboadActivity.class);
		arcItem(a, false, 4);
		ok();
		runService(a);
		// An empty inbox file counts as no inbox, and nothing is inserted.
		assertEquals("Mobi Security - Opps! SMS inbox not available on server", toast());
		assertEquals(0, sms.rows("/inbox").size());
	}

	// ---- the phone and the user's taps ----

	/** Opens the backup (or restore) arc menu of the home and taps its item. */
	private static void arcItem(Activity home, boolean backup, int item) {
		// The menu button must be tapped first, since the items sit in the arc layout it shows.
		home.findViewById(backup ? R.id.backup_btn : R.id.restore_btn).performClick();
		((ArcMenu) home.findViewById(backup ? R.id.arc_menu : R.id.arc_menu2)).mArcLayout.getChildAt(item).performClick();
		idle();
	}

	private static void tap(AdapterView<?> list, int position) {
		// The child view at the position is passed along, as a real tap would, and idle runs the
		// work the listener posts.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		idle();
	}

	/** OK of the app's own alert. */
	private static void ok() {
		// The app's alerts use their own layout with alert_dialog_ok_btn, not AlertDialog's
		// buttons.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_ok_btn).performClick();
		idle();
	}

	private static List<Runnable> holdAsyncTasks() {
		List<Runnable> held = new ArrayList<>();
		// From here on, every AsyncTask execute adds its runnable to the list instead of running
		// it; the test runs them by hand.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Runs the service the activity started, as the system would. */
	private static Service runService(Activity a) {
		// Takes the next queued service intent and builds that class with the same intent, so its
		// action and extras reach onStartCommand.
		Intent started = shadowOf(a).getNextStartedService();
		@SuppressWarnings("unchecked")
		Class<? extends Service> c = (Class<? extends Service>) classOf(started);
		Service s = Robolectric.buildService(c, started).create().startCommand(0, 1).get();
		idle();
		return s;
	}

	private String notificationText(int id) {
		// Reads the notification's text extra by id. The ids here are 2 for photo, 3 video, 4
		// contacts backup, 5 audio, 8 contacts restore and 9 SMS backup.
		Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** A file of size bytes on the card, entered in the media store table. */
	private File mediaFile(Uri table, String name, int size) throws IOException {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		f.getParentFile().mkdirs();
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			// Bytes depend on the name length, so different files differ. "cat.png" has 7
			// characters and starts 7, 38, 69, which lets the server check spot a wrong file.
			data[i] = (byte) (i * 31 + name.length());
		}
		Files.write(f.toPath(), data);
		ContentValues v = new ContentValues();
		// Only the DATA path is inserted; PhoneStore.query returns null for any other column a
		// screen asks for.
		v.put(MediaStore.MediaColumns.DATA, f.getPath());
		ctx.getContentResolver().insert(table, v);
		return f;
	}

	private String contact(String lookup, String name, String number) {
		// Stored with its lookup key so openAssetFile can serve it; it is returned so tests can
		// build the expected upload.
		String vcard = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:;" + name + "\r\nTEL:" + number + "\r\nEND:VCARD\r\n";
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Contacts.LOOKUP_KEY, lookup);
		v.put("vcard", vcard);
		ctx.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, v);
		return vcard;
	}

	private void text(String box, String address, String body, long date) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		// Type 1 for inbox and 2 for sent, the same numbers as the third field of the backup
		// format.
		v.put("type", box.equals("inbox") ? 1 : 2);
		v.put("date", date);
		ctx.getContentResolver().insert(Uri.parse("content://sms/" + box), v);
	}

	private static long time(int day, int hour, int minute, int second) {
		// GregorianCalendar counts months from 0, so 10 is the eleventh month.
		return new GregorianCalendar(2023, 10, day, hour, minute, second).getTimeInMillis();
	}

	private static String day(long time) {
		// The same pattern as the backup format's date field; both sides use the default time
		// zone, so they agree.
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(time));
	}


	/** The download request whose id the screen saved (the image screen saves it from a thread), checked to go into /Mobi Security/. */
	private DownloadManager.Request downloadRequested(String pref, String name) throws InterruptedException {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Polls up to 500 times at 20 ms, about 10 seconds, for the id to appear.
		for (int i = 0; i < 500 && !prefs.contains(pref); i++) {
			Thread.sleep(20);
		}
		long id = prefs.getLong(pref, -1);
		DownloadManager.Request r = shadowOf((DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
		// The destination must be the file in the "Mobi Security" folder on the card, which the
		// LegacyStorageRequest shadow makes possible.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Mobi Security/" + name).getPath(), shadowOf(r).getDestination().getPath());
		return r;
	}

	/** Ends the download with status and returns what the screen's receiver toasts. */
	private String completeDownload(DownloadManager.Request r, int status) {
		// The status is set before the broadcast, because the screen's receiver reads it when
		// handling DOWNLOAD_COMPLETE.
		shadowOf(r).setStatus(status);
		ctx.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		idle();
		return toast();
	}

	/**
	 * The phone's providers Robolectric does not have (media, SMS, contacts): rows kept in a list
	 * with the path they were inserted under; a contact's vCard (column "vcard") is served as its
	 * as_vcard file, and a lookup URI deletes that contact.
	 */
	public static class PhoneStore extends ContentProvider {
		/**
		 * One list for every URI of this instance; each row records the path it was inserted under
		 * in "dir".
		 */
		private final List<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		List<ContentValues> rows(String path) {
			List<ContentValues> found = new ArrayList<>();
			for (ContentValues v : rows) {
				// Matches the exact path, so an insert into the SMS inbox URI is found under
				// "/inbox" and nowhere else.
				if (path.equals(v.getAsString("dir"))) {
					found.add(v);
				}
			}
			return found;
		}

		List<String> texts(String box) {
			List<String> texts = new ArrayList<>();
			for (ContentValues v : rows(box)) {
				texts.add(v.getAsString("address") + "|" + v.getAsString("body") + "|" + v.getAsString("date"));
			}
			return texts;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// A null projection, as the contacts screens pass, falls back to _id, lookup and
			// vcard.
			String[] names = columns != null ? columns : new String[] { "_id", "lookup", "vcard" };
			MatrixCursor c = new MatrixCursor(names);
			for (ContentValues v : rows(uri.getPath())) {
				Object[] row = new Object[names.length];
				for (int i = 0; i < names.length; i++) {
					// ContentValues.get returns null for a missing key, so unknown columns come
					// back as null.
					row[i] = v.get(names[i]);
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			ContentValues v = new ContentValues(values);
			v.put("dir", uri.getPath());
			// Ids count from 1, and the URI returned ends with that same number.
			v.put("_id", rows.size() + 1);
			rows.add(v);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			int before = rows.size();
			// The selection is ignored; only rows whose lookup equals the last path segment go, so
			// media and SMS rows, which have no lookup, never match.
			rows.removeIf(v -> uri.getLastPathSegment().equals(v.getAsString("lookup")));
			return before - rows.size();
		}

		@Override
		public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
			for (ContentValues v : rows) {
				if (uri.getLastPathSegment().equals(v.getAsString("lookup"))) {
					try {
						// The vCard is copied to a temp file so it can be handed out as a
						// read-only descriptor covering the whole file.
						File f = File.createTempFile("vcard", ".vcf");
						Files.write(f.toPath(), v.getAsString("vcard").getBytes(StandardCharsets.UTF_8));
						return new AssetFileDescriptor(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY), 0, f.length());
					} catch (IOException e) {
						throw new FileNotFoundException(e.toString());
					}
				}
			}
			// No row with that lookup key means no file to serve.
			throw new FileNotFoundException(uri.toString());
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Updates change nothing and report 0 rows.
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/**
	 * DownloadManager.Request as Android runs it for an app on legacy storage (targetSdkVersion 19):
	 * any folder of the card may be the destination. Robolectric's own shadow takes only the
	 * standard folders (Music, Pictures...), as Android does for apps targeting 29 and later.
	 */
	@Implements(DownloadManager.Request.class)
	public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
		@RealObject
		DownloadManager.Request request;

		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			// as Android's Environment builds it (Robolectric's takes "/Mobi Security" as a root folder)
			File dir = new File(Environment.getExternalStorageDirectory(), dirType);
			// The folder is created before the request points into it.
			dir.mkdirs();
			// For example, dirType "/Mobi Security" and subPath "beach.jpg" give the file
			// beach.jpg in the "Mobi Security" folder on the card, the path downloadRequested
			// expects.
			return request.setDestinationUri(Uri.withAppendedPath(Uri.fromFile(dir), subPath));
		}
	}
}
