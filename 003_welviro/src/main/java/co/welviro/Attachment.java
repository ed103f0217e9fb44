/*
 * Represents a file attached to a Content item, keyed by id with the URL in place of a hash and
 * size 0. Its checkHash does no digest check: it renames the file from API.tempFolder into
 * API.contentFolder and sets downloaded only when the rename succeeds.
 */
package co.welviro;

import co.welviro.controllers.API;

import java.io.File;

public class Attachment extends Content {

	public Attachment(int id, String filename, String fileurl) {
		this.filename = filename;
		this.id = id;
		this.fileurl = fileurl;
		this.key = new ContentKey(id, fileurl,0);
	}

	public boolean checkHash() {
		try
		{
			if (!isInside(API.tempFolder, filename) || !isInside(API.contentFolder, filename)) return false;
			File file = new File(API.tempFolder+filename);
			File file2 = new File(API.contentFolder+filename);
			if (!file.renameTo(file2)) return false;
			downloaded = true;
			return true;
		}
		catch (Exception e)
		{
			return false;	
		}
		
	}

	private static boolean isInside(String base, String name) throws java.io.IOException {
		String basePath = new File(base).getCanonicalPath();
		String path = new File(base + name).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.startsWith(prefix);
	}
}
