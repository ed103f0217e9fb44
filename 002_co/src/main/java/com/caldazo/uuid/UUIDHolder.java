/*
 * CORBA holder that carries a UUID as an out or inout value: _read replaces value with one decoded
 * by UUIDHelper and _write encodes the current value, null until set.
 */
package com.caldazo.uuid;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * CORBA holder for a UUID.
 */
public final class UUIDHolder implements Streamable {

	public UUID value = null;

	public UUIDHolder() {
	}

	public UUIDHolder(final UUID initialValue) {
		this.value = initialValue;
	}

	@Override
	public void _read(final InputStream i) {
		value = UUIDHelper.read(i);
	}

	@Override
	public TypeCode _type() {
		return UUIDHelper.type();
	}

	@Override
	public void _write(final OutputStream o) {
		UUIDHelper.write(o, value);
	}

}
