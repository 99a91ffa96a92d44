/*
 * Stand-in for ksoap2's PropertyInfo (ksoap2 is served by no registry): the wire name and the Java
 * type of one property of a KvmSerializable.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

	public static final Class<?> STRING_CLASS = String.class;
	public static final Class<?> INTEGER_CLASS = Integer.class;
	public static final Class<?> OBJECT_CLASS = Object.class;

	public String name;
	public Object type;
}
