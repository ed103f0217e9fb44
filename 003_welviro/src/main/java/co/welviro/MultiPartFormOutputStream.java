/*
 * Builds a multipart/form-data body on any OutputStream. A caller gets a boundary from
 * createBoundary, sets getContentType(boundary) on a connection from createConnection, writes one
 * part for each file with writeFile, and ends the body with close. Every part line and the closing
 * line use the boundary given to the constructor, so it must be the one named in the content type
 * header.
 */
package co.welviro;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Writes a multipart/form-data request body: one part for each file, then the closing boundary.
 */
public class MultiPartFormOutputStream {
	private static final String NEWLINE = "\r\n";
	private static final String PREFIX = "--";
	private DataOutputStream out;
	private String boundary;

	public MultiPartFormOutputStream(OutputStream os, String boundary) {
		this.out = new DataOutputStream(os);
		this.boundary = boundary;
	}

	public static String createBoundary() {
		// The suffix is the millisecond clock in hex, so calls made in different milliseconds get
		// different boundaries; for example, 255 ms gives the suffix ff.
		return "--------------------" + Long.toString(System.currentTimeMillis(), 16);
	}

	public static URLConnection createConnection(URL url) throws IOException {
		URLConnection urlConn = url.openConnection();
		urlConn.setDoInput(true);
		urlConn.setDoOutput(true);
		// Output is turned on so a body can be written, and caching is turned off so each request
		// goes to the server.
		urlConn.setUseCaches(false);
		return urlConn;
	}

	public static String getContentType(String boundary) {
		return "multipart/form-data; boundary=" + boundary;
	}

	/**
	 * The file is opened before anything is written, so a missing file adds no part.
	 */
	public void writeFile(String fieldName, String mimeType, File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		// Each part opens with -- and the boundary on a line of its own.
		out.writeBytes(PREFIX + boundary + NEWLINE);
		out.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + file.getName() + "\"" + NEWLINE);
		out.writeBytes("Content-Type: " + mimeType + NEWLINE + NEWLINE);
		byte[] buffer = new byte[1024];
		int numRead;
		// Copies in chunks of 1024 bytes, and read returns -1 only at the end of the file.
		while ((numRead = in.read(buffer)) != -1) {
			out.write(buffer, 0, numRead);
		}
		in.close();
		// This CRLF ends the part's content before the next boundary line.
		out.writeBytes(NEWLINE);
	}

	public void close() throws IOException {
		// The closing boundary has -- on both sides, and close also closes the wrapped stream.
		out.writeBytes(PREFIX + boundary + PREFIX + NEWLINE);
		out.flush();
		out.close();
	}
}
