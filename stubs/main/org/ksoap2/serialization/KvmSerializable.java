/*
 * Stand-in for ksoap2's KvmSerializable (ksoap2 is served by no registry): a class whose fields are
 * read and set by index, each index named and typed by getPropertyInfo.
 */
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

	Object getProperty(int index);

	int getPropertyCount();

	void setProperty(int index, Object value);

	@SuppressWarnings("rawtypes")
	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
