package com.ixronix.mobisecurity.common;

import java.io.File;
import java.util.ArrayList;

import android.os.Environment;

/**
 * Constants shared by the screens: pref keys, server values, contact lists and files.
 */
public class CommonEnviornment {

	// Keys in the default SharedPreferences.
	public static final String MOBILE_NO_TAG = "mobile_no";
	public static final String NAME_TAG = "name";
	public static final String block_pref_TAG = "block";
	public static final String siren_block_pref_TAG = "siren_block";
	public static final String uninstallation_protection_pref_TAG = "uninstallation_protection";

	// Server values.
	public static final String Webservices_Key = "MobiSecurityKey";
	public static final String app_validation = "Android";
	public static final String RegistrationType_New = "New";
	public static final String serverNo = "9223000000";
	public static final String common_URL = "http://push.example";

	// Contacts read for the recipient picker: number, "name number", name.
	public static ArrayList<String> phoneValueArr = new ArrayList<String>();
	public static ArrayList<String> nameValueArr = new ArrayList<String>();
	public static ArrayList<String> onlynameValueArr = new ArrayList<String>();

	// Private files of the app.
	private static final String app_Dir = "data/data/com.ixronix.mobisecurity/";
	public static final File password_File = new File(app_Dir, "password.txt");
	public static final File recipients_no_File = new File(app_Dir, "recipients_no.txt");
	public static final File recipients_name_File = new File(app_Dir, "recipients_name.txt");
	public static final File reg_imsi_File = new File(app_Dir, "reg_imsi.txt");
	public static final File insurancedata_File = new File(app_Dir, "insurancedata.txt");
	public static final File nominee_screen_complete_File = new File(app_Dir, "nominee_screen_complete.txt");
	public static final File invoice_details_screen_complete_File = new File(app_Dir, "invoice_details_screen_complete.txt");

	// Files on the card. Callers create the SMS and video files without making their folder.
	private static final File card_Dir = new File(Environment.getExternalStorageDirectory(), "Mobi Security");
	static {
		card_Dir.mkdirs();
	}
	public static final File contactsFile = new File(card_Dir, "mobi_security_contacts_backup.vcf");
	public static final File RestoreContactFile = new File(card_Dir, "mobi_security_contact.vcf");
	public static final File RestoreSMSFile = new File(card_Dir, "mobi_security_inbox.txt");
	public static final File RestoreSMSSentFile = new File(card_Dir, "mobi_security_sent.txt");
	public static final File encodedmp4File = new File(card_Dir, "mobi_security_encoded.txt");
	public static final File imageFile = new File(card_Dir, "mobi_security_image.txt");
}
