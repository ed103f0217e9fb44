/*
 * Checks API's playlist downloads against the stub server after a fresh registration. The daily
 * download becomes TODAY.xml, and the weekly one fills in the other six days without touching
 * today's file. A failed download leaves the files and the update flags as they were, and
 * unzipping skips an entry whose path leaves xmls/. TODAY runs from 1 for Monday to 7 for Sunday,
 * matching the xml file names.
 */
package co.welviro.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.welviro.Content;
import co.welviro.StubSetup;
import co.welviro.XMLReader;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlaylistTest {
	private static final int TODAY = LocalDate.now().getDayOfWeek().getValue();
	private Path xmls;

	@BeforeEach
	void register() throws Exception {
		StubSetup.start(1000);
		xmls = StubSetup.folders().resolve("share/xmls");
		// Cleared so that register runs again against this test's new server.
		API.registered = false;
		API.register();
	}

	@Test
	void dailyPlaylistBecomesTodaysXml() throws Exception {
		XMLReader playlist = API.downloadPlaylist();

		// The test expects the served datos.xml to be stored unchanged under today's number.
		assertEquals(Files.readString(StubSetup.data.resolve("datos.xml")), Files.readString(xmls.resolve(TODAY + ".xml")));
		assertEquals("[/clip1.mp4, /clip2.mp4]", playlist.getContents().stream().map(Content::getFileName).toList().toString());
		assertNotNull(playlist.getPlayerSchedule());
		// The test expects xmlTimestamp to be the timestamp of the downloaded playlist.
		assertEquals(1765843200, API.xmlTimestamp);
		assertFalse(API.updateDay);
	}

	@Test
	void weeklyPlaylistBringsTheOtherDays() throws Exception {
		// Today's file is marked, so the test can show that the weekly download leaves it alone.
		Files.writeString(xmls.resolve(TODAY + ".xml"), "today");

		API.downloadPlaylistWeek();

		for (int day = 1; day <= 7; day++) {
			if (day != TODAY) assertEquals(Files.readString(StubSetup.data.resolve("week/" + day + ".xml")), Files.readString(xmls.resolve(day + ".xml")));
		}
		assertEquals("today", Files.readString(xmls.resolve(TODAY + ".xml")));
		assertEquals(1765843300, API.xmlTimestampWeek);
		assertFalse(API.updateWeek);
	}

	@Test
	void failedDownloadsKeepThePlaylistsAndTheirUpdateFlags() throws Exception {
		API.downloadPlaylistWeek();
		Files.writeString(xmls.resolve(TODAY + ".xml"), "today");
		// TODAY % 7 + 1 is the next day, wrapping 7 round to 1, so Sunday is followed by Monday.
		String otherDay = Files.readString(xmls.resolve((TODAY % 7 + 1) + ".xml"));

		// a reply that is not a zip
		StubSetup.reply("not a zip".getBytes());
		API.updateDay = true;
		// A reply that is not a zip gives null, keeps today's file and leaves updateDay set.
		assertNull(API.downloadPlaylist());
		assertEquals("today", Files.readString(xmls.resolve(TODAY + ".xml")));
		assertTrue(API.updateDay);

		// a server that can't be reached
		StubSetup.reply(new byte[0]).stop(0);
		API.updateWeek = true;
		API.downloadPlaylistWeek();
		assertEquals(otherDay, Files.readString(xmls.resolve((TODAY % 7 + 1) + ".xml")));
		assertTrue(API.updateWeek);
	}

	@Test
	void unzipSkipsAnEntryOutsideItsFolder() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// The escaping entry comes first, so skipping it must not stop datos.xml, which comes
			// after it, from being read.
			zip.putNextEntry(new ZipEntry("../../escaped.xml"));
			zip.write("<moutv/>".getBytes());
			zip.putNextEntry(new ZipEntry("datos.xml"));
			zip.write("<moutv timestamp=\"9\"/>".getBytes());
		}
		StubSetup.reply(bytes.toByteArray());

		API.downloadPlaylist();

		assertFalse(Files.exists(xmls.resolve("../escaped.xml")));
		// The valid entry still replaces today's file.
		assertTrue(Files.readString(xmls.resolve(TODAY + ".xml")).contains("timestamp=\"9\""));
	}
}
