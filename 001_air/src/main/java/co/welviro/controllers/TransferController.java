/*
 * Sets up the storage folders, loads any locally saved playlist into an Archive, and then runs
 * four background loops that talk to the API. Each loop repeats its work, sleeps its interval, and
 * stops once killAll sets the shared flag. The playlist loop adds content to the same Archive that
 * the download loop fetches from. The playlist loop can also replace the static schedule, which
 * the live loop reads to decide whether the player is on air.
 */
package co.welviro.controllers;

import co.welviro.Archive;
import co.welviro.OsValidator;
import co.welviro.Schedule;
import co.welviro.XMLReader;

import java.io.File;
import java.util.Hashtable;

public class TransferController
{
  // Horario del Player
  public static Schedule horario = new Schedule();
  // Millisecond intervals for the worker threads
  public static int aliveInterval = 3*60*1000;
  public static int downloadInterval = 3*60*1000;
  public static int statsInterval = 3*60*1000;
  public static int playlistInterval = 3*60*1000;
  // Termina todo :(
  private static volatile boolean isKilling = false;
  // Threads
  private DownloadThread downloadThread = null;
  private PlaylistThread playlistThread = null;
  private LiveThread liveThread = null;
  private StatsThread statsThread = null;
  private String OS;
  private Archive archive;

  /**
   * Prepara las carpetas y arranca los hilos de trabajo.
   * @param bundle Parametros de inicio.
   */
  public TransferController(Hashtable<String,String> bundle)
  {
      try
      {   
            // On an Android runtime the base folder, shared folder and hostname come from the
            // bundle keys "baseFolder" and "device", and the base and shared folders are the same
            // path.
            OS = System.getProperties().getProperty("java.runtime.name");
            if(OS.contains("Android"))
            {
                API.setBaseFolder(bundle.get("baseFolder"));
                API.setSharedFolder(bundle.get("baseFolder"));
                API.hostname = bundle.get("device");
                
            }
            
            // This check runs after the Android one, so on Windows these fixed paths win.
            if(OsValidator.isWindows())
            {
                API.setBaseFolder("/WelviRoPlayer/Welviro/");
                API.setSharedFolder("/WelviRoPlayer/Welviro/");
            }
            System.out.println("Transfer Version : 1.9.6j");
            checkFolders();
            archive = new Archive();
	    XMLReader newXML;
            try
            {
                newXML = API.readLocalPlaylist();
                archive.addContent(newXML.getContents());	                                    
                Schedule horarioAux = newXML.getPlayerSchedule();
                
                if (horarioAux != null)
                {
                    System.out.println("init with schedule");
                    horario = horarioAux;
                }    
                else
                {
                    System.out.println("init without schedule");
                }
            }    
            catch(Exception ex)
            {
                System.out.print(ex.getMessage());
            }
          
            // Each thread starts itself in its constructor, and the 3-second sleeps stagger the
            // starts. The live thread, which registers, gets a head start, and the stats thread
            // starts about 9 seconds after it.
            liveThread = new LiveThread();
            Thread.sleep(3*1000);
            playlistThread = new PlaylistThread();
            Thread.sleep(3*1000);
            downloadThread = new DownloadThread();
            Thread.sleep(3*1000);
            statsThread = new StatsThread();
      } 
      catch(Exception ex)
      {
          // If anything above throws, including an interrupted sleep, the threads after that point
          // are never created.
          ex.printStackTrace();
      }
    }

  /**
   * Verifica que existan las carpetas requeridas, 
   * las crea en caso de no poder encontrarlas 
   */
  private static void checkFolders()
  {
      try
      {
        if (!new File(API.errorsFolder).exists())
        {
          new File(API.errorsFolder).mkdirs();
        }
        if (!new File(API.appFolder).exists())
        {
          new File(API.appFolder).mkdirs();
        }
        if (!new File(API.logFolder).exists())
        {
          new File(API.logFolder).mkdirs();
        }
        if (!new File(API.contentFolder).exists())
        {
          new File(API.contentFolder).mkdirs();
        }
        if (!new File(API.tempFolder).exists())
        {
          new File(API.tempFolder).mkdirs();
        }
        if (!new File(API.xmlFolder).exists())
        {
          new File(API.xmlFolder).mkdirs();
        }
        // Any leftover ssh.port file in the shared folder is deleted on every start.
        File sshPortConf = new File(API.sharedFolder + "ssh.port");
        if (sshPortConf.exists())
        {
          sshPortConf.delete();
        }
      }
      catch(Exception ex)
      {
          System.out.print(ex.getMessage());
      }
    }

  /**
   * Threads notice the flag only at the top of their next loop, so one can keep running for up to
   * one interval after this call.
   */
  public static void killAll() {
    isKilling = true;
  }

  /**
   * Descarga los archivos multimedia del Archive y notifica
   * a la libreria los ids descargados.
   */
  class DownloadThread extends Thread
  {
    /**
     * Only used in toString for the log lines.
     */
    private int countDown = 5;

    public DownloadThread() {
      super("Download Thread");
      start();
    }

    public String toString()
    {
      return "#" + getName() + ": " + this.countDown;
    }

    public void run() {
      // Starts at 90 so that the first pass (91 > 90) notifies the library. After a reset to 0,
      // notification happens either when download returns true or on the 91st pass, roughly 273
      // minutes at the default interval.
      int library_counter = 90;    
      while (!TransferController.isKilling) { 
        library_counter++;
        try { 
          System.out.println(this + " init");
          if (TransferController.this.archive.download()||library_counter>90)
          {            
            library_counter = 0;
            API.notifyLibrary(TransferController.this.archive.getDownloadedIds());
          }
          System.out.println(this + " fin");
        } catch (Exception e) {
          e.printStackTrace();
        }
        try {
          Thread.sleep(TransferController.downloadInterval);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Hilo que hace el registro de cada player, y a su vez envia el estado alive
   * cada aliveInterval milisegundos.
   */
  class LiveThread extends Thread {
    /**
     * Starts at -3 and is incremented before use, giving -2 and -1, so the schedule check is
     * skipped on the first two passes. After that it cycles 0..10 and never goes negative again.
     */
    private int countDown = -3;

    public LiveThread() {
      super("Live Thread");
      start();
    }

    public String toString()
    {
      return "#" + getName() + ": " + this.countDown;
    }

    public void run() {
      while (true) {
        if (TransferController.isKilling) break;
        this.countDown += 1;
        if (this.countDown > 10) this.countDown = 0;
        try { 
          System.out.println(this + " init");
          // Register and alive are sent on every pass, before the sleep.
          System.out.println("- Register = " + API.register());
          System.out.println(API.alive(true)); 
          System.out.println(this + " fin");
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          try {
            Thread.sleep(TransferController.aliveInterval);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        // Runs after the sleep, so it reads whichever schedule the playlist thread set in the
        // meantime.
        if(this.countDown >= 0) 
          try {
            System.out.println(this + " schedule check");
            if (TransferController.horario.getStatus())
            {
              System.out.println("ON AIR");
            }
            else {
              System.out.println("OFF AIR");
              // When off air, a halt value of 1 runs a system shutdown command, and any other
              // value only logs.
              if (TransferController.horario.halt == 1)
                Runtime.getRuntime().exec("shutdown -h now"); 
            }
          } catch (Exception e) { 
            e.printStackTrace();
          }
      }
    } 
  }

  class PlaylistThread extends Thread
  {
    private int countDown = 5;

    public PlaylistThread() {
      super("Playlist Thread");
      start();
    }

    public String toString()
    {
      return "#" + getName() + ": " + this.countDown;
    }

    public void run()
    {
      while (true) {
        if (TransferController.isKilling) break;
        try {
          System.out.println(this + " init");
          Schedule horarioAux;
          // New playlist contents go into the shared archive for the download thread, and the
          // schedule is replaced only when the new playlist carries one.
          if (API.playlist()) {
            System.out.println("update playlist");
            XMLReader newXML = API.downloadPlaylist();
            TransferController.this.archive.addContent(newXML.getContents());
            horarioAux = newXML.getPlayerSchedule();
            if (horarioAux != null) {
              System.out.println("Set schedule");
              TransferController.horario = horarioAux;
            }
          }
          // The weekly playlist is checked on every pass, whether or not the main playlist
          // changed.
          if(API.playlistWeek())
          {
            API.downloadPlaylistWeek();
          }
          System.out.println(this + " fin"); //It is writing That thread Ended , but is running
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          try {
            Thread.sleep(TransferController.playlistInterval);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  class StatsThread extends Thread
  {
    private int countDown = 10;

    public StatsThread() {
      super("Stats Thread");
      start();
    }

    public String toString()
    {
      return "#" + getName() + ": " + this.countDown;
    }

    public void run()
    {
      while (true) {
        if (TransferController.isKilling) break;
        try {
          System.out.println(this + " init");
          // The whole block is skipped until API.registered is true, and then the four calls run
          // in this order.
          if (API.registered)
          {
            API.packStats();
            API.stats("pack");
            API.stats("bad");
            API.errors();
          }
          System.out.println(this + " fin");
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          try {
            Thread.sleep(TransferController.statsInterval);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }
}
