/*
 * Checks how API.stats posts the files in share/stats, and what API.stats and API.errors do when
 * the server cannot be reached. A stat file is named by a timestamp and holds a line such as
 * "12:34". It must be posted as one form with the video, campaign and timestamp, and then deleted.
 * When the server is unreachable, the stat file and the log folder's error and jpg files must all
 * stay in place.
 */
package co.welviro.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.welviro.StubSetup;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import stubs.ContentServer;

class StatStatsTest {

	@Test
	void statLinesArePostedAsVideoAndCampaign() throws Exception {
		ContentServer server = StubSetup.start(1000);
		Path stats = StubSetup.folders().resolve("share/stats");
		API.register();
		// From the line "12:34" in 1765843200.stat, the form below must carry video_id[] 12,
		// campaign_id[] 34 and tstamp[] 1765843200, which is the file name without .stat.
		Files.writeString(stats.resolve("1765843200.stat"), "12:34\n");

		API.stats();

		// This is the first form the server recorded for the stats call, and each field holds a
		// list of values.
		Map<String, List<String>> form = server.posted.get("stats").get(0);
		assertEquals(List.of("12"), form.get("video_id[]"));
		assertEquals(List.of("34"), form.get("campaign_id[]"));
		assertEquals(List.of("1765843200"), form.get("tstamp[]"));
		// The stat file is deleted once its post has succeeded.
		assertFalse(Files.exists(stats.resolve("1765843200.stat")));
	}

	@Test
	void statsAndErrorsStayWhileTheServerCannotBeReached() throws Exception {
		Path share = StubSetup.folders().resolve("share");
		Files.writeString(share.resolve("stats/1765843200.stat"), "12:34\n");
		Files.writeString(share.resolve("log/1765843200_player.error"), "player froze\n");
		Files.writeString(share.resolve("log/1765843200_player.jpg"), "picture");
		StubSetup.reply(new byte[0]).stop(0);

		API.stats();
		API.errors();

		// None of the files may be deleted when the posts fail.
		assertTrue(Files.exists(share.resolve("stats/1765843200.stat")));
		assertTrue(Files.exists(share.resolve("log/1765843200_player.error")));
		assertTrue(Files.exists(share.resolve("log/1765843200_player.jpg")));
	}
}
