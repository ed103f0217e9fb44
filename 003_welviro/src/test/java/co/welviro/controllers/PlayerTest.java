/*
 * Checks Player's two file reads. isAlive compares the epoch seconds in welviro.beat with the
 * clock and allows an age of up to 20 seconds, and getStatus returns the status line, or 0:0:0:0
 * when the file is missing.
 */
package co.welviro.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.welviro.StubSetup;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class PlayerTest {

	@Test
	void aliveWhileTheBeatIsAtMostTwentySecondsOld() throws Exception {
		Path beat = StubSetup.folders().resolve("share/welviro.beat");
		assertFalse(Player.isAlive(), "no beat file");
		// start early in a second, so the clock does not turn between writing and reading
		while (System.currentTimeMillis() % 1000 > 300) Thread.sleep(20);
		long now = System.currentTimeMillis() / 1000;
		Files.writeString(beat, (now - 20) + "\n");
		// A beat exactly 20 seconds old still counts as alive, and 21 seconds does not.
		assertTrue(Player.isAlive());
		Files.writeString(beat, (now - 21) + "\n");
		assertFalse(Player.isAlive());
	}

	@Test
	void statusIsTheFilesLineOrTheZeroFallback() throws Exception {
		Path status = StubSetup.folders().resolve("share/welviro.status");
		// With no status file yet, the fallback is returned.
		assertEquals("0:0:0:0", Player.getStatus());
		Files.writeString(status, "12:4:loop:3.0\n");
		assertEquals("12:4:loop:3.0", Player.getStatus());
	}
}
