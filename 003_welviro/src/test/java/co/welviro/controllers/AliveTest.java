/*
 * Checks API.alive. With true, it uploads capture.jpg, posts the state read from welviro.status
 * and welviro.beat, and takes intervals and update flags from the reply. The second test uses
 * fixed replies to show how alive_interval, playlist_week and ssh set TransferController's
 * intervals, API's update flags and the ssh.port file.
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
import org.junit.jupiter.api.Test;
import stubs.ContentServer;

class AliveTest {

	@Test
	void sendsScreenshotAndPlayerStateAndTakesTheReply() throws Exception {
		ContentServer server = StubSetup.start(1500);
		Path share = StubSetup.folders().resolve("share");
		// The bytes include CR, LF and zero, so a text-mode copy would change them.
		byte[] capture = {(byte) 0xff, (byte) 0xd8, 13, 10, 0, 42, (byte) 0xff, (byte) 0xd9};
		Files.write(share.resolve("capture.jpg"), capture);
		// A fresh beat in epoch seconds makes the player count as alive, which the test expects to
		// be posted as status 1.
		Files.writeString(share.resolve("welviro.beat"), System.currentTimeMillis() / 1000 + "\n");
		// Fields 1, 2 and 4 of the status line are expected as video_id, pase and vplayer, and the
		// third field is not checked.
		Files.writeString(share.resolve("welviro.status"), "7:3:x:2.1\n");
		API.register();
		// The flags are cleared first, so the asserts show that the reply set them.
		API.updateDay = false;
		API.updateWeek = false;

		API.alive(true);

		assertArrayEquals(capture, Files.readAllBytes(StubSetup.data.resolve("uploads/screenshot/id/1/capture.jpg")));
		Map<String, List<String>> form = server.posted.get("alive").get(0);
		assertEquals("7", form.get("video_id").get(0));
		assertEquals("3", form.get("pase").get(0));
		assertEquals("2.1", form.get("vplayer").get(0));
		assertEquals("1", form.get("status").get(0));
		// 1500 is the alive interval the stub server was started with.
		assertEquals(1500, TransferController.aliveInterval);
		assertTrue(API.updateDay);
		assertTrue(API.updateWeek);
	}

	@Test
	void replySetsIntervalsAndSshPort() throws Exception {
		Path share = StubSetup.folders().resolve("share");
		API.updateDay = false;
		API.updateWeek = false;
		StubSetup.reply("<r><alive_interval>1234</alive_interval><playlist_week/><ssh>2222</ssh></r>".getBytes());

		API.alive(false);

		assertEquals(1234, TransferController.aliveInterval);
		assertEquals(1234, TransferController.playlistInterval);
		assertEquals(1234, TransferController.downloadInterval);
		// The stats interval is four times the alive interval: 4 x 1234 = 4936.
		assertEquals(4936, TransferController.statsInterval);
		assertFalse(API.updateDay);
		// Only playlist_week is in the reply, so only updateWeek is set.
		assertTrue(API.updateWeek);
		// The file is expected to end with a colon and the port from the ssh element.
		assertTrue(Files.readString(share.resolve("ssh.port")).trim().endsWith(":2222"));

		StubSetup.reply("<r/>".getBytes());
		API.alive(false);
		// A reply with no ssh element removes ssh.port.
		assertFalse(Files.exists(share.resolve("ssh.port")));
	}
}
