/*
 * Keeps the set of contents the player should hold, sorted by ContentKey, and fetches whatever is
 * missing. addContent brings the map in line with a new playlist. download then walks it in key
 * order: for each content it fetches missing attachments and then the video into API.tempFolder
 * through downloadFile, and the item's checkHash verifies the file and moves it into the content
 * folder. Each completed item is reported through API.downloaded, and a finished video also sends
 * the current list of downloaded ids to API.notifyLibrary.
 */
package co.welviro;

import co.welviro.controllers.API;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

public class Archive {
	/**
	 * Ordered by ContentKey, so download visits contents in that order; each key maps to the first
	 * Content added under it.
	 */
	TreeMap<ContentKey, Content> contents = new TreeMap<ContentKey, Content>();

	// Descarga de un archivo; false when it failed, so that the file is neither moved nor reported
	private boolean downloadFile(String address, String localFileName) {
		OutputStream out = null;
		URLConnection conn = null;
		InputStream in = null;

		try {
			URL url = new URL(address);

			// Checked before the output stream is opened, so a name that resolves outside the temp
			// folder creates no file and the method returns false.
			if (!isInsideFolder(API.tempFolder, localFileName)) {
				throw new IOException("Invalid file name: " + localFileName);
			}

			out = new BufferedOutputStream(new FileOutputStream(API.tempFolder
					+ localFileName));

			conn = url.openConnection();

			// The Referer carries this player's id and the User-Agent carries the transfer
			// version, so the server sees both on every file request.
			conn.setRequestProperty("Referer", "player-" + API.plvId);

			conn.setRequestProperty("User-Agent",
					"Mozilla/5.0 WelviRo/" + API.transferVersion);

			in = conn.getInputStream();
			byte[] buffer = new byte[1024];

			long numWritten = 0;
			int numRead;
			// Copies in 1024-byte chunks until read returns -1; numWritten only feeds the log line
			// below.
			while ((numRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, numRead);
				numWritten += numRead;
			}

			System.out.println(localFileName + "\t" + numWritten);
			return true;
		} catch (Exception exception) {
			exception.printStackTrace();
			return false;
		} finally {
			// Runs on success and on failure; errors while closing are ignored, so they cannot
			// change the returned result.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException ioe) {
			}
		}
	}

	/**
	 * Resolves both paths with getCanonicalFile, which removes .. segments and follows links, and
	 * accepts the name only if the result lies under the folder. The name is appended to base as
	 * text, so base must end with a separator: with base /data/tmp/, a.mp4 gives /data/tmp/a.mp4
	 * and passes, while ../a.mp4 gives /data/a.mp4 and fails.
	 */
	private static boolean isInsideFolder(String base, String name)
			throws IOException {
		String dir = new File(base).getCanonicalFile().getPath();
		String target = new File(base + name).getCanonicalFile().getPath();
		String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * Drops every key that the incoming collection's contains check rejects, then adds each
	 * incoming content whose key is not yet present.
	 */
	public void addContent(Collection<Content> contentCollection) {
		// creamos un collection con las entradas del tree
		Collection<ContentKey> keysSorted = contents.keySet();

		Iterator<ContentKey> i = keysSorted.iterator();
		// eliminamos todos los elementos que contents tiene pero content no
		while (i.hasNext()) {
			if (!contentCollection.contains(i.next())) {
				// Removing through the iterator is the only way to change the key set while
				// walking it.
				i.remove();
			}
		}

		// agregamos lo nuevo
		Iterator<Content> j = contentCollection.iterator();
		while (j.hasNext()) {
			Content c = j.next();
			// Existing entries are kept rather than replaced, so a content already in the map
			// keeps its own state and attachments.
			if (!contents.containsKey(c.getKey())) {
				contents.put(c.getKey(), c);
			}
		}
	}

	public boolean download() {

		Collection<Content> contentSorted = contents.values();
		Iterator<Content> i = contentSorted.iterator();
		while (i.hasNext()) {
			Content c = i.next();
			ArrayList<Attachment> atts = c.getAttachments();
			for (int k = 0; k < atts.size(); k++) {
				// Attachments are fetched before their content's video, and each is reported as an
				// attachment only if both the download and the hash check succeed.
				if (!atts.get(k).isDownloaded()) {
					if (downloadFile(atts.get(k).getURL(), atts.get(k).getFileName())
							&& atts.get(k).checkHash()) {
						API.downloaded(c.filename, c.id, "Adjunto");
					}
				}
			}

			if (!c.isDownloaded()) {

				// The video URL is built from API.apiURL, /videos/ and the content's own path; it
				// is skipped when the file already exists in the content folder.
				if (downloadFile("http://" + API.apiURL + "/videos/" + c.getURL(),
						c.getFileName())
						&& c.checkHash()) {
					API.downloaded(c.filename, c.id, "Video");
					// Sends the full list of ids present on disk after each new video, not just
					// the new id.
					API.notifyLibrary(getDownloadedIds());
				}
			}
		}
		// Returns false on every path, whatever was downloaded.
		return false;
	}

	/**
	 * A content whose check throws is logged and left out, so one bad entry does not stop the
	 * list.
	 */
	public ArrayList<Integer> getDownloadedIds() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		for (Content content : contents.values()) {
			try {
				if (content.isDownloaded()) {
					result.add(content.id);
				}
			} catch (Exception ex) {
				System.out.println("Checking library : " + ex.getMessage());
			}
		}
		return result;
	}
}
