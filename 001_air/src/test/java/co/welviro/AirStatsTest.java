/*
 * Runs the whole service through Main against a stub ContentServer and checks how the stats folder
 * is sent. Lines that the test expects to parse as JSON go to stats/pack in one jsons[] list, the
 * other lines go to stats/bad, and the folder ends empty. The AfterAll hook calls killAll because
 * the threads Main starts keep running after the test.
 */
package co.welviro;

import static co.welviro.StubSetup.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.welviro.controllers.TransferController;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import stubs.ContentServer;

class AirStatsTest {

	@AfterAll
	static void stop() {
		TransferController.killAll();
	}

	@Test
	void statsArePackedAndSentAsPackAndBad() throws Exception {
		ContentServer server = StubSetup.start(60000);
		Path base = Files.createTempDirectory("player");
		Path stats = Files.createDirectories(base.resolve("share/stats"));
		Files.writeString(stats.resolve("1.json"), "{\"video\":1}\nnot json\n");
		Files.writeString(stats.resolve("2.json"), "{\"video\":2}\n");

		Main.main(new String[] {"127.0.0.1:" + server.port(), base + "/"});

		// Waits up to 10 s for the stats/bad post, and the asserts after it also read stats/pack,
		// so they count on that post having arrived by then.
		await(() -> server.posted.containsKey("stats/bad"), 10);
		List<String> packed = server.posted.get("stats/pack").get(0).get("jsons[]");
		// Sorted so the check does not depend on the order in which the two files were read.
		assertEquals(List.of("{\"video\":1}", "{\"video\":2}"), packed.stream().sorted().toList());
		assertEquals(List.of("not json"), server.posted.get("stats/bad").get(0).get("jsons[]"));
		try (var left = Files.list(stats)) {
			assertTrue(left.findAny().isEmpty());
		}
	}
}
