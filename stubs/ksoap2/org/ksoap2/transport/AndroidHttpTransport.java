/*
 * A stand-in replacement for the ksoap2 library's AndroidHttpTransport, written for this
 * project: HttpTransportSE with the caller's timeout (ms) for connecting and reading.
 */
package org.ksoap2.transport;

public class AndroidHttpTransport extends HttpTransportSE {

	public AndroidHttpTransport(String url, int timeout) {
		super(url);
		this.timeout = timeout;
	}
}
