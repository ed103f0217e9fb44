/*
 * Checks that Player.getStatus returns a welviro.status line with three colons as it stands, and
 * returns the 0:0:0:0 fallback for a line with fewer colons or for an empty file.
 */
package co.welviro.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import co.welviro.StubSetup;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class AirPlayerTest {

	@Test
	void statusKeepsOnlyALineWithThreeColons() throws Exception {
		Path status = StubSetup.folders().resolve("share/welviro.status");
		Files.writeString(status, "12:4:loop:3.0\n");
		assertEquals("12:4:loop:3.0", Player.getStatus());
		// Only two colons, so this line is rejected.
		Files.writeString(status, "12:4:3.0\n");
		assertEquals("0:0:0:0", Player.getStatus());
		Files.writeString(status, "");
		assertEquals("0:0:0:0", Player.getStatus());
	}
}
