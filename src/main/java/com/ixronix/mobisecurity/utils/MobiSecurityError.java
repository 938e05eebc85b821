/*
 * Sends an error report to the SOAP endpoint from URLConstants.getURL() without blocking the
 * caller. log joins the activity and function names as "Activity::Function" and starts an
 * UploadErrorOnServer task, whose doInBackground hands both strings to CallErrorLogInSQLTable on a
 * worker thread. Failures at each stage are caught and dropped, so reporting an error never throws
 * back into the caller.
 */
package com.ixronix.mobisecurity.utils;

import android.os.AsyncTask;

import com.ixronix.mobisecurity.constants.URLConstants;

import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Info : Class for upload error on server
 */

public class MobiSecurityError {

	public static void log(String ActivityName, String FunctionName,String ActualError) {
		try {

			String errorParams = ActivityName + "::" + FunctionName;
			UploadErrorOnServer mUploadErrorOnServer = new UploadErrorOnServer();
			// A fresh task is created per call because an AsyncTask instance can be executed only
			// once.
			mUploadErrorOnServer.execute(errorParams, ActualError);

		} catch (Exception e) {
			e.toString();
		}
	}

	public static class UploadErrorOnServer extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String strResponse = "";

			try {
				CallErrorLogInSQLTable(params[0], params[1]);

			} catch (Exception e) {
				e.toString();
			}
			
			// The result is always the empty string; the server's reply is not passed on.
			return strResponse;
		}
	}

	public static void CallErrorLogInSQLTable(String erroLog,String erroLogLoc) {

		String NAMESPACE = "http://PCLInfo.in/";
		String SOAP_ACTION = "http://PCLInfo.in/erroLogInSQLTable";
		String METHOD_NAME = "erroLogInSQLTable";
		String URL = URLConstants.getURL();

		try {
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("erroLog", erroLogLoc);
			request.addProperty("erroLogLoc", erroLog);

			// 110 is ksoap2's code for SOAP 1.1, and registering MarshalBase64 lets byte-array
			// properties be written as base64 text.
			SoapSerializationEnvelope sse = new SoapSerializationEnvelope(110);
			new MarshalBase64().register(sse);
			sse.dotNet = true;
			sse.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			androidHttpTransport.call(SOAP_ACTION, sse);
			SoapObject response = (SoapObject) sse.bodyIn;

		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
