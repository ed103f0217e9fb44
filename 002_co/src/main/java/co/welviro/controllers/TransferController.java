/*
 * Runs the device's background sync. The constructor picks folders by platform, creates them and
 * seeds an Archive from the stored playlist. It then starts four self-starting loop threads three
 * seconds apart, which share the Archive and the static horario. The playlist loop adds content
 * and replaces the schedule, and the download loop fetches that content. The live loop registers,
 * reports alive and acts on the schedule, and the stats loop reports once registered. killAll
 * stops each loop only at its next while check.
 */
package co.welviro.controllers;

import co.welviro.Archive;
import co.welviro.OsValidator;
import co.welviro.Schedule;
import co.welviro.XMLReader;

import java.io.File;
import java.util.Hashtable;

@SuppressWarnings({ "synthetic-access", "unused" })
public class TransferController{

	// Replaced whole by the constructor or the playlist thread and read by the live thread; a null
	// schedule from the XML never replaces it.
	public static Schedule horario = new Schedule();

	// Milliseconds each loop sleeps after a pass (180000 is three minutes), read anew on every
	// pass.
	public static int aliveInterval	= 180000;
	public static int downloadInterval = 180000;
	public static int statsInterval = 180000;
	public static int playlistInterval = 180000;

	// Volatile so every loop thread sees killAll's write at its next while check.
	private static volatile boolean isKilling = false;

	private Archive archive;

	private String OS;
	
	private DownloadThread downloadThread	= null;
	private PlaylistThread playlistThread	= null;
	private LiveThread liveThread			= null;
	private StatsThread statsThread			= null;

	public TransferController(final Hashtable<String, String> bundle) {
		try{

			// Any exception in this block is printed and leaves the threads not yet created
			// unstarted.
			OS = System.getProperties().getProperty("java.runtime.name");

			if(OS.contains("Android"))
			{
				API.setBaseFolder(bundle.get("baseFolder"));
				API.setSharedFolder(bundle.get("baseFolder"));
				API.hostname = bundle.get("device");
			}

			if(OsValidator.isWindows())
			{
				API.setBaseFolder("/WelviRoPlayer/Welviro/");
				API.setSharedFolder("/WelviRoPlayer/Welviro/");
			}

			System.out.println("Transfer Version : "+API.transferVersion);
			checkFolders();
			archive	= new Archive();
			// A missing or unreadable local playlist is only printed, leaving the archive empty
			// and the default schedule until the playlist thread downloads one.
			try{
				final XMLReader newXML = API.readLocalPlaylist();
				archive.addContent(newXML.getContents());
				final Schedule horarioAux = newXML.getPlayerSchedule();
				if(horarioAux != null)
				{
					System.out.println("init with schedule");
					TransferController.horario = horarioAux;
				}
				else System.out.println("init without schedule");
			}catch (final Exception ex){
				System.out.print(ex.getMessage());
			}
			// Each thread starts itself in its constructor; the sleeps stagger their first passes.
			liveThread	= new LiveThread();
			Thread.sleep(3000);
			playlistThread	= new PlaylistThread();
			Thread.sleep(3000);
			downloadThread	= new DownloadThread();
			Thread.sleep(3000);
			statsThread = new StatsThread();
		}catch (final Exception e)
		{e.printStackTrace();}
	}

	private static void checkFolders(){
		try{
			if(!new File(API.errorsFolder).exists())
				new File(API.errorsFolder).mkdirs();
			if(!new File(API.appFolder).exists())
				new File(API.appFolder).mkdirs();
			if(!new File(API.logFolder).exists())
				new File(API.logFolder).mkdirs();
			if(!new File(API.contentFolder).exists())
				new File(API.contentFolder).mkdirs();
			if(!new File(API.tempFolder).exists())
				new File(API.tempFolder).mkdirs();
			if(!new File(API.xmlFolder).exists())
				new File(API.xmlFolder).mkdirs();

			// Any ssh.port left in the shared folder is removed at every start.
			File sshPortConf = new File(API.sharedFolder + "ssh.port");
			if(sshPortConf.exists())
				sshPortConf.delete();

		}catch (final Exception ex){
			System.out.print(ex.getMessage());}
	}

	class LiveThread extends Thread{

		/**
		 * Starts at -3 so the schedule check is skipped on passes 1 (-2) and 2 (-1) and first runs
		 * on pass 3 (0), about nine minutes in at the default interval. Wrapping from 11 to 0
		 * keeps it non-negative, so the check then runs every pass.
		 */
		private int countDown	= -3;

		public LiveThread(){
			super("Live Thread");
			start();
		}

		@Override
		public String toString(){
			return "#"+getName()+": "+countDown;
		}

		@Override
		public void run(){
			while(!isKilling)
			{
				countDown++;
				if(countDown > 10)
					countDown	= 0;
				try{
					System.out.println(toString()+" init");
					System.out.println("- Register = "+API.register());
					System.out.println(API.alive(true));
					System.out.println(toString()+" fin");
				}catch (final Exception e) {
					e.printStackTrace();
				}
				finally {
					try {Thread.sleep(TransferController.aliveInterval);} catch (final InterruptedException e) {e.printStackTrace();}
				}
				if(countDown >= 0)
				{
					try
					{
						System.out.println(toString()+" schedule check");
						if(!TransferController.horario.getStatus())
						{
							System.out.println("OFF AIR");
							// When off air and halt is 1 the machine is shut down; otherwise off
							// air is only logged.
							if(TransferController.horario.halt == 1)
							{
								Runtime.getRuntime().exec("shutdown -h now");
							}
						}
						else System.out.println("ON AIR");
					} catch (final Exception e) {e.printStackTrace();}
				}
			}
		}
	}

	class DownloadThread extends Thread{

		/**
		 * countDown here and in the next two threads only appears in toString and never changes.
		 */
		private int countDown	= 5;

		public DownloadThread(){
			super("Download Thread");
			start();
		}

		@Override
		public String toString(){
			return "#"+getName()+": "+countDown;
		}

		@Override
		public void run(){
			// Starts at 90 so the first pass (91) notifies the library. download() is called
			// before the counter test, so it runs every pass; the library is also notified every
			// 91 passes without a download.
			int library_counter = 90;
			while(!isKilling)
			{
				try{
					library_counter++;

					System.out.println(toString()+" init");


					if(archive.download() || library_counter > 90){
						API.notifyLibrary(archive.getDownloadedIds());
						library_counter = 0;
					}

					System.out.println(toString()+" fin");
				}catch (final Exception e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(TransferController.downloadInterval);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class PlaylistThread extends Thread{

		private int countDown	= 5;

		public PlaylistThread(){
			super("Playlist Thread");
			start();
		}

		@Override
		public String toString(){
			return "#"+getName()+": "+countDown;
		}

		@Override
		public void run(){
			while(!isKilling)
			{
				try{
					System.out.println(toString()+" init");

					// The new content joins the shared archive, which the download thread fetches
					// on its next pass.
					if(API.playlist())
					{
						System.out.println("update playlist");
						final XMLReader newXML = API.downloadPlaylist();
						archive.addContent(newXML.getContents());
						final Schedule horarioAux = newXML.getPlayerSchedule();
						if(horarioAux != null)
						{
							System.out.println("Set schedule");
							horario = horarioAux;
						}
					}

					if(API.playlistWeek()){
						API.downloadPlaylistWeek();
					}

					System.out.println(toString()+" fin");
				}catch (final Exception e) {
					e.printStackTrace();
				}
				finally {
					try {Thread.sleep(TransferController.playlistInterval);} catch (final InterruptedException e) {e.printStackTrace();}
				}

			}
		}
	}

	class StatsThread extends Thread{

		private int countDown	= 10;

		public StatsThread(){
			super("Stats Thread");
			start();
		}

		@Override
		public String toString(){
			return "#"+getName()+": "+countDown;
		}

		@Override
		public void run(){
			while(!isKilling)
			{
				try{
					System.out.println(toString()+" init");
					// Skipped while API.registered is false, so nothing is sent before
					// registration.
					if(API.registered)
					{
						API.stats();
						API.errors();
					}
					System.out.println(toString()+" fin");
				}catch (final Exception e) {
					e.printStackTrace();
				}
				finally {
					try {Thread.sleep(TransferController.statsInterval);} catch (final InterruptedException e) {e.printStackTrace();}
				}

			}
		}
	}

	public static void killAll()
	{
		isKilling = true;
	}

}
