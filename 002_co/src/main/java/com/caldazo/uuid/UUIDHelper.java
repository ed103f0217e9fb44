/*
 * Encodes the UUID struct for CORBA. read and write move high and then low as two long longs, and
 * type builds a struct TypeCode with the same two members in the same order, once, and then caches
 * it.
 */
package com.caldazo.uuid;

import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Reads, writes and types the UUID struct in CORBA streams.
 */
public abstract class UUIDHelper {

	/**
	 * Built lazily by type, which is synchronized on the class so that concurrent first calls
	 * build it only once.
	 */
	private static TypeCode typeCode = null;

	public static synchronized TypeCode type() {
		if (typeCode == null) {
			final TypeCode longlong = ORB.init().get_primitive_tc(TCKind.tk_longlong);
			final StructMember[] members = {
					new StructMember("high", longlong, null),
					new StructMember("low", longlong, null) };
			typeCode = ORB.init().create_struct_tc("IDL:com/caldazo/uuid/UUID:1.0", "UUID", members);
		}
		return typeCode;
	}

	public static UUID read(final InputStream i) {
		final UUID value = new UUID();
		// The order must match write and the TypeCode's members, high first and then low, or the
		// two halves swap.
		value.high = i.read_longlong();
		value.low = i.read_longlong();
		return value;
	}

	public static void write(final OutputStream o, final UUID value) {
		o.write_longlong(value.high);
		o.write_longlong(value.low);
	}

}
