/*
 * Starts the program through Main.main with the local server's address and a new temporary base
 * folder. It then prints one line to System.out and one to System.err. The test passes when the
 * log files in share/log hold the version line and both printed lines, tagged STDOUT and STDERR.
 */
package co.welviro;

import static org.junit.jupiter.api.Assertions.assertTrue;

import co.welviro.controllers.TransferController;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class MainLogTest {

	@AfterAll
	static void stop() {
		// Stops whatever TransferController started during the test, after all tests in the class
		// have run.
		TransferController.killAll();
	}

	@Test
	void stdoutAndStderrGoToTheLogFolder() throws Exception {
		String server = "127.0.0.1:" + StubSetup.start(60000).port();
		Path base = Files.createTempDirectory("player");
		// the logger opens its file before the start makes the folders
		Path log = Files.createDirectories(base.resolve("share/log"));

		Main.main(new String[] {server, base + "/"});
		System.out.println("printed after the start");
		System.err.println("an error after the start");

		String logged = "";
		// Reads transfer.0, transfer.1 and transfer.2 in order and stops at the first missing
		// file, so text that was written to a later file still counts.
		for (int n = 0; n < 3 && Files.exists(log.resolve("transfer." + n)); n++) logged += Files.readString(log.resolve("transfer." + n));
		assertTrue(logged.contains("Transfer Version : 1.8.3j"));
		assertTrue(logged.contains("STDOUT: printed after the start"));
		assertTrue(logged.contains("STDERR: an error after the start"));
	}
}
