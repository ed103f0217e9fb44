/*
 * Checks that GetVersionCode.main prints exactly the version string and a line separator, by
 * pointing System.out at a buffer before the call.
 */
package air.welviro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class GetVersionCodeTest {

	@Test
	void printsTheVersionCode() {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes sure the printed line is in the buffer before toString reads it.
		System.setOut(new PrintStream(printed, true));

		GetVersionCode.main(new String[0]);

		assertEquals("16.01.01" + System.lineSeparator(), printed.toString());
	}
}
