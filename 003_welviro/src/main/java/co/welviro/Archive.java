/*
 * Keeps a catalogue of Content items ordered by id and brings their files onto local disk.
 * addContent merges a freshly read collection into the TreeMap. download walks the map in
 * ascending id order, handling each item's attachments before the item itself. It fetches every
 * missing file into API.tempFolder through downloadFile, then calls checkHash to verify it and
 * move it into API.contentFolder. Each success is reported through API.downloaded, and after each
 * video API.notifyLibrary receives the ids from getDownloadedIds.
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
	 * ContentKey ordering compares only ids, so two entries with the same id count as one key
	 * whatever their hash or size.
	 */
	TreeMap<ContentKey,Content> contents = new TreeMap<ContentKey, Content>();

	/**
	 * Returns false when the download failed, so that the caller neither moves nor reports the file.
	 */
	private boolean downloadFile(String address, String localFileName) {
		OutputStream out = null;
        URLConnection conn = null;
        InputStream in = null;
        try {
                URL url = new URL(address);
                // This check runs before any file is created: a name such as "/../x" under
                // "/tmp/dl" resolves outside the folder and is refused with an IOException, which
                // the catch turns into false.
                if (!isInside(API.tempFolder, localFileName)) {
                        throw new IOException("Invalid file name: " + localFileName);
                }
                out = new BufferedOutputStream(
                new FileOutputStream(API.tempFolder + localFileName));
                conn = url.openConnection();
                conn.setRequestProperty("Referer","player-" + API.plvId);
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 WelviRo/" + API.transferVersion); 
                in = conn.getInputStream();
                byte[] buffer = new byte[1024];
                long numWritten = 0;
                int numRead;
                while ((numRead = in.read(buffer)) != -1) {
                	out.write(buffer, 0, numRead);
                	numWritten += numRead;
                }
               
                System.out.println(localFileName+"\t"+numWritten);
                return true;
        } catch (Exception e) {
        	 e.printStackTrace();
        	 return false;
        } finally {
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
	 * Canonical paths resolve "..", "." and symbolic links before comparing. Appending the
	 * separator to the prefix keeps "/tmp/dl2/x" from passing for base "/tmp/dl".
	 */
	private static boolean isInside(String base, String name) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String path = new File(base + name).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.startsWith(prefix);
	}

	public void addContent(Collection<Content> contentCollection)
	{
		// Removing through the key-set iterator deletes the map entry itself, pruning keys that
		// contentCollection.contains does not report.
		Collection<ContentKey> keysSorted = contents.keySet();
		Iterator<ContentKey> i = keysSorted.iterator();
		while(i.hasNext())
		{
			if(!contentCollection.contains(i.next())) {i.remove();}
		}
		Iterator<Content> j = contentCollection.iterator();
		while(j.hasNext())
		{
			Content c = j.next();
			// Only unknown keys are inserted, so a stored Content and its attachments stay in
			// place even if an incoming one has the same id and another hash.
			if (!contents.containsKey(c.getKey()))
			{
				contents.put(c.getKey(), c);
			}
		}
		
	}
	
	public boolean download()
	{
		Collection<Content> contentSorted= contents.values(); 
		Iterator<Content> i = contentSorted.iterator();
		while(i.hasNext())
		{
			Content c = i.next();
			ArrayList<Attachment> atts = c.getAttachments();
			for (int k = 0; k < atts.size();k++)
			{
				if (!(atts.get(k).isDownloaded()))
				{
					// checkHash also moves the file from tempFolder into contentFolder, so it must
					// run after downloadFile, and only when the download succeeded.
					if (this.downloadFile(atts.get(k).getURL(), atts.get(k).getFileName())
							&& atts.get(k).checkHash()) API.downloaded(c.filename, c.id, "Adjunto");
				}
			}
			
			if (!(c.isDownloaded()))
			{
				// The video address joins API.apiURL with the item's relative URL. The library is
				// notified after every successful video, so the list it gets includes the new
				// file.
				if (this.downloadFile("http://"+API.apiURL+"/videos/" + c.getURL(), c.getFileName())
						&& c.checkHash()) 
				{
					API.downloaded(c.filename, c.id, "Video");
					API.notifyLibrary(this.getDownloadedIds());
				}
				
			}
		}
		
		// Callers get false whatever happened; the outcome of each file shows only through
		// API.downloaded and the log.
		return false;
	}
	
	public ArrayList<Integer> getDownloadedIds()
	{
		ArrayList<Integer> result = new ArrayList<Integer>();
		Iterator<Content> it = contents.values().iterator();
		while (it.hasNext())
		{
			Content content = it.next();
			try
			{				
				// A failure while checking one item is logged and that item is left out, so the
				// rest are still listed.
				if (content.isDownloaded())
				{
					result.add(content.id);
				}
			}
			catch (Exception ex)
			{
				System.out.println("Checking library : " + ex.getMessage());
			}
		}		
		return result;
	}
}
