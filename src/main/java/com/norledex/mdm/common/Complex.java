/*
 * A name/value pair for ksoap2, exposed as property 0 (name) and property 1 (value). getProperty
 * hands back the fields directly, and setProperty stores the string form of each incoming value.
 */
package com.norledex.mdm.common;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class Complex implements KvmSerializable
{
	public String name = "";
	public String value = "";
	
	//Basic constructor with no args must be present
	public Complex() {}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return name;
		case 1:
			return value; 
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "name";
			break;
		case 1:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "value";
			break;

		default:
			break;
		}
	}

	@Override
	public void setProperty(int index, Object propertyValue) {
		switch (index) {
		case 0:
			// Precondition: propertyValue is not null, because toString is called on it; other
			// indices change nothing.
			name = propertyValue.toString();
			break;
		case 1:
			value = propertyValue.toString();
			break;

		default:
			break;
		}
	}
}
