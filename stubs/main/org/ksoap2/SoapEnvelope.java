/*
 * Stand-in for ksoap2's SoapEnvelope (ksoap2 is served by no registry): the project's own code,
 * written from what util/Server.java uses. It holds the request and says how a SOAP 1.1 envelope is
 * written and read; SoapSerializationEnvelope does the work.
 */
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	/** The request, written as the one element of the Body. */
	public Object bodyOut;
	/** Written on the Body as its soap:encodingStyle when set. */
	public String encodingStyle;

	/** Only SOAP 1.1 (VER11) is spoken. */
	public SoapEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** Writes the whole envelope (no XML declaration) to the serializer. */
	public abstract void write(XmlSerializer writer) throws java.io.IOException;

	/** Reads a whole response envelope; a SOAP Fault is thrown as an IOException. */
	public abstract void parse(XmlPullParser parser) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;
}
