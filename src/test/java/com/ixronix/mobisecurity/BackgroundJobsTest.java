/*
 * Robolectric tests of the background receivers and services, plus the helpers that other code
 * calls (error log, insurance JSON, Base64, notifications). Each test sets up phone state:
 * phoneSetUp writes the password and recipient files, simState sets the shadow SIM state, and
 * prefs writes the block and siren prefs. It then calls the receiver or service and checks which
 * services started and in what order, the prefs written, the SMS sent, or the notification shown.
 * ctx, server, idle, classOf and the SMS helpers come from JobTestSupport. receive and
 * startedServices drain Robolectric's started-service queue, so each check sees only the services
 * started since the previous one.
 */
package com.ixronix.mobisecurity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.ixronix.mobisecurity.commands.SIMChangeService;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.recivers.CheckSIM;
import com.ixronix.mobisecurity.recivers.FlightModeReciver;
import com.ixronix.mobisecurity.recivers.MyStartupIntentReceiver;
import com.ixronix.mobisecurity.recivers.RestartServiceReceiver;
import com.ixronix.mobisecurity.service.BlockCommandService;
import com.ixronix.mobisecurity.service.SirenCommandService;
import com.ixronix.mobisecurity.sms.SmsRadarService;
import com.ixronix.mobisecurity.utils.Base64;
import com.ixronix.mobisecurity.utils.JSONUtil;
import com.ixronix.mobisecurity.utils.MobiSecurityError;
import com.ixronix.mobisecurity.utils.NotificationHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;
import org.robolectric.shadows.util.DataSource;

/** Jobs 37-48: the receivers and services that run in the background, and the calls other code makes. */
public class BackgroundJobsTest extends JobTestSupport {
	/**
	 * SIM_STATE_CHANGED has no constant in Intent, so its action string is written out;
	 * receiversOf checks all three actions against the manifest.
	 */
	private static final String BOOT = Intent.ACTION_BOOT_COMPLETED, FLIGHT = Intent.ACTION_AIRPLANE_MODE_CHANGED,
			SIM = "android.intent.action.SIM_STATE_CHANGED";

	@Test
	public void simRemovedJob37_setUpPhoneWithoutSimSoundsTheSiren() {
		// Proves CheckSIM is the only manifest receiver for the action, so calling its onReceive
		// directly matches what the system would deliver.
		assertEquals(Collections.singletonList(CheckSIM.class.getName()), receiversOf(SIM));
		phoneSetUp();
		// A set-up phone with no SIM gets only the siren service, and the siren pref is saved as
		// "true".
		simState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals(Arrays.asList(SirenCommandService.class), receive(new CheckSIM(), SIM));
		assertEquals("true", pref(CommonEnviornment.siren_block_pref_TAG));
	}

	@Test
	public void simRemovedJob37_nothingWhenSimPresentOrPhoneNotSetUp() {
		phoneSetUp();
		// With the SIM state left at the shadow's default, nothing starts.
		assertEquals(Collections.emptyList(), receive(new CheckSIM(), SIM));
		// With recipients but no password file, even an absent SIM starts nothing and the siren
		// pref is never written.
		CommonEnviornment.password_File.delete();
		simState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals(Collections.emptyList(), receive(new CheckSIM(), SIM));
		assertNull(pref(CommonEnviornment.siren_block_pref_TAG));
	}

	@Test
	public void flightModeJob38_setUpPhoneStartsRadarAndSimChangeCheck() {
		assertEquals(Collections.singletonList(FlightModeReciver.class.getName()), receiversOf(FLIGHT));
		phoneSetUp();
		// With no prefs saved, the receiver starts the SMS radar first and the SIM change check
		// second.
		assertEquals(Arrays.asList(SmsRadarService.class, SIMChangeService.class), receive(new FlightModeReciver(), FLIGHT));
	}

	@Test
	public void flightModeJob38_servicesFollowSimStateThenPrefs() {
		// Before phoneSetUp nothing starts at all.
		assertEquals(Collections.emptyList(), receive(new FlightModeReciver(), FLIGHT));
		phoneSetUp();
		// prefs(block, siren). When both are "true" the siren is chosen, so siren takes priority
		// over block.
		prefs("true", "true");
		assertEquals(Arrays.asList(SmsRadarService.class, SirenCommandService.class, SIMChangeService.class),
				receive(new FlightModeReciver(), FLIGHT));
		// Block alone starts the block service in the middle slot.
		prefs("true", "false");
		assertEquals(Arrays.asList(SmsRadarService.class, BlockCommandService.class, SIMChangeService.class),
				receive(new FlightModeReciver(), FLIGHT));
		prefs("false", "true");
		assertEquals(Arrays.asList(SmsRadarService.class, SirenCommandService.class, SIMChangeService.class),
				receive(new FlightModeReciver(), FLIGHT));
		// Without a SIM the siren sounds whatever the prefs say.
		prefs("true", "false");
		// The SIM state persists for the rest of the test. Once the SIM is absent, the SIM check
		// is dropped and the siren starts even though only block is set.
		simState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals(Arrays.asList(SmsRadarService.class, SirenCommandService.class), receive(new FlightModeReciver(), FLIGHT));
		assertEquals("true", pref(CommonEnviornment.siren_block_pref_TAG));
	}

	@Test
	public void bootJob39_setUpPhoneStartsRadarAndSimChangeCheck() {
		assertEquals(Collections.singletonList(MyStartupIntentReceiver.class.getName()), receiversOf(BOOT));
		phoneSetUp();
		assertEquals(Arrays.asList(SmsRadarService.class, SIMChangeService.class), receive(new MyStartupIntentReceiver(), BOOT));
	}

	@Test
	public void bootJob39_servicesFollowPrefsThenSimState() {
		// A phone that is not set up starts nothing on boot.
		assertEquals(Collections.emptyList(), receive(new MyStartupIntentReceiver(), BOOT));
		phoneSetUp();
		prefs("true", "true");
		assertEquals(Arrays.asList(SmsRadarService.class, SirenCommandService.class, SIMChangeService.class),
				receive(new MyStartupIntentReceiver(), BOOT));
		prefs("false", "true");
		assertEquals(Arrays.asList(SmsRadarService.class, SirenCommandService.class, SIMChangeService.class),
				receive(new MyStartupIntentReceiver(), BOOT));
		// A blocked phone stays blocked after boot even without a SIM.
		prefs("true", "false");
		// Unlike flight mode, boot lets the block pref win over an absent SIM, and the SIM change
		// check still runs.
		simState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals(Arrays.asList(SmsRadarService.class, BlockCommandService.class, SIMChangeService.class),
				receive(new MyStartupIntentReceiver(), BOOT));
		prefs("false", "false");
		// With neither pref set and no SIM, boot falls back to the siren and writes its pref, as
		// CheckSIM does.
		assertEquals(Arrays.asList(SmsRadarService.class, SirenCommandService.class), receive(new MyStartupIntentReceiver(), BOOT));
		assertEquals("true", pref(CommonEnviornment.siren_block_pref_TAG));
	}

	@Test
	public void restartJob40_restartBroadcastStartsRadarAgain() {
		assertEquals(Collections.singletonList(RestartServiceReceiver.class.getName()), receiversOf(SmsRadarService.RESTART_ACTION));
		// The broadcast goes through manifest resolution and is delivered on the looper, so idle
		// must run before the started services are read.
		ctx.sendBroadcast(new Intent(SmsRadarService.RESTART_ACTION));
		idle();
		assertEquals(Arrays.asList(SmsRadarService.class), startedServices());
	}

	@Test
	public void sirenJob41_loopingAlarmAtFullVolumeUntilStopped() {
		AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		// The volume starts at 1, so finding it at the maximum later proves the service raised it.
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
		// Registers the default alarm URI with a 30000 ms duration and no preparation delay, so
		// the shadow player has a known source to prepare and play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
				new ShadowMediaPlayer.MediaInfo(30000, 0));
		final List<MediaPlayer> players = new ArrayList<>();
		// Records every MediaPlayer created, so the size check below shows that the two start
		// commands produced one player, not two.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ServiceController<SirenCommandService> siren = Robolectric.buildService(SirenCommandService.class,
				new Intent(ctx, SirenCommandService.class).setAction(SirenCommandService.class.getName())).create().startCommand(0, 1);
		siren.startCommand(0, 2);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertEquals(1, players.size());
		MediaPlayer player = players.get(0);
		assertEquals(AudioManager.STREAM_ALARM, shadowOf(player).getTheAudioStreamType());
		assertTrue(player.isLooping());
		assertTrue(player.isPlaying());
		// Destroying the service must release the player, which leaves the shadow in the END
		// state.
		siren.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void blockJob42_showsPasswordScreenAsNewTask() {
		// A service may start an activity only with FLAG_ACTIVITY_NEW_TASK; the service also stops
		// itself once the screen is launched.
		BlockCommandService block = Robolectric.buildService(BlockCommandService.class).create().startCommand(0, 1).get();
		Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AuthenticationActivity.class, classOf(shown));
		assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(shadowOf(block).isStoppedBySelf());
		// Launching the captured intent proves the password screen it opens shows the block field.
		AuthenticationActivity screen = Robolectric.buildActivity(AuthenticationActivity.class, shown).setup().get();
		assertTrue(((EditText) screen.findViewById(R.id.block_et)).isShown());
	}

	@Test
	public void simChangeJob43_otherSimSmsToEachRecipient() {
		phoneSetUp();
		// The registered IMSI differs from the phone's IMSI. Two messages are prepared, one for
		// each recipient in "111;222;", and the last one goes to 222.
		CommonMethods.FileWrite(CommonEnviornment.reg_imsi_File, "404450000000001");
		Service service = runSimChange();
		assertEquals(2, smsPrepared);
		TextMultipartParams last = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("222", last.getDestinationAddress());
		// The text is sent multipart, so its parts are joined before comparing with the string
		// resource formatted with IMEI and IMSI.
		assertEquals(ctx.getString(R.string.sim_change_sms_txt, IMEI, IMSI), String.join("", last.getParts()));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void simChangeJob43_registeredSimSendsNothing() {
		phoneSetUp();
		// When the registered IMSI equals the current one, no SMS is prepared or sent, yet the
		// service still stops itself.
		CommonMethods.FileWrite(CommonEnviornment.reg_imsi_File, IMSI);
		Service service = runSimChange();
		assertEquals(0, smsPrepared);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void smsRadarJob44_stickyAndAsksForRestartWhenDestroyed() {
		ServiceController<SmsRadarService> radar = Robolectric.buildService(SmsRadarService.class).create();
		// START_STICKY asks the system to recreate the service after it is killed. Destroying it
		// broadcasts RESTART_ACTION, which job 40's receiver turns back into a radar start.
		assertEquals(Service.START_STICKY, radar.get().onStartCommand(new Intent(ctx, SmsRadarService.class), 0, 1));
		radar.destroy();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(SmsRadarService.RESTART_ACTION, sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void errorLogJob45_errorReachesServerLog() {
		// The server log line has the form "class::method: message".
		MobiSecurityError.log("BackupVideoActivity", "uploadVideo", "java.net.SocketTimeoutException");
		idle();
		assertEquals(Arrays.asList("BackupVideoActivity::uploadVideo: java.net.SocketTimeoutException"), server.errorLog());
		// With the server gone the caller goes on as if nothing happened.
		server.stop();
		MobiSecurityError.log("BackupVideoActivity", "uploadVideo", "again");
		idle();
	}

	@Test
	public void insuranceJsonJob46_oneObjectWithTheFifteenKeys() throws Exception {
		// keys[i] pairs with values[i]. The value with quotes checks escaping, and the count of 15
		// proves no extra keys are written.
		String[] keys = { "Policyno", "MobiUserId", "ActivationDate", "ExpiryDate", "StoreName", "SotreAreaName", "UserAddress",
				"UserPinCode", "MobileInvoiceNo", "MobileInvoiceDate", "MobileInvoiceValue", "MobileMake", "MobileModel",
				"MobiPoliceNo", "NomineeName1" };
		String[] values = { "PN-1", "U42", "01/01/2014", "31/12/2014", "Croma", "Andheri", "12 \"Hill\" Road", "400053", "INV-9",
				"28/12/2013", "15000", "Sony", "Xperia", "MP-7", "Asha" };
		JSONArray json = new JSONArray(JSONUtil.JSONInsuranceData(values[0], values[1], values[2], values[3], values[4], values[5],
				values[6], values[7], values[8], values[9], values[10], values[11], values[12], values[13], values[14]));
		assertEquals(1, json.length());
		JSONObject data = json.getJSONObject(0);
		assertEquals(15, data.length());
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], values[i], data.getString(keys[i]));
		}
	}

	@Test
	public void base64Job47_roundTripAndPadding() {
		// All 256 byte values exercise every map1 entry and the masking of negative bytes. 256
		// bytes form 85 full groups of 3 plus 1 leftover, so the text is 344 characters ending in
		// "==", and it must match the JDK encoder.
		byte[] all = new byte[256];
		for (int i = 0; i < all.length; i++) {
			all[i] = (byte) i;
		}
		String encoded = Base64.encode(all);
		assertEquals(java.util.Base64.getEncoder().encodeToString(all), encoded);
		assertArrayEquals(all, Base64.decode(encoded));
		// Three, two and one input bytes give zero, one and two '=' characters.
		assertEquals("QUJD", Base64.encode(ascii("ABC")));
		assertEquals("QUI=", Base64.encode(ascii("AB")));
		assertEquals("QQ==", Base64.encode(ascii("A")));
		// Empty input writes nothing, so the result is the empty string.
		assertEquals("", Base64.encode(new byte[0]));
		assertArrayEquals(ascii("AB"), Base64.decode("QUI="));
		assertArrayEquals(ascii("A"), Base64.decode("QQ=="));
		// Line breaks of MIME text are skipped.
		assertArrayEquals(ascii("ABCABC"), Base64.decode("QUJD\r\nQUJD\n"));
	}

	@Test
	public void notificationJob48_oneEntryFromStartToClear() {
		ShadowNotificationManager bar = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
		NotificationHelper helper = new NotificationHelper(ctx, "Photo backup");
		// Every step reuses id 7. Collecting is ongoing, completed sets auto-cancel, and failed
		// replaces the same entry rather than adding one.
		helper.createNotification(7);
		assertNotification(bar, "Photo backup", "Collecting data...", true);
		helper.progressUpdate(2, 5);
		assertEquals("2 of 5 completed.", shadowOf(bar.getNotification(7)).getContentText().toString());
		helper.completed(5);
		assertNotification(bar, "Upload Complete", "5 Image(s) Uploaded.", false);
		assertTrue((bar.getNotification(7).flags & Notification.FLAG_AUTO_CANCEL) != 0);
		helper.failed();
		assertNotification(bar, "Upload Failed", "Failed to upload to the server.", false);
		helper.clearNotification();
		assertEquals(0, bar.size());
	}

	private static void assertNotification(ShadowNotificationManager bar, String title, String text, boolean ongoing) {
		// Exactly one notification must exist, always under id 7.
		assertEquals(1, bar.size());
		Notification n = bar.getNotification(7);
		assertEquals(title, shadowOf(n).getContentTitle().toString());
		assertEquals(text, shadowOf(n).getContentText().toString());
		assertEquals(ongoing, shadowOf(n).isOngoing());
	}

	/** The state registration leaves: password and recipients saved. */
	private static void phoneSetUp() {
		// Recipients are stored ';'-terminated; the SIM change test relies on this pair of
		// numbers.
		CommonMethods.FileWrite(CommonEnviornment.password_File, "secret12");
		CommonMethods.FileWrite(CommonEnviornment.recipients_no_File, "111;222;");
	}

	private void simState(int state) {
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(state);
	}

	private void prefs(String block, String siren) {
		CommonMethods.savePreferences(ctx, CommonEnviornment.block_pref_TAG, block);
		CommonMethods.savePreferences(ctx, CommonEnviornment.siren_block_pref_TAG, siren);
	}

	private String pref(String key) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, null);
	}

	/** The receiver as the system calls it; the services it started, in order. */
	private List<Class<?>> receive(BroadcastReceiver receiver, String action) {
		// onReceive is called directly and synchronously, so the services it starts are already
		// queued when startedServices reads them.
		receiver.onReceive(ctx, new Intent(action));
		return startedServices();
	}

	private static List<Class<?>> startedServices() {
		Application app = RuntimeEnvironment.getApplication();
		List<Class<?>> started = new ArrayList<>();
		// getNextStartedService removes the intent it returns, so the loop empties the queue and a
		// later call starts from nothing.
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			started.add(classOf(i));
		}
		return started;
	}

	/** The receivers the manifest registers for an action. */
	private List<String> receiversOf(String action) {
		List<String> names = new ArrayList<>();
		// Resolves the action against the receivers declared in the manifest, not against
		// receivers registered at run time.
		for (ResolveInfo r : ctx.getPackageManager().queryBroadcastReceivers(new Intent(action), 0)) {
			names.add(r.activityInfo.name);
		}
		return names;
	}

	private Service runSimChange() {
		installSmsService();
		// Clearing first makes a null result afterwards mean this run sent nothing.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		// create followed by one startCommand runs the check once; get returns the instance so the
		// test can see whether it stopped itself.
		return Robolectric.buildService(SIMChangeService.class,
				new Intent(ctx, SIMChangeService.class).setAction(SIMChangeService.class.getName())).create().startCommand(0, 1).get();
	}

	private static byte[] ascii(String s) {
		// US_ASCII turns "ABC" into 0x41 0x42 0x43, the 24 bits that encode as "QUJD".
		return s.getBytes(StandardCharsets.US_ASCII);
	}
}
