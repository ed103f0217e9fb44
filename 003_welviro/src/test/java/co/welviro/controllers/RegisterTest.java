/*
 * Checks that registration survives a restart. The first register writes the key to
 * bin/transfer.lic and the id to share/core.xml. A second register, with the statics reset, sends
 * that id and key back, and both stay unchanged.
 */
package co.welviro.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.welviro.StubSetup;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import stubs.ContentServer;

class RegisterTest {

	@Test
	void keyAndIdAreKeptAcrossARestart() throws Exception {
		ContentServer server = StubSetup.start(1000);
		Path base = StubSetup.folders();

		assertTrue(API.register());
		Path key = base.resolve("bin/transfer.lic");
		String firstKey = Files.readString(key).trim();
		assertTrue(Files.readString(base.resolve("share/core.xml")).contains("<id>1</id>"));

		// a restart: the statics start anew, the files stay; a new player would now get id 2
		API.registered = false;
		API.plvId = 0;
		assertTrue(API.register());

		assertEquals(1, API.plvId);
		assertEquals(firstKey, Files.readString(key).trim());
		// The second register post carries the saved id and key, where a new player would get id
		// 2.
		assertEquals("1", server.posted.get("register").get(1).get("id").get(0));
		assertEquals(firstKey, server.posted.get("register").get(1).get("key").get(0));
	}
}
