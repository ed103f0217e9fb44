/*
 * Reads the player's heartbeat and status files from the shared folder, and starts the player
 * executable on Windows. Read failures are printed and replaced by fallback values instead of
 * being thrown.
 */
package co.welviro.controllers;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public final class Player {
	static String OS = (System.getProperty("os.name")).toLowerCase();
	
	//chequea si el player está vivo
	public static boolean isAlive()
	{
		long ctstamp = 120l;
		long ptstamp = 0l;
		
		try {
		ctstamp = System.currentTimeMillis()/1000;
	     FileInputStream fstream = new FileInputStream(API.sharedFolder+"welviro.beat");
	     DataInputStream in = new DataInputStream(fstream);
	     BufferedReader br = new BufferedReader(new InputStreamReader(in));
	    String beat = br.readLine();
	    br.close();
	    in.close();
	    fstream.close();
	    ptstamp = Long.parseLong(beat);
		
		} catch (Exception e) {System.out.println(e.getMessage());}
		System.out.println("("+ptstamp+") >= ("+ctstamp+"-20)");
		// Alive when the beat, in epoch seconds, is at most 20 seconds old: a beat of 1000 at now
		// 1015 gives 1000 >= 995, which is true. An unreadable beat leaves ptstamp at 0, so the
		// result is false.
		return (ptstamp >= (ctstamp-20l)?true:false);
	}
	
	public static String getStatus()
	{
		// Returned if the file cannot be opened; an empty file yields null from readLine instead.
		String status = "0:0:0:0";
		try
		{
		
	     FileInputStream fstream = new FileInputStream(API.sharedFolder+"welviro.status");
	     DataInputStream in = new DataInputStream(fstream);
	     BufferedReader br = new BufferedReader(new InputStreamReader(in));
	    status = br.readLine();
	    br.close();
	    in.close();
	    fstream.close();
		}
		catch (Exception e) {System.out.println(e.getMessage());}

		return status; 
	}
	
	
	public static void runPlayer (){
		
		// OS is lowercased, so "win" matches the Windows os.name whatever its casing.
		if(OS.indexOf("win") >= 0){
			try{
				Runtime.getRuntime().exec("Welviro.exe");
			}
			catch(Exception exc){
				
				exc.printStackTrace();
				
			}	
			
		}
		else if(OS.indexOf("mac") >= 0){
			
		}
		else if(OS.indexOf("nix") >= 0 || OS.indexOf("nux") >= 0){
	
		}
		else if(OS.indexOf("aix") >= 0){

		}
		
	}	
	
}
