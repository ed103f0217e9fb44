/*
 * Describes one downloadable item: its size, expected SHA-1 hex digest, local file name and
 * attachments. The file is first downloaded into API.tempFolder, then checkHash verifies those
 * bytes and renames the file into API.contentFolder. isDownloaded later reports only whether the
 * file exists in API.contentFolder, independent of the downloaded flag.
 */
package co.welviro;

import co.welviro.controllers.API;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

public class Content implements Comparable<Content>{
	/**
	 * The full constructor builds this from id, hash and size; the no-argument constructor leaves
	 * it null until a subclass sets it.
	 */
	protected ContentKey key;
	protected int id;
	protected long size;
	protected String hash;
	String fileurl;
	protected String filename;
	protected boolean downloaded;
	int duration;
	private ArrayList<Attachment> attachments = new ArrayList<Attachment>();
	
	public Content()
	{
		
	}
	public Content(int id, int duration, long size, String fileurl,String filename, String hash)
	{
		this.id = id;
		this.duration = duration;
		this.size = size;
		this.fileurl = fileurl;
		this.filename = filename;
		this.hash = hash;
		downloaded=false;
		this.key = new ContentKey(this.id,this.hash, this.size);
	}
	
	public boolean isDownloaded() {
		return this.exist();
	}
	
	public ContentKey getKey() {
		return key;
	}
	
	public String getURL(){
		return fileurl;
	}
	
	public String getFileName(){
		return filename;
	}
	
	public boolean checkHash()
	{
		boolean ok = true;
		MessageDigest md;
		FileInputStream fis;
        StringBuffer sb=new StringBuffer("");
        byte[] dataBytes = new byte[1024];
        int nread = 0; 
        
        // A hash of "0" skips verification: the file is not read, only moved to contentFolder.
        try
        {
        	// If either folder join escapes its folder, the method returns false before anything
        	// is read.
        	if (!isInside(API.tempFolder, filename) || !isInside(API.contentFolder, filename)) return false;
        	md = MessageDigest.getInstance("SHA1");
	        fis = new FileInputStream(API.tempFolder+filename);
            while (!this.hash.equals("0") && (nread = fis.read(dataBytes)) != -1) {
                    md.update(dataBytes, 0, nread);
            }
            fis.close();
            byte[] mdbytes = md.digest();
            // Each byte becomes two lowercase hex digits. For 0x0a, adding 0x100 gives 0x10a,
            // written "10a", and substring(1) keeps "0a", so leading zeros survive.
            for (int i = 0; i < mdbytes.length; i++) {
                    sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            System.out.println("Digest(in hex format):: " + sb.toString() +" ==  "+this.hash);
            // The comparison is case-sensitive, so the expected hash must be lowercase hex to
            // match.
            if (this.hash.equals("0") || sb.toString().equals(this.hash))
            {
            	System.out.println("hash test OK");
            	//move to Contents
            	File file = new File(API.tempFolder+filename);
            	if (!file.exists()) System.out.println("file1 not exists");
            	File file2 = new File(API.contentFolder+filename);
            	if (!file2.exists()) System.out.println("file2 not exists");
            	System.out.println("Copy "+API.tempFolder+filename+" to "+API.contentFolder+filename);
            	// The move is a rename from tempFolder to contentFolder; a failed rename is a failed check.
            	if (!file.renameTo(file2)) return false;
            	downloaded = true;
            	return ok;
            } else
            {
            	System.out.println("hash test F");
            	return false;
            }
            
        } catch (Exception ex)
        {
        	// Any failure here yields false, such as a missing temp file or an unknown algorithm
        	// name.
        	System.out.println("Error on checkHash :" + ex.getMessage());
        	ok = false;
        }
		return ok;
	}
	
	private static boolean isInside(String base, String name) throws java.io.IOException {
		String basePath = new File(base).getCanonicalPath();
		String path = new File(base + name).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.startsWith(prefix);
	}
	
	private boolean exist()
	{
		boolean exist;
        try
        {	
        	
        	// Existence in API.contentFolder is the only test, so a file placed there by other
        	// means also counts as downloaded.
        	File file = new File(API.contentFolder+filename);
        	exist = file.exists();
        }
        catch (Exception e)
        {
        	System.out.println(e.getMessage());
        	exist = false;
        }
        return exist;
		
	}
	
	public void addAttachment(Attachment a){
		this.attachments.add(a);
	}
	
	public ArrayList<Attachment> getAttachments(){
		return this.attachments;
	}
	
	/**
	 * Orders by id alone; equal ids compare as 0 regardless of the other fields.
	 */
	@Override
	public int compareTo(Content other) {
		int i = 0;
		if (this.id != other.id) {
	        if (this.id > other.id) {
	            i = 1;
	        } else if (this.id < other.id) {
	            i=  -1;
	        }
	      }
		return i;
	}
	
}
