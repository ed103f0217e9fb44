/*
 * Drives Archive.download against the stub ContentServer, using the contents of the playlist from
 * API.downloadPlaylist. The first test expects both videos and the attachment to end up in
 * content/ with nothing left in temp/, one downloaded report for each file, and both video ids in
 * a library post. The second test removes the attachment's source so that its download fails, and
 * expects that file to be neither moved nor reported.
 */
package co.welviro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.welviro.controllers.API;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import stubs.ContentServer;

class DownloadTest {

	@Test
	void attachmentsAndVideosAreCheckedMovedAndReported() throws Exception {
		ContentServer server = StubSetup.start(1000);
		Path share = StubSetup.folders().resolve("share");
		API.register();
		Archive archive = new Archive();
		archive.addContent(API.downloadPlaylist().getContents());

		archive.download();

		for (String file : new String[] {"clip1.mp4", "clip2.mp4", "ticker.txt"}) {
			assertTrue(Files.exists(share.resolve("content/" + file)), file);
			// temp/ is where downloads land before the hash check moves them into content/.
			assertTrue(!Files.exists(share.resolve("temp/" + file)), file);
		}
		assertEquals("[[Adjunto], [Video], [Video]]", server.posted.get("downloaded").stream().map(f -> f.get("type")).toList().toString());
		// The second library post is checked, and the test expects it to list both video ids.
		assertEquals("[1, 2]", server.posted.get("library").get(1).get("videos[]").toString());
		assertEquals("[1, 2]", archive.getDownloadedIds().toString());
	}

	@Test
	void aFailedDownloadIsNeitherMovedNorReported() throws Exception {
		ContentServer server = StubSetup.start(1000);
		Path share = StubSetup.folders().resolve("share");
		// Deleting the file from the copied data folder makes the server fail for this one file
		// only.
		Files.delete(StubSetup.data.resolve("attachments/ticker.txt"));
		API.register();
		Archive archive = new Archive();
		archive.addContent(API.downloadPlaylist().getContents());

		archive.download();

		assertFalse(Files.exists(share.resolve("content/ticker.txt")));
		assertEquals("[[Video], [Video]]", server.posted.get("downloaded").stream().map(f -> f.get("type")).toList().toString());
	}
}
