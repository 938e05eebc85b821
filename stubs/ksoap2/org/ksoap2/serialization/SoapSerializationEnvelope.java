/*
 * A stand-in replacement for the ksoap2 library's SoapSerializationEnvelope, written for this
 * project: writes the request SoapObject as a SOAP 1.1 document and reads the reply's body
 * element into bodyIn (a SoapObject whose elements with no child elements are SoapPrimitives).
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** true: the properties are in the method's namespace, as .NET services expect. */
	public boolean dotNet;
	/** Set by MarshalBase64.register: byte[] values go out as Base64. */
	boolean base64;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The first property of the reply, e.g. the text of <XResult>, or null when it has none. */
	public Object getResponse() {
		SoapObject reply = (SoapObject) bodyIn;
		return reply.values.isEmpty() ? null : reply.values.get(0);
	}

	@Override
	public String write() {
		SoapObject o = (SoapObject) bodyOut;
		String tag = dotNet ? o.name : "n0:" + o.name;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:soap=\"" + ENV + "\"><soap:Body>");
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(o.namespace)).append("\">");
		for (int i = 0; i < o.names.size(); i++) {
			String name = o.names.get(i);
			Object value = o.values.get(i);
			if (value == null) {
				sb.append('<').append(name).append(" xsi:nil=\"true\"/>");
			} else {
				String text = base64 && value instanceof byte[] ? Base64.getEncoder()
						.encodeToString((byte[]) value) : value.toString();
				sb.append('<').append(name).append('>').append(escape(text))
						.append("</").append(name).append('>');
			}
		}
		return sb.append("</").append(tag).append("></soap:Body></soap:Envelope>").toString();
	}

	@Override
	public void parse(InputStream in) throws IOException {
		Element reply;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Node body = factory.newDocumentBuilder().parse(in)
					.getElementsByTagNameNS(ENV, "Body").item(0);
			reply = body == null ? null : firstElement(body);
		} catch (Exception e) {
			throw new IOException("Unreadable SOAP reply: " + e.getMessage(), e);
		}
		if (reply == null)
			throw new IOException("SOAP reply without a body element");
		if ("Fault".equals(reply.getLocalName()) && ENV.equals(reply.getNamespaceURI())) {
			NodeList reason = reply.getElementsByTagNameNS("*", "faultstring");
			throw new IOException("SOAP Fault: " + (reason.getLength() == 0
					? reply.getTextContent() : reason.item(0).getTextContent()));
		}
		bodyIn = read(reply);
	}

	private static SoapObject read(Element e) {
		SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element)
				o.addProperty(n.getLocalName(), firstElement(n) == null
						? new SoapPrimitive(n.getTextContent()) : read((Element) n));
		}
		return o;
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element)
				return (Element) n;
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}
}
