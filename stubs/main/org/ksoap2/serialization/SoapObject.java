/*
 * Stand-in for ksoap2's SoapObject (ksoap2 is served by no registry): an element with a namespace, a
 * name and ordered named properties. It is the request NetworkUtils builds, and the form in which
 * unmapped items of a response list arrive (leaves as their text, read by position).
 */
package org.ksoap2.serialization;

import java.util.Hashtable;
import java.util.Vector;

public class SoapObject implements KvmSerializable {

	private final String namespace;
	private final String name;
	private final Vector<String> names = new Vector<String>();
	private final Vector<Object> values = new Vector<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	public int getPropertyCount() {
		return values.size();
	}

	public void setProperty(int index, Object value) {
		values.set(index, value);
	}

	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = names.get(index);
		Object value = values.get(index);
		info.type = value == null ? PropertyInfo.OBJECT_CLASS : value.getClass();
	}
}
