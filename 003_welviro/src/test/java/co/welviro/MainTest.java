/*
 * Starts the whole service through Main on a thread of its own, with a local xml for today and a
 * stale ssh.port file. The test then waits for each stage in turn: the schedule loaded, the
 * folders made, ssh.port removed, registration written to core.xml, a clip downloaded and ON AIR
 * printed. It ends by calling killAll and waiting for the four named threads to finish. System.out
 * is split in two so that the output still reaches the console while the test searches it.
 */
package co.welviro;

import static co.welviro.StubSetup.await;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.welviro.controllers.TransferController;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import org.junit.jupiter.api.Test;

class MainTest {

	private static boolean threadsRunning() {
		// Threads are found by name, so renaming any of them would break both the running check
		// and the final wait.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().matches("(Live|Playlist|Download|Stats) Thread"));
	}

	private static String read(Path path) {
		try {
			return Files.readString(path);
		} catch (IOException e) {
			// A missing or unreadable file counts as empty, so the await just tries again.
			return "";
		}
	}

	@Test
	void startsRegistersDownloadsReportsAirAndStops() throws Exception {
		String server = "127.0.0.1:" + StubSetup.start(500).port();
		Path base = Files.createTempDirectory("player");
		Path share = base.resolve("share");
		Files.createDirectories(share.resolve("xmls"));
		Files.writeString(share.resolve("ssh.port"), "old");
		// today's local playlist: hours 0 to 3 off, no halt
		Files.writeString(share.resolve("xmls/" + LocalDate.now().getDayOfWeek().getValue() + ".xml"),
				"<moutv timestamp=\"5\"><schedule schedule=\"0\"/></moutv>");
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				// Locked because the service threads write here while the test thread calls
				// printed.toString.
				synchronized (printed) {
					printed.write(b);
				}
			}
		}, true));

		new Thread(() -> Main.main(new String[] {server, base + "/"})).start();

		// 164 of the 168 hours of the week: schedule 0 turns hours 0 to 3 off, and the other hours
		// keep their default of on.
		await(() -> TransferController.horario.schedule.cardinality() == 164, 3);
		for (String folder : new String[] {"bin", "share/log", "share/content", "share/temp", "share/xmls"}) {
			assertTrue(new File(base.toFile(), folder).isDirectory(), folder);
		}
		// The test expects the stale ssh.port file to be removed at startup.
		assertFalse(Files.exists(share.resolve("ssh.port")));
		await(() -> read(share.resolve("core.xml")).contains("<id>1</id>"), 10);
		await(() -> Files.exists(share.resolve("content/clip1.mp4")), 20);
		await(() -> printed.toString().contains("ON AIR"), 20);
		assertTrue(threadsRunning());

		TransferController.killAll();
		await(() -> !threadsRunning(), 15);
	}
}
