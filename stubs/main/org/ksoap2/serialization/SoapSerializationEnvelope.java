/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is served by no registry): the project's
 * own code, written from util/Server.java and the common/ classes. It writes the request SoapObject
 * as a SOAP 1.1 envelope (one typed child element per property, null as nil) and reads the response:
 * the one result in the Body's response element becomes an instance of the class that addMapping
 * gives for its xsi:type (KvmSerializable, filled by property name), a soapenc:Array or a property
 * declared Vector becomes a Vector, other elements with children become SoapObjects read by
 * position, and leaves become String/Integer/Long/Boolean, or byte[] where MarshalBase64 is
 * registered. A Fault, a child with no matching property, or a bad value is thrown.
 */
package org.ksoap2.serialization;

import android.util.Base64;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** When true, request properties are written in the request's namespace and without xsi:type. */
	public boolean dotNet;
	/** Each entry: type namespace, type name, Java class. */
	private final List<Object[]> mappings = new ArrayList<Object[]>();
	private Object response;

	public SoapSerializationEnvelope(int version) {
		super(version);
		addMapping(XSD, "string", String.class);
		addMapping(XSD, "int", Integer.class);
		addMapping(XSD, "long", Long.class);
		addMapping(XSD, "boolean", Boolean.class);
	}

	public void addMapping(String namespace, String name, Class<?> clazz) {
		mappings.add(new Object[] { namespace, name, clazz });
	}

	/** The result read from the last response (null when the response element was empty). */
	public Object getResponse() {
		return response;
	}

	@Override
	public void write(XmlSerializer w) throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		w.setPrefix("i", XSI);
		w.setPrefix("d", XSD);
		w.setPrefix("c", ENC);
		w.setPrefix("v", ENV);
		w.startTag(ENV, "Envelope");
		w.startTag(ENV, "Body");
		if (encodingStyle != null)
			w.attribute(ENV, "encodingStyle", encodingStyle);
		w.setPrefix("n0", request.getNamespace());
		w.startTag(request.getNamespace(), request.getName());
		PropertyInfo info = new PropertyInfo();
		String ns = dotNet ? request.getNamespace() : "";
		for (int i = 0; i < request.getPropertyCount(); i++) {
			request.getPropertyInfo(i, null, info);
			Object value = request.getProperty(i);
			w.startTag(ns, info.name);
			if (value == null) {
				w.attribute(XSI, "nil", "true");
			} else {
				Object[] m = null;
				for (Object[] each : mappings)
					if (each[2] == value.getClass())
						m = each;
				if (m != null && !dotNet)
					w.attribute(XSI, "type", w.getPrefix((String) m[0], true) + ":" + m[1]);
				w.text(m != null && m[2] == byte[].class ? Base64.encodeToString((byte[]) value, Base64.NO_WRAP) : value.toString());
			}
			w.endTag(ns, info.name);
		}
		w.endTag(request.getNamespace(), request.getName());
		w.endTag(ENV, "Body");
		w.endTag(ENV, "Envelope");
	}

	@Override
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		response = null;
		int event;
		while ((event = p.next()) != XmlPullParser.END_DOCUMENT
				&& !(event == XmlPullParser.START_TAG && "Body".equals(p.getName()) && ENV.equals(p.getNamespace())))
			;
		if (event == XmlPullParser.END_DOCUMENT)
			throw new IOException("The response has no SOAP Body");
		if (p.nextTag() != XmlPullParser.START_TAG)
			return;
		if ("Fault".equals(p.getName()) && ENV.equals(p.getNamespace())) {
			StringBuilder fault = new StringBuilder("SOAP Fault:");
			int depth = p.getDepth();
			while (p.next() != XmlPullParser.END_TAG || p.getDepth() > depth)
				if (p.getEventType() == XmlPullParser.TEXT)
					fault.append(' ').append(p.getText().trim());
			throw new IOException(fault.toString());
		}
		if (p.nextTag() == XmlPullParser.START_TAG)
			response = read(p, null);
	}

	/** Reads the element the parser is on, up to its end tag. declared is the type its property declares. */
	private Object read(XmlPullParser p, Object declared) throws IOException, XmlPullParserException {
		Class<?> type = declared instanceof Class ? (Class<?>) declared : null;
		boolean array = false;
		String xsiType = p.getAttributeValue(XSI, "type");
		if (xsiType != null) {
			int colon = xsiType.indexOf(':');
			String typeNs = p.getNamespace(colon < 0 ? null : xsiType.substring(0, colon));
			String typeName = xsiType.substring(colon + 1);
			array = ENC.equals(typeNs) && "Array".equals(typeName);
			for (Object[] m : mappings)
				if (m[0].equals(typeNs) && m[1].equals(typeName))
					type = (Class<?>) m[2];
		}
		boolean nil = "true".equals(p.getAttributeValue(XSI, "nil"));
		array |= type != null && Vector.class.isAssignableFrom(type);
		KvmSerializable object = null;
		if (type != null && KvmSerializable.class.isAssignableFrom(type)) {
			try {
				object = (KvmSerializable) type.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IOException("Cannot make " + type.getName(), e);
			}
		}
		SoapObject soap = new SoapObject(p.getNamespace(), p.getName());
		Vector<Object> items = new Vector<Object>();
		StringBuilder text = new StringBuilder();
		while (p.next() != XmlPullParser.END_TAG) {
			if (p.getEventType() == XmlPullParser.TEXT) {
				text.append(p.getText());
			} else if (p.getEventType() == XmlPullParser.START_TAG) {
				if (object != null) {
					PropertyInfo info = new PropertyInfo();
					int i = 0;
					for (; i < object.getPropertyCount(); i++) {
						object.getPropertyInfo(i, null, info);
						if (p.getName().equals(info.name))
							break;
					}
					if (i == object.getPropertyCount())
						throw new IOException("No property " + p.getName() + " in " + type.getName());
					object.setProperty(i, read(p, info.type));
				} else if (array) {
					items.add(read(p, null));
				} else {
					soap.addProperty(p.getName(), read(p, null));
				}
			}
		}
		if (nil)
			return null;
		if (object != null)
			return object;
		if (array)
			return items;
		if (soap.getPropertyCount() > 0)
			return soap;
		String s = text.toString().trim();
		if (type == Integer.class)
			return Integer.valueOf(s);
		if (type == Long.class)
			return Long.valueOf(s);
		if (type == Boolean.class)
			return s.equals("true") || s.equals("1");
		if (type == byte[].class)
			return Base64.decode(s, Base64.DEFAULT);
		return text.toString();
	}
}
