package com.caldazo.uuid;

import org.omg.CORBA.portable.IDLEntity;

/**
 * IDL struct UUID: the 128 bits as two long long fields.
 */
public final class UUID implements IDLEntity {

	public long high = 0;
	public long low = 0;

	public UUID() {
	}

	public UUID(final long high, final long low) {
		this.high = high;
		this.low = low;
	}

}
