/*
 * Runs the launch screen. It checks network access and the SIM, asks a web service whether this
 * device is registered, and sends the user to the registration, recipient, nominee, vendor,
 * authentication, welcome or restore screen based on the reply. onCreate fills arrayListNo from
 * CommonMethods.callIMEI and starts ValidateRegistrationTask. Its doInBackground parses the JSON
 * array reply into this activity's string fields, and onPostExecute reads those same fields on the
 * UI thread to pick the next screen. Several branches first save the username, display name, first
 * list entry, password and recipients through CommonMethods preferences and files. Offline and
 * server-error cases end in showAlertWithOkExit.
 */
package com.ixronix.mobisecurity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.newregistration.NewRegistrationActivity;
import com.ixronix.mobisecurity.registration.AddRecipentsActivity;
import com.ixronix.mobisecurity.registration.WelcomeUserActivity;
import com.ixronix.mobisecurity.restoredata.RestoreDataAssuranceActivity;
import com.ixronix.mobisecurity.sms.SmsRadarService;
import com.ixronix.mobisecurity.utils.JSONUtil;
import com.ixronix.mobisecurity.utils.MobiSecurityWebServices;
import com.ixronix.mobisecurity.withinsurance.NomineeInsuranceActivity;
import com.ixronix.mobisecurity.withinsurance.VenderDetailsActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreenActivity extends SherlockActivity {
	/**
	 * Filled by doInBackground and read by onPostExecute. They start as "" so that the comparisons
	 * in onPostExecute never see null when the reply was empty or failed before these keys were
	 * parsed.
	 */
	String serverMessage_String = "", Usertype_String = "", LicenseType_String = "", result = "", Policyno_String = "", MobiUserId_String = "", NomineeName_String = "";
	/**
	 * Static, so their values are shared by every instance and outlive this activity. Restore_IMEI
	 * receives the Usertype value when the license type is "restore".
	 */
	public static String Recp1_String = "", Recp2_String = "", vchName_String="", Restore_IMEI = "";
	String Status_String = "", vchUsername_String = "", vchpassword_String = "", RecpName1_String = "", RecpName2_String = "";
	/**
	 * Holds the most recently created instance. The background task uses it for the web call and
	 * for preferences, so it must be set before the task starts.
	 */
	public static Context ctx;
	/**
	 * Shared between showAlertWithOkExit and its OK listener. Each call overwrites it, so OK
	 * dismisses whichever dialog was created last.
	 */
	static AlertDialog alertDialog;
	/**
	 * Element 0 is tested for "" to detect a missing SIM, and several branches write it to
	 * reg_imsi_File. The list must hold at least one element, or get(0) throws.
	 */
	ArrayList<String> arrayListNo;
	/**
	 * Set to true only when index 0 of the reply has LicenseType "restore". Nothing in this class
	 * sets it back to false, so it stays true for the life of the process.
	 */
	public static boolean restore_data = false;

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		try {
			// Window features must be requested before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.splash_screen);
			// Assigned before callIMEI and before the task starts, because both use ctx.
			ctx = this;
			arrayListNo = CommonMethods.callIMEI(ctx);
			CommonMethods dailog = new CommonMethods();
			// Check Internet 
			if (dailog.isOnlineNonStatic(this)) { 

				TelephonyManager telMgr = (TelephonyManager) getSystemService(SplashScreenActivity.this.TELEPHONY_SERVICE);
				int simState = telMgr.getSimState();
				// The server is only contacted when a SIM is present and the first list entry is
				// non-empty; otherwise the exit dialog is shown instead.
				if (simState == TelephonyManager.SIM_STATE_ABSENT || arrayListNo.get(0).equals("")) {
					showAlertWithOkExit(this, getResources().getString(R.string.app_name), getResources().getString(R.string.nosim_txt_e));
				} else {
					// Empties the three shared CommonEnviornment lists before validation, so
					// entries from an earlier run are not kept. Only phoneValueArr is tested, and
					// the other two are cleared along with it.
					if (!CommonEnviornment.phoneValueArr.isEmpty()) {
						CommonEnviornment.phoneValueArr.clear();
						CommonEnviornment.nameValueArr.clear();
						CommonEnviornment.onlynameValueArr.clear();
					}
					// A new request starts on every onCreate, including when the activity is
					// recreated.
					new ValidateRegistrationTask().execute();
				}
			} else {
				showAlertWithOkExit(this, getResources().getString(R.string.app_name), getResources().getString(R.string.EMESG_noNetwork));
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares each running service's class name with the given class. getRunningServices still
	 * reports the caller's own services on newer Android versions, which is enough here because
	 * the check targets SmsRadarService.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the validation call off the UI thread and stores the parsed reply in the outer
	 * activity's fields; onPostExecute then routes on those fields.
	 */
	private class ValidateRegistrationTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// An empty reply skips all parsing and leaves every field "", so onPostExecute
				// falls through to the server-error alert.
				result = MobiSecurityWebServices.callValidateRegistration(ctx);
				if (!result.equals("")) {

					// start the SMS service if it is not already running
					if (!isMyServiceRunning(SmsRadarService.class)) {
						try {
							Intent serviceIntent = new Intent(getApplicationContext(), SmsRadarService.class);
							startService(serviceIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Reply layout by index: 0 is the status, 1 the account and recipients, 2 the
					// insurance details (read only for license "WI") and 3 the range values. For
					// example, a four-element WI reply fills every field, while a restore reply
					// stops at index 0.
					JSONArray arr = new JSONArray(result); 
					for (int i = 0; i < arr.length(); i++) {
						JSONObject jsonObject = arr.getJSONObject(i);
						if (i == 0) {
							serverMessage_String = jsonObject.getString("Message");
							Usertype_String = jsonObject.getString("Usertype");
							LicenseType_String = jsonObject.getString("LicenseType");
							
							// Restore_Data
							if(LicenseType_String.equals("restore")){
								restore_data=true;
								Restore_IMEI = Usertype_String;
								break;
							}
						} else if (i == 1) {
							vchUsername_String = jsonObject.getString("vchUsername");
							vchpassword_String = jsonObject.getString("vchpassword");
							vchName_String = jsonObject.getString("vchName");
							Recp1_String = jsonObject.getString("Recp1");
							Recp2_String = jsonObject.getString("Recp2");
							RecpName1_String = jsonObject.getString("RecpName1");
							RecpName2_String = jsonObject.getString("RecpName2");
						} else if (LicenseType_String.equalsIgnoreCase("WI") && i == 2) {
							Policyno_String = jsonObject.getString("Policyno");
							MobiUserId_String = jsonObject.getString("MobiUserId");
							String ActivationDate_String = jsonObject.getString("ActivationDate");
							String ExpiryDate_String = jsonObject.getString("ExpiryDate");
							String StoreName_String = jsonObject.getString("StoreName");
							String SotreAreaName_String = jsonObject.getString("SotreAreaName");
							String UserAddress_String = jsonObject.getString("UserAddress");
							String UserPinCode_String = jsonObject.getString("UserPinCode");
							String MobileInvoiceNo_String = jsonObject.getString("MobileInvoiceNo");
							String MobileInvoiceDate_String = jsonObject.getString("MobileInvoiceDate");
							String MobileInvoiceValue_String = jsonObject.getString("MobileInvoiceValue");
							String MobileMake_String = jsonObject.getString("MobileMake");
							String MobileModel_String = jsonObject.getString("MobileModel");
							String MobiPoliceNo_String = jsonObject.getString("MobiPoliceNo");
							// onPostExecute tests this value to choose between the nominee screen
							// and the next routing step.
							NomineeName_String = jsonObject.getString("NomineeName1");
							// Failures while building or writing the insurance data are caught
							// here, so the loop continues to index 3.
							try {

								String insurancedata_String = JSONUtil.JSONInsuranceData(Policyno_String, MobiUserId_String,
										ActivationDate_String, ExpiryDate_String, StoreName_String, SotreAreaName_String,
										UserAddress_String, UserPinCode_String, MobileInvoiceNo_String, MobileInvoiceDate_String,
										MobileInvoiceValue_String, MobileMake_String, MobileModel_String,
										MobiPoliceNo_String, NomineeName_String);
								CommonMethods.FileWrite(CommonEnviornment.insurancedata_File, insurancedata_String);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// A separate if rather than an else-if, so index 3 is read for any license
						// type once the loop reaches it.
						if (i == 3) {
							String from_String = jsonObject.getString("FromVal");
							String to_String = jsonObject.getString("ToVal");
							String InsrVal_String = jsonObject.getString("InsrVal");
							try {
								// Stores the three index-3 values in preferences under fixed keys
								// for use outside this class.
								CommonMethods.savePreferences(ctx, "InsuValFrom", from_String);
								CommonMethods.savePreferences(ctx, "InsuValTo", to_String);
								CommonMethods.savePreferences(ctx, "InsrVal", InsrVal_String);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = "Exception";
				return result;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String resultfinal) {

			// The argument is ignored; routing uses the fields. "Valid" is checked first, so it
			// wins even when result is "Exception".
			if (serverMessage_String.equalsIgnoreCase("Valid")) {
				
				if (LicenseType_String.equalsIgnoreCase("WI")) {
				CommonMethods.savePreferences(ctx, "WOI", "false");
					// Valid and New
					if(Usertype_String.equalsIgnoreCase("NEW")){
						try {
							Intent intent = new Intent();
							intent.setClass(SplashScreenActivity.this, NewRegistrationActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else if(Usertype_String.equalsIgnoreCase("OLD")){
						// Valid and old
						// if Registered ==>
						if (!vchUsername_String.equals("NA") && !vchUsername_String.equals("")) {
							if (!MobiUserId_String.equals("NA") && !MobiUserId_String.equals("")) {
								if (!NomineeName_String.equals("NA") && !NomineeName_String.equals("")) {
									if (Recp1_String.equals("") || Recp1_String.equals("NA") && Recp2_String.equals("") || Recp2_String.equals("NA")) {
									CommonMethods.savePreferences(ctx, "WOI", "false");
										// no recipients registered yet
										CommonMethods.savePreferences(ctx, CommonEnviornment.MOBILE_NO_TAG, vchUsername_String);
										CommonMethods.savePreferences(ctx, CommonEnviornment.NAME_TAG, vchName_String);
										CommonMethods.FileWrite(CommonEnviornment.reg_imsi_File, arrayListNo.get(0));
										CommonMethods.FileWrite(CommonEnviornment.password_File, vchpassword_String);
										try {
											Intent intent = new Intent();
											intent.setClass(SplashScreenActivity.this, AddRecipentsActivity.class);
											startActivity(intent);
											finish();
											overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
										} catch (Exception e) {
											e.printStackTrace();
										}

									} else {
										// If the recipients file exists, this device has already
										// been set up and goes to authentication. Otherwise local
										// state is rebuilt from the server reply and the welcome
										// screen opens.
										if (CommonEnviornment.recipients_no_File.exists()) {
											// Old
											try {
												Intent intent = new Intent();
												intent.setClass(SplashScreenActivity.this, AuthenticationActivity.class);
												startActivity(intent);
												finish();
												overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
											} catch (Exception e) {
												e.printStackTrace();
											}

										} else {
											CommonMethods.savePreferences(ctx, CommonEnviornment.MOBILE_NO_TAG, vchUsername_String);
											CommonMethods.savePreferences(ctx, CommonEnviornment.NAME_TAG, vchName_String);
											CommonMethods.FileWrite(CommonEnviornment.reg_imsi_File, arrayListNo.get(0));
											if (!Recp1_String.equalsIgnoreCase("") || !Recp1_String.equalsIgnoreCase("NA")
													&& !Recp2_String.equalsIgnoreCase("") || !Recp2_String.equalsIgnoreCase("NA")) {
												// Each recipient value is written followed by ";".
												// For example, names A and B are stored as "A;B;".
												CommonMethods.FileWrite(CommonEnviornment.recipients_name_File, RecpName1_String + ";" + RecpName2_String + ";");
												CommonMethods.FileWrite(CommonEnviornment.recipients_no_File, Recp1_String + ";" + Recp2_String + ";");
											} else {
												if (!Recp1_String.equalsIgnoreCase("") || !Recp1_String.equalsIgnoreCase("NA")) {
													CommonMethods.FileWrite(CommonEnviornment.recipients_name_File, RecpName1_String + ";");
													CommonMethods.FileWrite(CommonEnviornment.recipients_no_File, Recp1_String + ";");
												} else if (!Recp2_String.equalsIgnoreCase("") || !Recp2_String.equalsIgnoreCase("NA")) {
													CommonMethods.FileWrite(CommonEnviornment.recipients_name_File, RecpName2_String + ";");
													CommonMethods.FileWrite(CommonEnviornment.recipients_no_File, Recp2_String + ";");
												}
											}
											CommonMethods.FileWrite(CommonEnviornment.password_File, vchpassword_String);
											try {
												Intent intent = new Intent();
												intent.setClass(SplashScreenActivity.this, WelcomeUserActivity.class);
												startActivity(intent);
												finish();
												overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								} else {
									// The nominee is missing: credentials are saved first so that
									// NomineeInsuranceActivity can continue the registration.
									try {
									CommonMethods.savePreferences(ctx, "WOI", "false");
										CommonMethods.savePreferences(ctx, CommonEnviornment.MOBILE_NO_TAG, vchUsername_String);
										CommonMethods.savePreferences(ctx, CommonEnviornment.NAME_TAG, vchName_String);
										CommonMethods.FileWrite(CommonEnviornment.reg_imsi_File, arrayListNo.get(0));
										CommonMethods.FileWrite(CommonEnviornment.password_File, vchpassword_String);
										Intent intent = new Intent();
										intent.setClass(SplashScreenActivity.this, NomineeInsuranceActivity.class);
										startActivity(intent);
										finish();
										overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {
								// The MobiUserId is missing: credentials are saved and the vendor
								// details screen opens.
								try {
									CommonMethods.savePreferences(ctx, "WOI", "false");
									CommonMethods.savePreferences(ctx, CommonEnviornment.MOBILE_NO_TAG, vchUsername_String);
									CommonMethods.savePreferences(ctx, CommonEnviornment.NAME_TAG, vchName_String);
									CommonMethods.FileWrite(CommonEnviornment.reg_imsi_File, arrayListNo.get(0));
									CommonMethods.FileWrite(CommonEnviornment.password_File, vchpassword_String);
									Intent intent = new Intent();
									intent.setClass(SplashScreenActivity.this, VenderDetailsActivity.class);
									startActivity(intent);
									finish();
									overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							// Valid but Old user Registation is new
							try {
								Intent intent = new Intent();
								intent.setClass(SplashScreenActivity.this, NewRegistrationActivity.class);
								startActivity(intent);
								finish();
								overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else if (LicenseType_String.equalsIgnoreCase("WOI") || LicenseType_String.equalsIgnoreCase("")) {
					// when Licence type without insurance
					CommonMethods.savePreferences(ctx, "WOI", "true");
					// Valid news without insurance
					if(Usertype_String.equalsIgnoreCase("NEW")){
						try {
							Intent intent = new Intent();
							intent.setClass(SplashScreenActivity.this, NewRegistrationActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else if(Usertype_String.equalsIgnoreCase("OLD")){
						// Valid and old without insurance
						// if Registered ==>
						if (!vchUsername_String.equals("NA") && !vchUsername_String.equals("")) {
							// both recipients present
							if (!Recp1_String.equals("") && !Recp2_String.equals("")) {
								if (CommonEnviornment.recipients_no_File.exists()) {
									// Old
									try {
										Intent intent = new Intent();
										intent.setClass(SplashScreenActivity.this, AuthenticationActivity.class);
										startActivity(intent);
										finish();
										overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									try {
										CommonMethods.savePreferences(ctx, CommonEnviornment.MOBILE_NO_TAG, vchUsername_String);
										CommonMethods.savePreferences(ctx, CommonEnviornment.NAME_TAG, vchName_String);
										CommonMethods.FileWrite(CommonEnviornment.reg_imsi_File, arrayListNo.get(0));
										CommonMethods.FileWrite(CommonEnviornment.password_File, vchpassword_String);
										if (!Recp1_String.equalsIgnoreCase("") || !Recp1_String.equalsIgnoreCase("NA")
												&& !Recp2_String.equalsIgnoreCase("") || !Recp2_String.equalsIgnoreCase("NA")) {
											CommonMethods.FileWrite(CommonEnviornment.recipients_name_File, RecpName1_String + ";" + RecpName2_String + ";");
											CommonMethods.FileWrite(CommonEnviornment.recipients_no_File, Recp1_String + ";" + Recp2_String + ";");
										} else {
											if (!Recp1_String.equalsIgnoreCase("") || !Recp1_String.equalsIgnoreCase("NA")) {
												CommonMethods.FileWrite(CommonEnviornment.recipients_name_File, RecpName1_String + ";");
												CommonMethods.FileWrite(CommonEnviornment.recipients_no_File, Recp1_String + ";");
											} else if (!Recp2_String.equalsIgnoreCase("") || !Recp2_String.equalsIgnoreCase("NA")) {
												CommonMethods.FileWrite(CommonEnviornment.recipients_name_File, RecpName2_String + ";");
												CommonMethods.FileWrite(CommonEnviornment.recipients_no_File, Recp2_String + ";");
											}
										}
										Intent intent = new Intent();
										intent.setClass(SplashScreenActivity.this, WelcomeUserActivity.class);
										startActivity(intent);
										finish();
										overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							} else {
								// Routes the same way as the both-recipients case: authentication
								// if the file exists, otherwise restore local state and show the
								// welcome screen.
								if (CommonEnviornment.recipients_no_File.exists()) {
									// Old
									try {
										Intent intent = new Intent();
										intent.setClass(SplashScreenActivity.this, AuthenticationActivity.class);
										startActivity(intent);
										finish();
										overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {

									try {
										CommonMethods.savePreferences(ctx, CommonEnviornment.MOBILE_NO_TAG, vchUsername_String);
										CommonMethods.savePreferences(ctx, CommonEnviornment.NAME_TAG, vchName_String);
										CommonMethods.FileWrite(CommonEnviornment.reg_imsi_File, arrayListNo.get(0));
										if (!Recp1_String.equalsIgnoreCase("") || !Recp1_String.equalsIgnoreCase("NA")
												&& !Recp2_String.equalsIgnoreCase("") || !Recp2_String.equalsIgnoreCase("NA")) {
											CommonMethods.FileWrite(CommonEnviornment.recipients_name_File, RecpName1_String + ";" + RecpName2_String + ";");
											CommonMethods.FileWrite(CommonEnviornment.recipients_no_File, Recp1_String + ";" + Recp2_String + ";");
										} else {
											if (!Recp1_String.equalsIgnoreCase("") || !Recp1_String.equalsIgnoreCase("NA")) {
												CommonMethods.FileWrite(CommonEnviornment.recipients_name_File, RecpName1_String + ";");
												CommonMethods.FileWrite(CommonEnviornment.recipients_no_File, Recp1_String + ";");
											} else if (!Recp2_String.equalsIgnoreCase("") || !Recp2_String.equalsIgnoreCase("NA")) {
												CommonMethods.FileWrite(CommonEnviornment.recipients_name_File, RecpName2_String + ";");
												CommonMethods.FileWrite(CommonEnviornment.recipients_no_File, Recp2_String + ";");
											}
										}
										CommonMethods.FileWrite(CommonEnviornment.password_File, vchpassword_String);
										Intent intent = new Intent();
										intent.setClass(SplashScreenActivity.this, WelcomeUserActivity.class);
										startActivity(intent);
										finish();
										overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}
						} else {
							// Valid but Old user Registation is new
							try {
								Intent intent = new Intent();
								intent.setClass(SplashScreenActivity.this, NewRegistrationActivity.class);
								startActivity(intent);
								finish();
								overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}else if (LicenseType_String.equalsIgnoreCase("restore")) {
					// Go to Restore Activity
					 try {
						 Intent intent = new Intent();
							intent.setClass(SplashScreenActivity.this, RestoreDataAssuranceActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			} else if (result.equalsIgnoreCase("") || result.equalsIgnoreCase("Exception")) {
				new Handler().post(new Runnable() {
					public void run() {
						showAlertWithOkExit(SplashScreenActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.server_error));
					}
				});
			} else if (serverMessage_String.equalsIgnoreCase("not exists")) {

				try {
					finish();
					Intent intent = new Intent();
					intent.setClass(SplashScreenActivity.this, NewRegistrationActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				new Handler().post(new Runnable() {
					public void run() {
						showAlertWithOkExit(SplashScreenActivity.this, getResources().getString(R.string.app_name),getResources().getString(R.string.server_error));
					}
				});
			}
		}
	}

	/**
	 * Inflates a custom layout with the cancel button hidden. Pressing OK dismisses the dialog,
	 * moves the task to the background and finishes this activity, so the app leaves the screen.
	 */
	public void showAlertWithOkExit(final Activity activity, String title, String message) {

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			View view = activity.getLayoutInflater().inflate(R.layout.error_alert_dialog_ok_layout, null);
			TextView txtTitle = (TextView) view.findViewById(R.id.alert_dailog_title_tv);
			TextView txtMessage = (TextView) view.findViewById(R.id.alert_dailog_message_tv);
			Button btnCancel = (Button) view.findViewById(R.id.alert_dialog_canel_btn);
			Button btnOK = (Button) view.findViewById(R.id.alert_dialog_ok_btn);
			btnCancel.setVisibility(View.GONE);
			txtTitle.setText(title);
			txtMessage.setText(message);
			btnOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					moveTaskToBack(true);
					finish();
				}
			});
			builder.setView(view);
			alertDialog = builder.create();
			alertDialog.show();

		} catch (Exception exception) {
			exception.toString();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		moveTaskToBack(true);
		finish();
	}

}
