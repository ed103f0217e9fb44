/*
 * Checks the model classes on their own. Content.checkHash is tested against SHA-1 digests of
 * files in temp/, Archive.addContent against replacing the kept set, and XMLReader against a
 * playlist with attachments and a schedule. Each test gets a fresh base folder from
 * StubSetup.folders, so the file changes stay inside it.
 */
package co.welviro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.welviro.controllers.API;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import org.junit.jupiter.api.Test;

class ModelTest {
	@Test
	void checkHashMovesAMatchLeavesAMismatchAndRefusesEscapingNames() throws Exception {
		Path share = StubSetup.folders().resolve("share");
		Files.writeString(share.resolve("temp/good.mp4"), "clip");
		Files.writeString(share.resolve("temp/bad.mp4"), "clip, changed");
		Files.writeString(share.resolve("escaped.mp4"), "clip");
		// The expected hash is the lowercase hex SHA-1 of the file's bytes, the form the test
		// passes as the last argument.
		String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest("clip".getBytes()));

		// The arguments are id, then a number, then the size (4 bytes for "clip"), the URL, the
		// local name with a leading slash, and the hash; a match moves temp/good.mp4 into
		// content/.
		assertTrue(new Content(1, 5, 4, "a/good.mp4", "/good.mp4", hash).checkHash());
		assertTrue(Files.exists(share.resolve("content/good.mp4")));
		assertFalse(Files.exists(share.resolve("temp/good.mp4")));

		// The bytes differ from the hash, so checkHash returns false and the file stays in temp/.
		assertFalse(new Content(2, 5, 4, "a/bad.mp4", "/bad.mp4", hash).checkHash());
		assertTrue(Files.exists(share.resolve("temp/bad.mp4")));

		// a hash of 0 is not checked, but the file is moved all the same
		Files.writeString(share.resolve("temp/unhashed.mp4"), "any clip");
		// The size argument is 8, the length of "any clip".
		assertTrue(new Content(5, 5, 8, "a/unhashed.mp4", "/unhashed.mp4", "0").checkHash());
		assertTrue(Files.exists(share.resolve("content/unhashed.mp4")));
		assertFalse(Files.exists(share.resolve("temp/unhashed.mp4")));

		// A name with .. that would resolve outside temp/ is refused by both Content and
		// Attachment, and escaped.mp4 stays in share/.
		assertFalse(new Content(3, 5, 4, "a/x.mp4", "/../escaped.mp4", hash).checkHash());
		assertFalse(new Attachment(4, "../escaped.mp4", "http://127.0.0.1/x").checkHash());
		assertTrue(Files.exists(share.resolve("escaped.mp4")));
	}

	@Test
	void addContentKeepsExactlyTheNewListsIds() {
		Archive archive = new Archive();
		archive.addContent(List.of(content(1), content(2), content(3)));

		archive.addContent(List.of(content(2), content(4)));

		// Only ids 2 and 4 remain: 1 and 3 are dropped, 2 is kept and 4 is added.
		assertEquals("[2, 4]", archive.contents.keySet().stream().map(k -> k.id).toList().toString());
	}

	@Test
	void playlistWithAttachmentsAndOneWithoutSchedule() throws Exception {
		Path xml = Files.createTempFile("playlist", ".xml");
		Files.writeString(xml, "<moutv timestamp=\"42\"><schedule schedule=\"0F\" halt=\"1\"/>"
				+ "<files id=\"7\" duration=\"9\" size=\"3\" filename=\"d/e/clip.mp4\" hash=\"0\" attachments=\"2\">"
				+ "\n  <a id=\"71\" type=\"1\" filename=\"one.png\" url=\"http://127.0.0.1/one.png\" update_interval=\"5\"/>"
				+ "\n  <a id=\"72\" type=\"1\" filename=\"two.png\" url=\"http://127.0.0.1/two.png\" update_interval=\"5\"/>\n</files></moutv>");
		XMLReader reader = new XMLReader(xml.toString());

		Content clip = reader.getContents().iterator().next();
		// getFileName keeps only the last path segment with its slash, while getURL keeps the
		// whole filename attribute.
		assertEquals("/clip.mp4", clip.getFileName());
		assertEquals("d/e/clip.mp4", clip.getURL());
		assertEquals("[one.png, two.png]", clip.getAttachments().stream().map(Content::getFileName).toList().toString());
		// Attachments keep the order of their a elements.
		assertEquals("http://127.0.0.1/two.png", clip.getAttachments().get(1).getURL());
		assertEquals(42, reader.getTimestamp());
		Schedule schedule = reader.getPlayerSchedule();
		assertEquals(1, schedule.halt);
		// With 0F, the digit 0 turns hours 0 to 3 off and F turns hours 4 to 7 on, and halt=1 is
		// read as it stands.
		assertFalse(schedule.schedule.get(3));
		assertTrue(schedule.schedule.get(4));

		Files.writeString(xml, "<moutv timestamp=\"43\"></moutv>");
		// Without a schedule element, getPlayerSchedule returns null rather than an empty
		// schedule.
		assertNull(new XMLReader(xml.toString()).getPlayerSchedule());
	}

	private static Content content(int id) {
		// The contents differ only in id, and a hash of 0 is not checked.
		return new Content(id, 1, 1, "a/" + id + ".mp4", "/" + id + ".mp4", "0");
	}
}
