/*
 * Reads two one-line files that another process writes in the shared folder, and can launch the
 * player executable. isAlive treats the heartbeat file as epoch seconds and reports whether it is
 * recent. getStatus returns the status line only if it holds four colon-separated fields.
 */
package co.welviro.controllers;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public final class Player {
	/**
	 * Lower-cased once so the substring checks in runPlayer ignore case.
	 */
	static String OS = System.getProperty("os.name").toLowerCase();

	/**
	 * Check if "welviro.beat" is alive
	 * 
	 * @return boolean
	 */
	public static boolean isAlive() {
		long ctstamp = 120;
		// Stays 0 on any read or parse failure, so isAlive then returns false.
		long ptstamp = 0;

		try {
			ctstamp = System.currentTimeMillis() / 1000;
			FileInputStream fstream = new FileInputStream(API.sharedFolder + "welviro.beat");
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String beat = br.readLine();
			br.close();
			in.close();
			fstream.close();
			ptstamp = Long.parseLong(beat);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		System.out.println("(" + ptstamp + ") >= (" + ctstamp + "-20)");
		// The heartbeat counts as alive if it is at most 20 seconds old: with ctstamp 1000, a beat
		// of 985 passes (985 >= 980) and 979 fails.
		return (ptstamp >= ctstamp - 20);
	}

	/**
	 * Get the status of "welviro.status"
	 * 
	 * @return String
	 */
	public static String getStatus() {
		String status;
		try {
			FileInputStream fstream = new FileInputStream(API.sharedFolder + "welviro.status");
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			status = br.readLine();
			br.close();
			in.close();
			fstream.close();
			// Counts colons by the length lost on removing them: "1:2:3:4" has 7 characters and 4
			// without colons, a difference of 3, so it is kept; "1:2:3" gives 2 and is replaced.
			if (status.length() - status.replace(":", "").length() != 3) {
				status = "0:0:0:0";
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			// An empty file makes readLine return null, and the length call then throws, which
			// lands here.
			status = "0:0:0:0";
		}
		return status;
	}

	/**
	 * Execute the WelviRo APP
	 */
	public static void runPlayer() {
		// Only the Windows branch launches anything, using a relative name resolved against the
		// working directory.
		if (OS.indexOf("win") >= 0) {
			try {
				Runtime.getRuntime().exec("Welviro.exe");
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		} else if (OS.indexOf("mac") >= 0) {
			// mac
		} else if (OS.indexOf("nix") >= 0 || OS.indexOf("nux") >= 0) {
			// linux
		} else if (OS.indexOf("aix") >= 0) {
			// aix
		}
	}
}
