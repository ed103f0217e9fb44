/*
 * Checks API.stats, API.errors and API.sendLogs against the stub server, after registering with a
 * fresh base folder. Stats lines that the test expects to parse as JSON are posted to stats/json
 * and their file is removed, while a file that does not parse stays. An error file is posted with
 * the picture of the same name, and both files are removed. When the server can't be reached
 * nothing is removed, and the log folder is uploaded as a tar.gz file.
 */
package co.welviro.controllers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.welviro.StubSetup;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.ContentServer;

class StatsErrorsTest {
	private ContentServer server;
	private Path share;

	@BeforeEach
	void register() throws Exception {
		server = StubSetup.start(1000);
		share = StubSetup.folders().resolve("share");
		API.register();
	}

	@Test
	void validJsonStatsArePostedAndRemoved() throws Exception {
		Files.writeString(share.resolve("stats/1.json"), "{\"video\":3,\"campaign\":8}\n");
		// This line is not JSON, so its file is expected to stay in stats/.
		Files.writeString(share.resolve("stats/2.json"), "video 3\n");

		API.stats();

		assertEquals(List.of("{\"video\":3,\"campaign\":8}"), server.posted.get("stats/json").get(0).get("jsons[]"));
		assertFalse(Files.exists(share.resolve("stats/1.json")));
		assertTrue(Files.exists(share.resolve("stats/2.json")));
	}

	@Test
	void errorIsPostedWithItsPicture() throws Exception {
		// The CR and LF in the picture check that it is sent as bytes and not as text.
		byte[] picture = {1, 2, 3, 13, 10, 4};
		// The number before the underscore is expected as tstamp, and the same name with .jpg
		// marks the picture that goes with this error.
		Files.writeString(share.resolve("log/1765843200_player.error"), "player froze\n");
		Files.write(share.resolve("log/1765843200_player.jpg"), picture);

		API.errors();

		Map<String, List<String>> form = server.posted.get("errors").get(0);
		assertEquals("player froze", form.get("message").get(0));
		assertEquals("1765843200", form.get("tstamp").get(0));
		// The picture keeps its file name under the folder for player id 1.
		assertArrayEquals(picture, Files.readAllBytes(StubSetup.data.resolve("uploads/screenshot/id/1/error/1/1765843200_player.jpg")));
		assertFalse(Files.exists(share.resolve("log/1765843200_player.error")));
		assertFalse(Files.exists(share.resolve("log/1765843200_player.jpg")));
	}

	@Test
	void statsAndErrorsStayWhileTheServerCannotBeReached() throws Exception {
		Files.writeString(share.resolve("stats/1.json"), "{\"video\":3}\n");
		Files.writeString(share.resolve("log/1765843200_player.error"), "player froze\n");
		// A stopped server makes every post fail, so stats and errors must wait for a later try.
		StubSetup.reply(new byte[0]).stop(0);

		API.stats();
		API.errors();

		assertTrue(Files.exists(share.resolve("stats/1.json")));
		assertTrue(Files.exists(share.resolve("log/1765843200_player.error")));
	}

	@Test
	void sendLogsUploadsTheLogFolderAsTarGz() throws Exception {
		Files.writeString(share.resolve("log/transfer.0"), "a line of the log\n");

		API.sendLogs();

		// The uploaded file's name is not fixed, so the test takes the first file in the folder.
		Path upload = Files.list(StubSetup.data.resolve("uploads/logs/id/1")).findFirst().get();
		// Lists the archive with the system tar, to check that the entry path keeps the log/
		// folder.
		Process list = new ProcessBuilder("tar", "-tzf", upload.toString()).start();
		assertTrue(new String(list.getInputStream().readAllBytes()).contains("log/transfer.0"));
	}
}
