/*
 * A six-property ksoap2 type that carries a name/value pair, a named byte array, a list of strings
 * and a Dummy string, in that index order, with getPropertyInfo describing the same order. String
 * getters pass their fields through Utils.cStr.
 */
package com.norledex.mdm.common;

import com.norledex.mdm.util.Utils;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class ComplexMore implements KvmSerializable {

	public String name = "";
	public String value = "";
	public String ByteArrayName = "";
	public byte[] ByteArray = null;
	public Vector<String> List = null;
	public String Dummy = "";
	
	public ComplexMore() {}
	
	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return name;
		case 1:
			return value; 
		case 2:
			return ByteArrayName; 
		case 3:
			return ByteArray; 
		case 4:
			return List; 
		case 5:
			return Dummy;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 6;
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
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ByteArrayName";
			break;
		case 3:
			info.type = PropertyInfo.OBJECT_CLASS;
			info.name = "ByteArray";
			break;
		case 4:
			info.type = PropertyInfo.OBJECT_CLASS;
			info.name = "List";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Dummy";
			break;

		default:
			break;
		}
	}

	public String getName(){return Utils.cStr(name);}
	public String getValue(){return Utils.cStr(value);}
	public String getByteArrayName(){return Utils.cStr(ByteArrayName);}
	/**
	 * The array and the list are returned as the same references the fields hold, so changes made
	 * through them affect this object.
	 */
	public byte[] getByteArray(){return ByteArray;}
	public Vector<String> getList(){return List;}
	public String getDummy(){return Utils.cStr(Dummy);}
	
	@SuppressWarnings("unchecked")
	@Override
	public void setProperty(int index, Object propertyValue) {
		switch (index) {
		case 0:
			name = propertyValue.toString();
			break;
		case 1:
			value = propertyValue.toString();
			break;
		case 2:
			ByteArrayName = propertyValue.toString();
			break;
		case 3:
			// Index 3 needs a byte[] and index 4 a Vector, or the cast throws ClassCastException.
			// The list cast is unchecked, so element types are checked only when they are read.
			// String indices call toString, so their value must not be null.
			ByteArray = (byte[])  propertyValue;
			break;
		case 4:
			List = (Vector<String>) propertyValue;
			break;
		case 5:
			Dummy = propertyValue.toString();
			break;

		default:
			break;
		}
	}

}
