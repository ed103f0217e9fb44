/*
 * Runs the background service that keeps a player device registered, stocked with content and
 * reporting. The constructor sets up folders and logging and loads the local playlist into an
 * Archive. It then starts four looping threads three seconds apart: live (register, alive signal,
 * schedule check), playlist (fetch new playlists and schedule), download (fetch missing content,
 * notify the library) and stats. The threads share the archive and the static schedule horario,
 * which the playlist thread may replace while the live thread reads it.
 */
package co.welviro.controllers;

import co.welviro.Archive;
import co.welviro.Schedule;
import co.welviro.XMLReader;
import co.welviro.log.LoggingOutputStream;
import co.welviro.log.StdOutErrLevel;

import java.io.File;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class TransferController {
	/**
	 * Replaced as a whole when a playlist carries a schedule; until then the default keeps every
	 * hour on air.
	 */
	public static Schedule horario = new Schedule();

	/**
	 * All four intervals are three minutes in milliseconds.
	 */
	public static int aliveInterval = 3 * 60 * 1000;
	public static int downloadInterval = 3 * 60 * 1000;
	public static int statsInterval = 3 * 60 * 1000;
	public static int playlistInterval = 3 * 60 * 1000;
	/**
	 * volatile so every thread sees killAll's write. Loops test it only at the top, so a thread
	 * may still sleep a full interval before ending.
	 */
	private static volatile boolean isKilling = false;

	class LiveThread extends Thread {
		/**
		 * Starts at -3, so the schedule check waits for the third pass: the counter becomes -2, -1
		 * and then 0. It wraps from 11 back to 0, so it never goes negative again.
		 */
		private int countDown = -3;

		public LiveThread() {
			super("Live Thread");
			// The thread starts from its own constructor, so creating the object is enough to
			// begin the loop.
			start(); // Start the thread
		}

		public String toString() {
			return "#" + getName() + ": " + countDown;
		}

		public void run() {
			while (true) {
				if (isKilling)
					break;

				countDown++;
				if (countDown > 10)
					countDown = 0;
				try {
					System.out.println(this + " init");

					// Register and alive run on every pass, whether or not registration succeeded
					// earlier.
					System.out.println("- Register = " + API.register());
					
					System.out.println(API.alive(true));

					System.out.println(this + " fin");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						Thread.sleep(aliveInterval);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (countDown >= 0) {
					try {
						System.out.println(this + " schedule check");
						if (horario.getStatus() == false) {
							System.out.println("OFF AIR");
							if (horario.halt == 1) {
								// An off-air hour halts the machine only when the schedule's halt
								// flag is 1; otherwise the loop just waits for the next pass.
								Runtime.getRuntime().exec("shutdown -h now");
							}
							continue;
						} else {
							System.out.println("ON AIR");
						}
						

					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	class PlaylistThread extends Thread {
		private int countDown = 5;

		public PlaylistThread() {
			super("Playlist Thread");
			start(); // Start the thread
		}

		public String toString() {
			return "#" + getName() + ": " + countDown;
		}

		public void run() {
			while (true) {
				if (isKilling)
					break;

				try {

					System.out.println(this + " init");

					XMLReader newXML;

					// The archive and schedule change only when the server reports a new playlist,
					// and the schedule only when that playlist carries one.
					if (API.playlist()) {
						System.out.println("update playlist");
						newXML = API.downloadPlaylist();
						archive.addContent(newXML.getContents());
						Schedule horarioAux = newXML.getPlayerSchedule();
						if (horarioAux != null) {
							System.out.println("Set schedule");
							horario = horarioAux;
						}

					}

					if (API.playlistWeek()) {
						API.downloadPlaylistWeek();
					}

					System.out.println(this + " fin");

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						Thread.sleep(playlistInterval);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	class DownloadThread extends Thread {
		private int countDown = 5;

		public DownloadThread() {
			super("Download Thread");
			start(); // Start the thread
		}

		public String toString() {
			return "#" + getName() + ": " + countDown;
		}

		public void run() {
			// notifica la biblioteca en la primera vuelta y luego cada 90 vueltas
			int library_counter = 90;

			while (true) {
				if (isKilling)
					break;

				try {
					
					library_counter++;
					System.out.println(this + " init");
					
					// download() returns false, so this call fires only on the counter; Archive
					// already notifies after each new video.
					if(archive.download() || library_counter > 90  ){
						API.notifyLibrary(archive.getDownloadedIds());
						library_counter = 0;
					}	
					System.out.println(this + " fin");

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						Thread.sleep(downloadInterval);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	class StatsThread extends Thread {
		private int countDown = 10;

		public StatsThread() {
			super("Stats Thread");
			start(); // Start the thread
		}

		public String toString() {
			return "#" + getName() + ": " + countDown;
		}

		public void run() {
			while (true) {
				if (isKilling)
					break;

				try {

					System.out.println(this + " init");
					// Stats and errors are sent only once API.registered is true.
					if (API.registered) {
						API.stats();
						API.errors();
					}

					System.out.println(this + " fin");

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						Thread.sleep(statsInterval);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private Archive archive;
	private String OS;

	// threads
	private DownloadThread downloadThread = null;
	private PlaylistThread playlistThread = null;
	private LiveThread liveThread = null;
	private StatsThread statsThread = null;

	public TransferController(Hashtable<String, String> bundle) {
		try {
			// On Android the base and shared folders both come from the bundle's baseFolder entry,
			// and the host name from its device entry.
			OS = System.getProperties().getProperty("java.runtime.name");
			if (OS.contains("Android")) {
				API.setBaseFolder(bundle.get("baseFolder"));
				API.setSharedFolder(bundle.get("baseFolder"));
				API.hostname = bundle.get("device");
			}



			try {  //Logger
				LogManager logManager = LogManager.getLogManager();
				// Reset removes the existing handlers. The file handler then appends to rotating
				// log files of about 10000 bytes, three at most. stdout and stderr are redirected
				// to loggers, so later println output goes to the log.
				logManager.reset();
				Handler fh = new FileHandler(API.logFolder + "transfer", 10000,
						3, true);

				fh.setFormatter(new SimpleFormatter());
				Logger.getLogger("").addHandler(fh);

				Logger logger = Logger.getLogger("stdout");
				LoggingOutputStream los = new LoggingOutputStream(logger,
						StdOutErrLevel.STDOUT);
				System.setOut(new PrintStream(los, true));

				logger = Logger.getLogger("stderr");
				los = new LoggingOutputStream(logger, StdOutErrLevel.STDERR);
				System.setErr(new PrintStream(los, true));
			} catch (Exception loggerEx) {
				System.out.print("logger error: " + loggerEx.getMessage());
			}


			System.out.println("Transfer Version : " + API.transferVersion);
			
			// Folders must exist before the archive starts, since downloads write into the temp
			// and content folders.
			checkFolders();
			archive = new Archive();
			try {
				// If the local playlist cannot be read, the error is printed and the archive stays
				// empty until the playlist thread fills it.
				XMLReader newXML = API.readLocalPlaylist();
				archive.addContent(newXML.getContents());
				Schedule horarioAux = newXML.getPlayerSchedule();
				if (horarioAux != null) {
					System.out.println("init with schedule");
					horario = horarioAux;
				} else {
					System.out.println("init without schedule");
				}
			} catch (Exception ex) {
				System.out.print(ex.getMessage());
			}

			// Threads
			liveThread = new LiveThread();
			// Starts are spaced three seconds apart, so registration in the live thread begins
			// before the playlist and download threads run.
			Thread.sleep(3000);

			playlistThread = new PlaylistThread();
			Thread.sleep(3000);

			downloadThread = new DownloadThread();
			Thread.sleep(3000);

			statsThread = new StatsThread();

		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates each working folder that is missing, then deletes any ssh.port file left in the
	 * shared folder, so every start begins without it.
	 */
	private static void checkFolders() {
		try {
			if (!new File(API.errorsFolder).exists()) {
				new File(API.errorsFolder).mkdirs();
			}
			if (!new File(API.appFolder).exists()) {
				new File(API.appFolder).mkdirs();
			}

			if (!new File(API.logFolder).exists()) {
				new File(API.logFolder).mkdirs();
			}

			if (!new File(API.contentFolder).exists()) {
				new File(API.contentFolder).mkdirs();
			}

			if (!new File(API.tempFolder).exists()) {
				new File(API.tempFolder).mkdirs();
			}

			if (!new File(API.xmlFolder).exists()) {
				new File(API.xmlFolder).mkdirs();
			}

			File sshPortConf = new File(API.sharedFolder + "ssh.port");
			if (sshPortConf.exists()) {
				sshPortConf.delete();
			}
		} catch (Exception ex) {
			System.out.print(ex.getMessage());
		}
	}

	/**
	 * Only sets the flag; each thread ends at its next loop check, after its current sleep.
	 */
	public static void killAll() {
		isKilling = true;
	}
}
