/*
 * Stand-in for ksoap2's AndroidHttpTransport (ksoap2 is served by no registry): the project's own
 * code, written from util/Server.java. call() writes the envelope (after the XML version tag), POSTs
 * it to the URL with the SOAPAction header over HttpURLConnection and hands the reply to the
 * envelope to read. A status other than 200 (or a 500 carrying a SOAP Fault) is thrown. With debug
 * on, requestDump and responseDump keep the texts sent and received.
 */
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class AndroidHttpTransport {

	private final String url;
	private String xmlVersionTag = "";
	public boolean debug;
	public String requestDump;
	public String responseDump;

	public AndroidHttpTransport(String url) {
		this.url = url;
	}

	public void setXmlVersionTag(String tag) {
		xmlVersionTag = tag;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		StringWriter out = new StringWriter();
		XmlSerializer writer = Xml.newSerializer();
		writer.setOutput(out);
		envelope.write(writer);
		writer.flush();
		String request = xmlVersionTag + out;
		if (debug)
			requestDump = request;

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			byte[] body = request.getBytes("UTF-8");
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("SOAPAction", soapAction);
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream os = connection.getOutputStream();
			os.write(body);
			os.close();

			int status = connection.getResponseCode();
			InputStream is = status == 200 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; is != null && (n = is.read(buffer)) > 0;)
				received.write(buffer, 0, n);
			String response = received.toString("UTF-8");
			if (debug)
				responseDump = response;
			if (status != 200 && status != 500)
				throw new IOException("HTTP status " + status + " from " + url);

			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new StringReader(response));
			envelope.parse(parser);
			if (status != 200)
				throw new IOException("HTTP status " + status + " from " + url);
		} finally {
			connection.disconnect();
		}
	}

	/** Drops what the last call kept. */
	public void reset() {
		requestDump = null;
		responseDump = null;
	}
}
