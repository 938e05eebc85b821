/*
 * Packs fifteen policy and handset fields into one JSON object, wraps it in a one-element array
 * and returns that array's text, or null when org.json rejects a value.
 */
package com.ixronix.mobisecurity.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains json related methods
 */
public class JSONUtil {

	/**
	 * Each argument is stored as a string under the key written beside it, giving text shaped like
	 * [{"Policyno":"...","MobiUserId":"...",...}]; with Android's org.json a null argument removes
	 * its key rather than writing null.
	 */
	public static String JSONInsuranceData(String Policyno_String,String MobiUserId_String,String ActivationDate_String,String ExpiryDate_String,String StoreName_String,String SotreAreaName_String,String UserAddress_String,String UserPinCode_String,String MobileInvoiceNo_String,String MobileInvoiceDate_String,String MobileInvoiceValue_String,String MobileMake_String,String MobileModel_String,String MobiPoliceNo_String,String NomineeName_String) {
		try {
			JSONArray jsonArr = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Policyno", Policyno_String);
			jsonObject.put("MobiUserId", MobiUserId_String);
			jsonObject.put("ActivationDate", ActivationDate_String);
			jsonObject.put("ExpiryDate", ExpiryDate_String);
			jsonObject.put("StoreName", StoreName_String);
			jsonObject.put("SotreAreaName", SotreAreaName_String);
			jsonObject.put("UserAddress", UserAddress_String);
			jsonObject.put("UserPinCode", UserPinCode_String);
			jsonObject.put("MobileInvoiceNo", MobileInvoiceNo_String);
			jsonObject.put("MobileInvoiceDate", MobileInvoiceDate_String);
			jsonObject.put("MobileInvoiceValue", MobileInvoiceValue_String);
			jsonObject.put("MobileMake", MobileMake_String);
			jsonObject.put("MobileModel", MobileModel_String);
			jsonObject.put("MobiPoliceNo", MobiPoliceNo_String);
			// The nominee name is stored under the key NomineeName1, not NomineeName.
			jsonObject.put("NomineeName1", NomineeName_String);
			jsonArr.put(jsonObject);
			return jsonArr.toString();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		// Reached only after a JSONException has been printed, so callers have to handle a null
		// result.
		return null;

	}
}
