/*
 * Map key for Archive that orders and equates entries by id alone; hash and size are stored but
 * compareTo never reads them.
 */
package co.welviro;

public class ContentKey implements Comparable<ContentKey> {
	int id;
	String hash;
	long size;
	
	public ContentKey(int id, String hash, long size)
	{
		this.id = id;
		this.hash = hash;
		this.size = size;
	}
	
	@Override
	public int compareTo(ContentKey other) {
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
