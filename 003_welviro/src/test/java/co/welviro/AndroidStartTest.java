/*
 * Checks that on an Android runtime TransferController takes its settings from the bundle.
 * API.hostname becomes the device entry, API.sharedFolder becomes the baseFolder entry, and the
 * bin, log, content, temp and xmls folders are made directly under that base.
 */
package co.welviro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.welviro.controllers.API;
import co.welviro.controllers.TransferController;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class AndroidStartTest {

	@AfterAll
	static void stop() {
		// Stops the threads the controller started, so they don't run on into later tests.
		TransferController.killAll();
	}

	@Test
	void foldersAndDeviceComeFromTheBundle() throws Exception {
		// The runtime name is set to an Android value before the controller is built, because the
		// test expects the bundle to be read on that path.
		System.setProperty("java.runtime.name", "Android Runtime");
		StubSetup.start(500);
		String base = Files.createTempDirectory("android") + "/";
		Hashtable<String, String> bundle = new Hashtable<String, String>();
		bundle.put("baseFolder", base);
		bundle.put("device", "lobby-screen");

		new TransferController(bundle);

		assertEquals("lobby-screen", API.hostname);
		assertEquals(base, API.sharedFolder);
		for (String folder : new String[] {"bin", "log", "content", "temp", "xmls"}) {
			assertTrue(new File(base + folder).isDirectory(), folder);
		}
	}
}
