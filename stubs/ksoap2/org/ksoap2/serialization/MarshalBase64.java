/*
 * A stand-in replacement for the ksoap2 library's MarshalBase64, written for this project:
 * once registered, byte[] property values are sent as Base64 text.
 */
package org.ksoap2.serialization;

public class MarshalBase64 {

	public void register(SoapSerializationEnvelope envelope) {
		envelope.base64 = true;
	}
}
