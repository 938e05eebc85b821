/*
 * Wraps calls to the MobiService SOAP web service, plus one plain HTTP POST, each as a blocking
 * static method that returns the server's reply as a string or the literal "Exception" on failure.
 * Every SOAP method follows the same order: relax StrictMode, build a SoapObject named after the
 * operation, add the service key (all but ForgotPassword) and the call's own fields, add device
 * identifiers from CommonMethods.callIMEI, wrap the request in a .NET-style SOAP 1.1 envelope and
 * post it to URLConstants.getURL(). The identifier list lives in one static field that each call
 * refreshes, so every method shares it.
 */
package com.ixronix.mobisecurity.utils;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import com.ixronix.mobisecurity.common.CommonEnviornment;
import com.ixronix.mobisecurity.common.CommonMethods;
import com.ixronix.mobisecurity.constants.URLConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

/**
 * It is a common class contains all methods related to click event at webservices
 */
public class MobiSecurityWebServices {
	
	/**
	 * Overwritten by each method before use; index 1 is sent as IMEI and index 0 as IMSI, and the
	 * backup call puts index 1 in its query string. A list with fewer than two entries makes get
	 * throw, which the SOAP methods catch and turn into "Exception".
	 */
	static ArrayList<String> arrayListNo;
	
	public static String callValidateRegistration(Context C) {

		try {

			// Above API level 8 the thread policy is replaced with one that permits everything, so
			// StrictMode does not flag the blocking network call below when it runs on the calling
			// thread; the relaxed policy stays in force on that thread after the method returns.
			if (Build.VERSION.SDK_INT > 8) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);

			}

			SoapObject request = new SoapObject(
					"http://MobiService.com/", "CheckUser");

			request.addProperty("Key", CommonEnviornment.Webservices_Key);
			// The user type comes from CommonEnviornment.app_validation, not from a parameter.
			request.addProperty("UserType", CommonEnviornment.app_validation);
			arrayListNo = CommonMethods.callIMEI(C);

			request.addProperty("IMEI", arrayListNo.get(1));
			request.addProperty("IMSI", arrayListNo.get(0));

			SoapSerializationEnvelope IPenvelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			// dotNet makes ksoap2 serialise the request in the form a .NET web service expects.
			IPenvelope.dotNet = true;
			IPenvelope.setOutputSoapObject(request);

			// The second argument is the timeout in milliseconds: 720000 ms is twelve minutes, and
			// every SOAP method here uses the same value.
			AndroidHttpTransport httpTransport = new AndroidHttpTransport(
					URLConstants.getURL(), 720000);
			String SOAP_ACTION = "http://MobiService.com/CheckUser";
			httpTransport.call(SOAP_ACTION, IPenvelope);
			// The reply must be a simple value; a complex reply fails this cast and a null reply
			// fails toString, and both end in the catch below.
			SoapPrimitive response = (SoapPrimitive) IPenvelope.getResponse();
			return response.toString();

		} catch (Exception e) {
			e.printStackTrace();
			// Callers tell failure from success by comparing the result with this literal string.
			return "Exception";
		}
	}

	/**
	 * Registers a user by sending the key, user type, name, email, card number, PIN, password and
	 * mobile number, together with the device identifiers, to the Registration operation and
	 * returning its reply.
	 */
	public static String callNewRegistrations(String reg_type_String,
			String name_String, String mobile_String, String cardno_String,
			String pinno_String, String password, String repassword,
			String email_String, Context C) {

		try {

			if (Build.VERSION.SDK_INT > 8) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			SoapObject request = new SoapObject(
					"http://MobiService.com/", "Registration");

			request.addProperty("Key", CommonEnviornment.Webservices_Key);
			request.addProperty("UserType", reg_type_String);
			request.addProperty("FirstName", name_String);
			request.addProperty("EmailId", email_String);
			request.addProperty("CardNo", cardno_String);
			request.addProperty("PinNo", pinno_String);
			request.addProperty("Password", password);
			request.addProperty("MobileNo", mobile_String);

			arrayListNo = CommonMethods.callIMEI(C);
			request.addProperty("IMEI", arrayListNo.get(1));
			request.addProperty("IMSI", arrayListNo.get(0));

			SoapSerializationEnvelope IPenvelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			IPenvelope.dotNet = true;
			IPenvelope.setOutputSoapObject(request);

			AndroidHttpTransport httpTransport = new AndroidHttpTransport(
					URLConstants.getURL(), 720000);
			String SOAP_ACTION = "http://MobiService.com/Registration";
			httpTransport.call(SOAP_ACTION, IPenvelope);
			SoapPrimitive response = (SoapPrimitive) IPenvelope.getResponse();
			return response.toString();
		}

		catch (Exception e) {
			e.printStackTrace();
			return "Exception";

		}
	}

	/**
	 * Sends store, customer address, invoice and handset details with the device identifiers to
	 * the InsuranceDetails operation.
	 */
	public static String callVenderDetails(String store_name_String,
			String store_area_String, String customer_address_String,
			String pincode_String, String invoiceno_String,
			String invoice_date_String, String invoice_value_String,
			String make_String, String model_String, Context C) {

		try {

			if (Build.VERSION.SDK_INT > 8) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			SoapObject request = new SoapObject(
					"http://MobiService.com/",
					"InsuranceDetails");

			request.addProperty("Key", CommonEnviornment.Webservices_Key);

			request.addProperty("ActivationDate", "");
			request.addProperty("StoreName", store_name_String);
			request.addProperty("SotreAreaName", store_area_String);
			request.addProperty("UserAddress", customer_address_String);
			request.addProperty("UserPinCode", pincode_String);

			request.addProperty("MobileInvoiceNo", invoiceno_String);
			request.addProperty("MobileInvoiceDate", invoice_date_String);
			request.addProperty("MobileInvoiceValue", invoice_value_String);
			request.addProperty("MobileMake", make_String);
			request.addProperty("MobileModel", model_String);

			arrayListNo = CommonMethods.callIMEI(C);
			request.addProperty("IMEI", arrayListNo.get(1));
			request.addProperty("IMSI", arrayListNo.get(0));

			SoapSerializationEnvelope IPenvelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			IPenvelope.dotNet = true;
			IPenvelope.setOutputSoapObject(request);

			AndroidHttpTransport httpTransport = new AndroidHttpTransport(
					URLConstants.getURL(), 720000);
			String SOAP_ACTION = "http://MobiService.com/InsuranceDetails";
			httpTransport.call(SOAP_ACTION, IPenvelope);
			SoapPrimitive response = (SoapPrimitive) IPenvelope.getResponse();
			return response.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Here the failure value is returned after the catch instead of inside it; the result is
		// the same.
		return "Exception";
	}

	/**
	 * Sends one nominee's name and relationship, the nominee's birth date as DOB and the user's
	 * birth date as insDOB, to NomineeDetails.
	 */
	public static String callNomineeInsurance(String nominee_name_String,
			String relationship_String, String birth_date_String,String user_birth_date_String, Context C) {

		try {

			if (Build.VERSION.SDK_INT > 8) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			SoapObject request = new SoapObject(
					"http://MobiService.com/", "NomineeDetails");

			request.addProperty("Key", CommonEnviornment.Webservices_Key);
			request.addProperty("NomineeName1", nominee_name_String);
			request.addProperty("RelationShip1", relationship_String);

			arrayListNo = CommonMethods.callIMEI(C);
			request.addProperty("IMEI", arrayListNo.get(1));
			request.addProperty("IMSI", arrayListNo.get(0));
			request.addProperty("DOB", birth_date_String);
			request.addProperty("insDOB", user_birth_date_String);
			
			SoapSerializationEnvelope IPenvelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			IPenvelope.dotNet = true;
			IPenvelope.setOutputSoapObject(request);

			AndroidHttpTransport httpTransport = new AndroidHttpTransport(
					URLConstants.getURL(), 720000);
			String SOAP_ACTION = "http://MobiService.com/NomineeDetails";
			httpTransport.call(SOAP_ACTION, IPenvelope);
			SoapPrimitive response = (SoapPrimitive) IPenvelope.getResponse();
			return response.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "Exception";
	}

	/**
	 * Sends two recipient name and number pairs to Recepients; recipient_type is passed through
	 * unchanged as CommandType, so the caller picks the command.
	 */
	public static String callAddRecipents(String recipient_type,
			String recipent1_name_String, String recipent1_number_String,
			String recipent2_name_String, String recipent2_number_String,
			Context C) {

		try {

			if (Build.VERSION.SDK_INT > 8) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			SoapObject request = new SoapObject(
					"http://MobiService.com/", "Recepients");

			request.addProperty("Key", CommonEnviornment.Webservices_Key);

			request.addProperty("RecpName1", recipent1_name_String);
			request.addProperty("RecpNo1", recipent1_number_String);
			request.addProperty("RecpName2", recipent2_name_String);
			request.addProperty("RecpNo2", recipent2_number_String);

			arrayListNo = CommonMethods.callIMEI(C);
			request.addProperty("IMEI", arrayListNo.get(1));
			request.addProperty("IMSI", arrayListNo.get(0));
			request.addProperty("CommandType", recipient_type);

			SoapSerializationEnvelope IPenvelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			IPenvelope.dotNet = true;
			IPenvelope.setOutputSoapObject(request);

			AndroidHttpTransport httpTransport = new AndroidHttpTransport(
					URLConstants.getURL(), 720000);
			String SOAP_ACTION = "http://MobiService.com/Recepients";
			httpTransport.call(SOAP_ACTION, IPenvelope);
			SoapPrimitive response = (SoapPrimitive) IPenvelope.getResponse();
			return response.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "Exception";
	}

	/**
	 * Sends the old and new passwords to ChangePassword with CommandType fixed to "Change".
	 */
	public static String callChangePassword(String currentpassword,
			String newpassword, String confirmpassword, Context C) {

		try {

			if (Build.VERSION.SDK_INT > 8) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			SoapObject request = new SoapObject(
					"http://MobiService.com/", "ChangePassword");

			request.addProperty("Key", CommonEnviornment.Webservices_Key);

			request.addProperty("OldPassword", currentpassword);
			request.addProperty("NewPass", newpassword);

			arrayListNo = CommonMethods.callIMEI(C);
			request.addProperty("IMEI", arrayListNo.get(1));
			request.addProperty("IMSI", arrayListNo.get(0));
			request.addProperty("CommandType", "Change");

			SoapSerializationEnvelope IPenvelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			IPenvelope.dotNet = true;
			IPenvelope.setOutputSoapObject(request);

			AndroidHttpTransport httpTransport = new AndroidHttpTransport(
					URLConstants.getURL(), 720000);
			String SOAP_ACTION = "http://MobiService.com/ChangePassword";
			httpTransport.call(SOAP_ACTION, IPenvelope);
			SoapPrimitive response = (SoapPrimitive) IPenvelope.getResponse();
			return response.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "Exception";
	}

	/**
	 * The new number comes first in the argument list and the current one second; they are sent as
	 * NewMobileno and OldMobileno, with CommandType "Change".
	 */
	public static String callChangeMobileNumber(String newmobileno, String currentmobileno, Context C) {

		try {

			if (Build.VERSION.SDK_INT > 8) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			SoapObject request = new SoapObject(
					"http://MobiService.com/", "ChangeNumber");

			request.addProperty("Key", CommonEnviornment.Webservices_Key);

			request.addProperty("OldMobileno", currentmobileno);
			request.addProperty("NewMobileno", newmobileno);

			arrayListNo = CommonMethods.callIMEI(C);
			request.addProperty("IMEI", arrayListNo.get(1));
			request.addProperty("IMSI", arrayListNo.get(0));
			request.addProperty("CommandType", "Change");

			SoapSerializationEnvelope IPenvelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			IPenvelope.dotNet = true;
			IPenvelope.setOutputSoapObject(request);

			AndroidHttpTransport httpTransport = new AndroidHttpTransport(
					URLConstants.getURL(), 720000);
			String SOAP_ACTION = "http://MobiService.com/ChangeNumber";
			httpTransport.call(SOAP_ACTION, IPenvelope);
			SoapPrimitive response = (SoapPrimitive) IPenvelope.getResponse();
			return response.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "Exception";
	}

	/**
	 * Posts an empty body to phonebackup/Login.aspx under CommonEnviornment.common_URL, with the
	 * device IMEI as the imei query parameter, and returns the response body. Unlike the SOAP
	 * methods it leaves StrictMode as it is and uses HttpURLConnection directly.
	 */
	public static String BackupRestoreFirstHit(Context C) {

		try {
			arrayListNo = CommonMethods.callIMEI(C);
			URL connectURL = new URL(CommonEnviornment.common_URL
					+ "/phonebackup/Login.aspx?" + "imei="
					+ arrayListNo.get(1));

			HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();

			// Allow Inputs and Outputs
			conn.setDoInput(true);
			// setDoOutput(true) is what allows getOutputStream below, which otherwise throws a
			// ProtocolException.
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "Keep-Alive");

			OutputStream dos = conn.getOutputStream();
			// Nothing is written to the body; getInputStream below completes the request and
			// blocks until the reply arrives.
			dos.flush();

			InputStream is = conn.getInputStream();
			// retrieve the response from server
			int ch;

			StringBuffer b = new StringBuffer();
			// Each byte read becomes one char, so bytes map straight to code points 0 to 255; a
			// two-byte UTF-8 character such as "é" comes back as two separate characters.
			while ((ch = is.read()) != -1) {
				b.append((char) ch);
			}
			String s = b.toString();
			// The output stream is closed only after the whole reply has been read.
			dos.close();
			return s;

		}

		catch (MalformedURLException ex) {
			// MalformedURLException and ProtocolException are both subclasses of IOException, so
			// all three handlers give "Exception"; runtime exceptions, such as one from
			// arrayListNo.get(1), are not caught in this method.
			ex.printStackTrace();
			return "Exception";
		}

		catch (ProtocolException e) {
			e.printStackTrace();
			return "Exception";
		}

		catch (IOException e) {
			e.printStackTrace();
			return "Exception";
		}

	}


	/**
	 * Calls ForgotPassword with only the device identifiers; unlike the other SOAP calls it sends
	 * no service key.
	 */
	public static String callForgotPassword(Context C){
		try{
			if (Build.VERSION.SDK_INT > 8){
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			SoapObject request = new SoapObject("http://MobiService.com/", "ForgotPassword");	
			arrayListNo = CommonMethods.callIMEI(C);
			request.addProperty("IMEI", arrayListNo.get(1));
			request.addProperty("IMSI", arrayListNo.get(0));	
			SoapSerializationEnvelope IPenvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			IPenvelope.dotNet = true;
			IPenvelope.setOutputSoapObject(request);	
			AndroidHttpTransport httpTransport = new AndroidHttpTransport(URLConstants.getURL(),720000);
			String SOAP_ACTION = "http://MobiService.com/ForgotPassword";
			httpTransport.call(SOAP_ACTION, IPenvelope);
			SoapPrimitive response = (SoapPrimitive)IPenvelope.getResponse();
			return response.toString();
		}

		catch (Exception e) {
			e.printStackTrace();
			return "Exception";
		}
	}
}
