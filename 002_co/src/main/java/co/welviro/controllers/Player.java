/*
 * Reads two one-line files from the shared folder, a heartbeat timestamp in seconds and a status
 * string, and launches the player executable on Windows. Read failures are printed and replaced by
 * a fallback, so callers get no exception.
 */
package co.welviro.controllers;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public final class Player {
	/**
	 * Lowercased once at class load so the substring checks in runPlayer ignore case.
	 */
	static String OS = System.getProperty("os.name").toLowerCase();
	
	/**
	 * Verifica desde el archivo welviro.beat si el heartbeat del player es
	 * mayor o igual al timestamp actual menos 20 segundos.
	 * @return boolean 
	 */

	public static boolean isAlive(){
		// ptstamp stays 0 if the file is missing, empty or not a number, so the check fails.
		// Example: now 1000 and beat 985 gives 985 >= 980, alive; beat 975 is not.
		long ctstamp = 120, ptstamp = 0;
		try {
			ctstamp = (System.currentTimeMillis()/1000);
			final FileInputStream fstream = new FileInputStream(API.sharedFolder+"welviro.beat");
			final DataInputStream in = new DataInputStream(fstream);
			final BufferedReader br = new BufferedReader(new InputStreamReader(in));
			final String beat = br.readLine();
			br.close();
			in.close();
			fstream.close();
			ptstamp = Long.parseLong(beat);
		} catch (final Exception e) { System.out.println(e.getMessage());	}
		System.out.println("(" + ptstamp +") >= (" + ctstamp+"-"+20+")");
		if(ptstamp >= (ctstamp-20)) 
			return true;
		else 
			return false;
	}

	public static String getStatus(){
		// Returned when the file can't be opened; an empty file makes readLine return null, and
		// null is returned.
		String status = "0:0:0:0";
		try {
			final FileInputStream fstream = new FileInputStream(API.sharedFolder+"welviro.status");
			final DataInputStream in = new DataInputStream(fstream);
			final BufferedReader br = new BufferedReader(new InputStreamReader(in));
			status = br.readLine();
			br.close();
			in.close();
			fstream.close();
		} catch (final Exception e) { System.out.println(e.getMessage());	}
		return status;
	}

	/**
	 * Ejecuta Welviro.exe del Player en Windows.
	 */

	public static void runPlayer(){
		if (OS.indexOf("win") >= 0) {
			try {
				Runtime.getRuntime().exec("Welviro.exe");
			}catch (final Exception exc) {
				exc.printStackTrace();
			}
		} else if (OS.indexOf("mac") >= 0) {
			
		} else if (OS.indexOf("nix") >= 0 || OS.indexOf("nux") >= 0) {
			
		} else if (OS.indexOf("aix") > 0) {
			
		}
	}
	
}
