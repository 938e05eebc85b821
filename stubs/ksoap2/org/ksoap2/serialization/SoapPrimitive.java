/*
 * A stand-in replacement for the ksoap2 library's SoapPrimitive, written for this project:
 * the text of a reply element that holds no elements.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

	private final String value;

	SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
