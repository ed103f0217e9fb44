/*
 * Describes one downloadable item with its id, size, file name, expected SHA-1 hash and
 * attachments, and performs the last step of its download. After the file has been written to
 * API.tempFolder, checkHash verifies its digest and moves it into API.contentFolder. isDownloaded
 * then reports the item present by looking for that file. Instances compare by id alone, while the
 * ContentKey built from id, hash and size identifies them in the archive map.
 */
package co.welviro;

import co.welviro.controllers.API;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;

public class Content implements Comparable<Content> {
	protected int id;
	int duration;
	protected long size;
	protected String filename;
	protected String hash;
	String fileurl;
	protected ContentKey key;
	protected boolean downloaded;
	private ArrayList<Attachment> attachments = new ArrayList<Attachment>();

	public Content() {}

	public Content(int id, int duration, long size, String fileurl,
			String filename, String hash) {
		this.id = id;
		this.duration = duration;
		this.size = size;
		this.fileurl = fileurl;
		this.filename = filename;
		this.hash = hash;
		this.downloaded = false;
		// The key is fixed at construction; the no-argument constructor leaves it null.
		this.key = new ContentKey(this.id, this.hash, this.size);
	}

	/**
	 * Depends only on the file existing in the content folder, not on the downloaded field that
	 * checkHash sets.
	 */
	public boolean isDownloaded() {

		if (exist()) {
			return true;
		} else {
			return false;

		}

	}

	public ContentKey getKey() {
		return key;
	}

	public String getURL() {
		return fileurl;
	}

	public String getFileName() {
		return filename;
	}

	public boolean checkHash(){

		StringBuffer sb = new StringBuffer("");
		byte[] dataBytes = new byte[1024];

		// A hash of "0" skips verification: the file is not read, only moved to contentFolder.
		try {
			// Both the temp source and the content destination must resolve inside their folders,
			// otherwise the file is neither read nor moved.
			if (!isInsideFolder(API.tempFolder, filename)
					|| !isInsideFolder(API.contentFolder, filename)) {
				return false;
			}

			MessageDigest md = MessageDigest.getInstance("SHA1");
			FileInputStream fis = new FileInputStream(API.tempFolder + filename);

			int nread = 0;

			while (!hash.equals("0") && (nread = fis.read(dataBytes)) != -1) {
				md.update(dataBytes, 0, nread);
			};
			fis.close();

			byte[] mdbytes = md.digest();

			for (int i = 0; i < mdbytes.length; i++) {
				// Adding 0x100 forces three hex digits so that substring(1) keeps the leading
				// zero: byte 0x0a gives 10a, then 0a.
				sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
			}

			System.out.println("Digest(in hex format):: " + sb.toString());

			// The comparison is exact, so the expected hash must be lowercase hex as built above.
			if (hash.equals("0") || sb.toString().equals(hash)){
				File file = new File(API.tempFolder + filename);
				File file_dest = new File(API.contentFolder + filename );
				// The item counts as downloaded only once the move into the content folder
				// succeeds.
				if (!file.renameTo(file_dest)) return false;
				downloaded = true;
				return true;
			}else{
				return false;
			}
		}catch(Exception ex){
			return false;   
		}



	}

	private static boolean isInsideFolder(String base, String name)
			throws IOException {
		String dir = new File(base).getCanonicalFile().getPath();
		String target = new File(base + name).getCanonicalFile().getPath();
		String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
		return target.startsWith(prefix);
	}

	private boolean exist() {
		boolean exist=false;
		try {
			File file = new File(API.contentFolder+ filename);   
			exist =  file.exists();
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			exist = false;

		}
		return exist;      
	}

	public void addAttachment(Attachment a) {
		attachments.add(a);
	}

	public ArrayList<Attachment> getAttachments() {
		return attachments;
	}

	/**
	 * Orders by id only: ids 3 and 7 give -1, and two contents with the same id compare equal even
	 * if their hashes differ.
	 */
	@Override
	public int compareTo(Content other) {

		final int BEFORE = -1;
		final int EQUAL = 0;
		final int AFTER = 1;

		if (this.id == other.id) return EQUAL;
		if (this.id > other.id) return AFTER;
		if (this.id < other.id) return BEFORE;

		return EQUAL;
	}
}
