/*
 * Tests Content's hash check and how Archive and API handle failed downloads, using the local
 * content server and the folders StubSetup prepares. The first test expects a file whose hash is
 * given as "0" to be moved from share/temp to share/content. It also expects a file whose contents
 * do not match the given hash to be refused and left closed. The second test makes one attachment
 * download fail and checks that it is neither stored nor reported. It then checks that a playlist
 * request to an unreachable server gives null and keeps today's playlist XML.
 */
package co.welviro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.welviro.controllers.API;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import stubs.ContentServer;

/** 1.8.3j's own Content, Archive and playlist download. */
class ContentDownloadTest {

	@Test
	void checkHashMovesAnUnhashedFileAndLetsGoOfAMismatch() throws Exception {
		Path share = StubSetup.folders().resolve("share");
		Files.writeString(share.resolve("temp/unhashed.mp4"), "any clip");
		Files.writeString(share.resolve("temp/bad.mp4"), "clip, changed");

		// With "0" as the hash, checkHash must return true and leave the file in share/content.
		assertTrue(new Content(1, 5, 8, "a/unhashed.mp4", "/unhashed.mp4", "0").checkHash());
		assertTrue(Files.exists(share.resolve("content/unhashed.mp4")));

		// The contents written above and this hash must make checkHash return false.
		assertFalse(new Content(2, 5, 4, "a/bad.mp4", "/bad.mp4", "6662d6eda8fc3312d07d71b850359d935641405b").checkHash());
		// toRealPath resolves any symbolic links, so the path can match the targets that the /proc
		// descriptor links point to.
		Path bad = share.resolve("temp/bad.mp4").toRealPath();
		// On Linux, each entry in /proc/self/fd is a link to a file this process has open, so a
		// link to bad.mp4 means a stream on it was never closed.
		try (Stream<Path> open = Files.list(Paths.get("/proc/self/fd"))) {
			assertFalse(open.anyMatch(fd -> bad.toString().equals(link(fd))), "the file is still open");
		}
	}

	@Test
	void failedDownloadsAreNeitherTakenNorReported() throws Exception {
		ContentServer server = StubSetup.start(1000);
		Path share = StubSetup.folders().resolve("share");
		// With this file gone from the server's data, the server answers 404 for it, so that one
		// download fails.
		Files.delete(StubSetup.data.resolve("attachments/ticker.txt"));
		API.register();
		Archive archive = new Archive();
		archive.addContent(API.downloadPlaylist().getContents());

		archive.download();

		assertFalse(Files.exists(share.resolve("content/ticker.txt")));
		// Only each posted form's type values are compared: two Video reports and no report for
		// the failed attachment.
		assertEquals("[[Video], [Video]]", server.posted.get("downloaded").stream().map(f -> f.get("type")).toList().toString());

		// the playlist from a server that can't be reached
		StubSetup.reply(new byte[0]).stop(0);
		API.updateDay = true;
		assertNull(API.downloadPlaylist());
		assertTrue(API.updateDay);
		// getValue numbers the days from 1 for Monday to 7 for Sunday, so on a Wednesday this is
		// xmls/3.xml.
		assertTrue(Files.exists(share.resolve("xmls/" + LocalDate.now().getDayOfWeek().getValue() + ".xml")));
	}

	private static String link(Path fd) {
		try {
			return Files.readSymbolicLink(fd).toString();
		} catch (Exception e) {
			// An empty string never equals a real path, so a descriptor that cannot be read counts
			// as not matching.
			return "";
		}
	}
}
