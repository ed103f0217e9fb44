/*
 * Round-trips a UUID through a CORBA output stream by way of UUIDHolder, then checks the read
 * value and the struct TypeCode that the holder reports.
 */
package com.caldazo.uuid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.OutputStream;

class UUIDHolderTest {

	@Test
	void writesReadsAndTypesAUuid() throws Exception {
		OutputStream out = ORB.init().create_output_stream();
		// A negative low value checks that the sign survives the long long encoding.
		new UUIDHolder(new UUID(0x0123456789abcdefL, -2L))._write(out);

		UUIDHolder read = new UUIDHolder();
		read._read(out.create_input_stream());

		assertEquals(0x0123456789abcdefL, read.value.high);
		assertEquals(-2L, read.value.low);
		TypeCode type = read._type();
		assertEquals(TCKind.tk_struct, type.kind());
		assertEquals(2, type.member_count());
		// Member 1 is the second member, low.
		assertEquals(TCKind.tk_longlong, type.member_type(1).kind());
	}
}
