/*
 * Sets the base and shared folders for Android or Windows, creates the working folders, and loads
 * the stored playlist into an Archive and a schedule. It then starts four looping threads three
 * seconds apart. These threads share archive and horario: live reports and enforces the schedule,
 * playlist refreshes content, download fetches it and notifies the library, and stats reports.
 * Each loop sleeps its own interval between cycles and stops once killAll sets isKilling.
 */
package co.welviro.controllers;

import co.welviro.Archive;
import co.welviro.OsValidator;
import co.welviro.Schedule;
import co.welviro.XMLReader;

import java.io.File;
import java.util.Hashtable;

public class TransferController {
	private String OS;
	private Archive archive;
	/**
	 * Replaced by the constructor and the playlist thread, and read by the live thread at each
	 * schedule check.
	 */
	public static Schedule horario = new Schedule();
	/**
	 * Three minutes in milliseconds. Each thread reads its interval at every sleep, so a new value
	 * applies from the next cycle.
	 */
	public static int aliveInterval = 3 * 60000;
	public static int downloadInterval = 3 * 60000;
	public static int statsInterval = 3 * 60000;
	public static int playlistInterval = 3 * 60000;
	/**
	 * Volatile so every thread sees the write from killAll; a thread may still finish its current
	 * sleep before it leaves its loop.
	 */
	private static volatile boolean isKilling = false;
    private DownloadThread downloadThread = null;
    private PlaylistThread playlistThread = null;
    private LiveThread liveThread = null;
    private StatsThread statsThread = null;
	
	public TransferController(Hashtable<String, String> bundle){
		
		try {
			OS = System.getProperties().getProperty("java.runtime.name");
			if(OS.contains("Android")){
				// On Android, both folders come from the bundle's baseFolder entry and the host
				// name from its device entry.
				API.setBaseFolder(bundle.get("baseFolder"));
				API.setSharedFolder(bundle.get("baseFolder"));
				API.hostname = bundle.get("device");
			}
			// Checked after the Android branch, so on Windows this fixed path wins.
			if(OsValidator.isWindows())
			{
				API.setBaseFolder("/WelviRoPlayer/Welviro/");
				API.setSharedFolder("/WelviRoPlayer/Welviro/");
			}
			
			System.out.println("Transfer Version : "+API.transferVersion);

			// Runs after the folder settings, so the ssh.port cleanup looks in the chosen shared
			// folder.
			this.checkFolders();
			
			this.archive = new Archive();

			// Has its own try block, so a missing or bad local playlist still lets the threads
			// start, keeping the default Schedule.
			try {
				XMLReader newXML  =	API.readLocalPlaylist(); 
				this.archive.addContent(newXML.getContents());
				Schedule horarioAux = newXML.getPlayerSchedule();
				if (horarioAux != null){
					System.out.println("init with schedule");
					horario = horarioAux;
				}
				else{
					System.out.println("init without schedule");
				}
			} catch (Exception ex) {
				System.out.print(ex.getMessage());
			}
			
			 liveThread = new LiveThread();
			 // The pauses stagger the first cycles of the threads and make the constructor take
			 // about nine seconds. An exception or interrupt here leaves the later threads
			 // unstarted.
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
	
	private static void checkFolders()
	{
		try {
			if (!(new java.io.File(API.errorsFolder).exists())) new java.io.File(API.errorsFolder).mkdirs();
			if (!(new java.io.File(API.appFolder).exists())) new java.io.File(API.appFolder).mkdirs();
			if (!(new java.io.File(API.logFolder).exists())) new java.io.File(API.logFolder).mkdirs();
			if (!(new java.io.File(API.contentFolder).exists())) new java.io.File(API.contentFolder).mkdirs();
			if (!(new java.io.File(API.tempFolder).exists())) new java.io.File(API.tempFolder).mkdirs();
			if (!(new java.io.File(API.xmlFolder).exists())) new java.io.File(API.xmlFolder).mkdirs();	
			File ssh_port_conf = new File(API.sharedFolder+"ssh.port");
			if(ssh_port_conf.exists()) ssh_port_conf.delete();
			
			
		}
		catch (Exception ex){
			System.out.print(ex.getMessage());
		}
	}
	
	/**
	 * Signals all controller threads to stop
	 */
	public static void killAll() {
		TransferController.isKilling = true;
	}
	
	// ======================================================================= //
	// ======================================================================= //
	// ================ Controller Periodical Tasks ========================== //
	// ======================================================================= //
	// ======================================================================= //

    // ======================================================================= //
    // =================== Download Thread =================================== //
    // ======================================================================= //
    class DownloadThread extends Thread {
		/**
		 * Used only in the thread's toString label, as in the other threads.
		 */
		private int countDown = 5;
		// cycles since the library was last notified
		int library_counter = 90;
        public DownloadThread() {
            super("Download Thread");
            start();
        }

        public String toString() {
            return "#" + getName() + ": " + countDown;
        }

        public void run() {
            while (!isKilling) {
        		// The counter starts at 90, so the first cycle reaches 91 and notifies the library
        		// even with nothing new. After each reset to 0, a notify comes every 91 cycles
        		// (about 273 minutes at three minutes each), or sooner when download returns true.
        		library_counter++;
                try {
           			System.out.println(this +" init");
                	// download runs every cycle because it is the left operand; the counter only
                	// matters when download returns false.
                	if (archive.download()||(library_counter > 90)){
            			library_counter = 0;
            			API.notifyLibrary(archive.getDownloadedIds());
            		}
                	System.out.println(this +" fin");
                }
                catch (Exception e) {
                	e.printStackTrace();
                }
                try {
    				// An interrupt only shortens the sleep; the loop goes on until isKilling is
    				// set.
    				Thread.sleep(downloadInterval);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
            } 
        }
    }
    // ======================================================================= //
    // =================== Playlist Thread =================================== //
    // ======================================================================= //
    class PlaylistThread extends Thread {
		private int countDown = 5;

        public PlaylistThread() {
            super("Playlist Thread");
            start();
        }

        public String toString() {
            return "#" + getName() + ": " + countDown;
        }

        public void run() {
            while (!isKilling) {
                try {
           			System.out.println(this +" init");
           			// A new playlist's contents go into the archive the download thread works on.
           			// Its schedule replaces horario only if one is present.
           			if (API.playlist()){
           				System.out.println("update playlist");
           				XMLReader newXML = API.downloadPlaylist();
           				archive.addContent(newXML.getContents());
           				Schedule horarioAux = newXML.getPlayerSchedule();
           				if (horarioAux != null){
           					System.out.println("Set schedule");
           					horario = horarioAux;
           				}
           			}
           			if (API.playlistWeek()){
           				  API.downloadPlaylistWeek();
           			}
                	System.out.println(this +" fin");
                }
                catch (Exception e) {
                	e.printStackTrace();
                }
                finally {
                	try {
        				Thread.sleep(playlistInterval);
        			} catch (InterruptedException e) {
        				e.printStackTrace();
        			}
				}
            } 
        }
    }
    // ======================================================================= //
    // =================== Live Thread =================================== //
    // ======================================================================= //
    class LiveThread extends Thread {
		/**
		 * Starts at -3, so the schedule check after the sleep is skipped on the first two cycles.
		 * After that the counter cycles from 0 to 10 and the check runs every time.
		 */
		private int countDown = -3;

        public LiveThread() {
            super("Live Thread");
            start();
        }

        public String toString() {
            return "#" + getName() + ": " + countDown;
        }

        public void run() {
            while (!isKilling) {
        		countDown++;
        		if (countDown > 10) countDown = 0;
                try {
           			System.out.println(this +" init");
           			System.out.println("- Register = "+API.register());
           			System.out.println(API.alive(true));
           			System.out.println(this +" fin");
                }
                catch (Exception e) {
                	e.printStackTrace();
                }
                finally {
                	try {
        				Thread.sleep(aliveInterval);
        			} catch (InterruptedException e) {
        				e.printStackTrace();
        			}
				}
                // Runs after the sleep, so the schedule is checked one interval after each alive
                // report.
                if (countDown >= 0) try {
                	System.out.println(this +" schedule check");
            		if(!horario.getStatus()){
            			System.out.println("OFF AIR");
            			// With halt set to 1, going off air powers the machine down with a shell
            			// shutdown command.
            			if (horario.halt == 1) Runtime.getRuntime().exec("shutdown -h now");
            		}
            		else System.out.println("ON AIR");
					
				} catch (Exception e) {
					e.printStackTrace();
				}
            } 
        }
    }
    // ======================================================================= //
    // =================== Stats Thread ================================== //
    // ======================================================================= //
    class StatsThread extends Thread {
		private int countDown = 10;

        public StatsThread() {
            super("Stats Thread");
            start();
        }

        public String toString() {
            return "#" + getName() + ": " + countDown;
        }

        public void run() {
            while (!isKilling) {
                try {
           			System.out.println(this +" init");
           			// Stats and errors are sent only once API reports the device as registered.
           			if (API.registered){
           				API.stats();        			
           				API.errors();
           			}
                	System.out.println(this +" fin");
                }
                catch (Exception e) {
                	e.printStackTrace();
                }
                finally {
                	try {
        				Thread.sleep(statsInterval);
        			} catch (InterruptedException e) {
        				e.printStackTrace();
        			}
				}
            } 
        }
    }
}
