/*
 * Collects key/value pairs in two parallel lists. put inserts both at the shared index, which
 * always equals the list sizes, so insertion order is kept.
 */
package co.welviro;

import java.util.ArrayList;

public class PostData {

	ArrayList<String> keys = null;
	ArrayList<String> values = null;
	int index = 0;
	
	public PostData(){
		keys = new ArrayList<String>();
		values  = new ArrayList<String>();
	}

	public void put(String key, String value){
		values.add(index,value);
		keys.add(index,key);
		index++;
	}
	public ArrayList<String> getKeys(){
		return keys;
	}
	public ArrayList<String> getValues(){
		return values;
	}
}
