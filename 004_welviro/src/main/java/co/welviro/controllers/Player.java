/*
 * Reads the state of the separate player program through files in API.sharedFolder: a heartbeat
 * file gives its last-seen time and a status file its current state. Every member is static, and
 * runPlayer launches the player executable on Windows.
 */
package co.welviro.controllers;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public final class Player {


	static String OS = System.getProperty("os.name").toLowerCase();
	
	public Player(){
		
	}
	
	public static boolean isAlive(){
		// If the beat file cannot be read, ptstamp stays 0 and the check below returns false.
		long ctstamp = 120;
		long ptstamp = 0;
		try {
			ctstamp = System.currentTimeMillis() / 1000;

			FileInputStream fstream = new FileInputStream(API.sharedFolder
					+ "welviro.beat");
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			String beat = br.readLine();

			br.close();
			in.close();
			fstream.close();
			// The file must hold Unix time in seconds to match ctstamp.
			ptstamp = Long.parseLong(beat);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		
		System.out.println("(" + ptstamp + ") >= (" + ctstamp + "-" + 20 + ")");//Si el tiempo transcurrido no es más de 20 segundos, lo consideramos vivo
		
		// With now at 1000, a beat of 985 counts as alive (985 >= 980), while 975 does not.
		if (ptstamp >= ctstamp - 20)
			return true;
		else
			return false;
		
	}
	
	
	public static String getStatus(){
		
		// Returned when the file cannot be opened; an empty file makes readLine return null
		// instead.
		String status = "0:0:0:0";

		try {
			FileInputStream fstream = new FileInputStream(API.sharedFolder
					+ "welviro.status");
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			status = br.readLine();

			br.close();
			in.close();
			fstream.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return status;
	}
	
	public static void runPlayer() {

		// Only a Windows os.name launches anything; Program.exe starts without being waited on,
		// and a failure is only printed.
		if (OS.indexOf("win") >= 0) {
			try {
				Runtime.getRuntime().exec("Program.exe");
			} catch (Exception exc) {
				exc.printStackTrace();
			}

		} else if (OS.indexOf("mac") >= 0 || OS.indexOf("nix") >= 0
				|| OS.indexOf("nux") >= 0) {

		}

		else if (OS.indexOf("aix") > 0) {

		}

	}

}
