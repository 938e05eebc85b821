/*
 * A stand-in replacement for the ksoap2 library's SoapEnvelope, written for this project
 * (ksoap2 is not on any registry): only the members the app uses. SOAP 1.1 only.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;
	/** The reply's body element, set by parse. */
	public Object bodyIn;
	/** The request, set by setOutputSoapObject. */
	public Object bodyOut;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** The whole request document. */
	public abstract String write();

	/** Reads a reply document into bodyIn; a SOAP Fault throws IOException. */
	public abstract void parse(InputStream in) throws IOException;
}
