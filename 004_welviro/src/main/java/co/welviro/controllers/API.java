/*
 * Runs a signage player's exchange with a remote HTTP API, with all state held in static fields.
 * register() must succeed first: it loads or creates the local key, reads the player id from
 * core.xml, posts to the register endpoint and saves the id that comes back; most other calls
 * either check registered or send plvId. alive() posts the player's status and applies the XML
 * reply, which can change the poll intervals, the API host and version, the update flags and the
 * ssh.port file. alive() sets updateDay and updateWeek, which playlist() and playlistWeek() read;
 * the download methods clear them once a zip has been fetched, unpacked and renamed into per-day
 * files. Stats, errors, logs and screenshots all go out through the shared post() and uploadFile()
 * helpers.
 */
package co.welviro.controllers;

import co.welviro.MultiPartFormOutputStream;
import co.welviro.PostData;
import co.welviro.XMLReader;

import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class API {
	/**
	 * Set only by a successful register(); playlist, playlistWeek, downloadPlaylist,
	 * downloadPlaylistWeek and notifyLibrary do nothing until it is true.
	 */
	public static boolean registered=false;
	public static boolean internet=false;
    /**
     * Becomes true when alive() writes ssh.port; a later alive() reply without an ssh element
     * deletes that file only when this is set.
     */
    public static boolean sshOpened = false;
	public static String apiURL="api.signage.example";
	public static String apiVersion="2.0";
	public static final String transferVersion = "1.8.3j";
	/**
	 * Set from the daily playlist reader and echoed to the server by alive() under both
	 * xml_timestamp and xml_day.
	 */
	public static int xmlTimestamp=0;
	public static int xmlTimestampWeek=0;
	//folders
	public static String baseFolder = "/opt/Welviro/"; 
	/**
	 * The paths below are computed once at class load from the default base; setBaseFolder and
	 * setSharedFolder recompute them and must run before any method that reads or writes these
	 * files.
	 */
	public static String appFolder=baseFolder+"bin/";
	public static String sharedFolder=baseFolder+"share/";
	//files
	public static String keyFile = appFolder +"welviro.lic";
	public static String coreFile = sharedFolder +"core.xml";
	public static String versionFile = sharedFolder +"welviro.ver";
	//folders
	public static String statsFolder=sharedFolder+"stats/";
	public static String errorsFolder=sharedFolder+"log/";	
	public static String logFolder=sharedFolder+"log/";
	public static String contentFolder=sharedFolder+"content/";
	public static String tempFolder=sharedFolder+"temp/";
	public static String xmlFolder=sharedFolder+"xmls/";
	
	/**
	 * These static initializers run at class load with the default paths, before any folder setter
	 * can be called, so hostname, bundle and the first pubKey always come from the defaults.
	 */
	public static String hostname = getComputerName();
	public static String bundle = readBundle();
	
	/**
	 * Both start true, so the first playlist()/playlistWeek() check after registration asks for a
	 * download.
	 */
	public static boolean updateDay = true;
	public static boolean updateWeek = true;
	
	/**
	 * Stays 0 until readCore parses core.xml or register() stores the id the server returns.
	 */
	public static int plvId = 0;
	/**
	 * Replaced by the persisted or newly generated key when register() runs.
	 */
	public static String apiKey = "b4df00d";
	public static String pubKey = getPubKey();
	/**
	 * A new random token each time the class loads; it is never saved, so alive() sends a
	 * different token after every restart.
	 */
	private static String sharedKey = getSharedKey();

/**
 * Recomputes only the path fields; pubKey, hostname and bundle keep what was read at class load,
 * and keyFile here points to transfer.lic under the new bin folder.
 */
public static void setBaseFolder(String baseFolder) {
	API.baseFolder = baseFolder;
	appFolder=baseFolder+"bin/";
	sharedFolder=baseFolder+"share/";
	keyFile = appFolder +"transfer.lic";
	coreFile = sharedFolder +"core.xml";
	statsFolder=sharedFolder+"stats/";
	errorsFolder=sharedFolder+"log/";
	logFolder=sharedFolder+"log/";
	contentFolder=sharedFolder+"content/";
	tempFolder=sharedFolder+"temp/";
	xmlFolder=sharedFolder+"xmls/";	
	}

/**
 * Returns the first line of localKey.pub in the shared folder, or "" if the file is missing or
 * reading fails; an empty file gives null from readLine.
 */
public static String getPubKey(){
	String pubKey = "";
	try 
	{			
		if(new File(sharedFolder+"localKey.pub").exists()){
		FileInputStream fstream = new FileInputStream(sharedFolder+"localKey.pub");
        DataInputStream in = new DataInputStream(fstream);
        BufferedReader br = new BufferedReader(new InputStreamReader(in));		
		pubKey = br.readLine();		
		br.close();
        in.close();
        fstream.close();
		}
	} 
	catch (Exception pubKeyEx) 
	{		
		System.out.println("Error reading public key: "+pubKeyEx);		
	}
	
	return pubKey;
}

/**
 * Unlike setBaseFolder, this re-reads pubKey, so the key sent to the server follows the new
 * folder.
 */
public static void setSharedFolder(String sharedFolder) {
	API.sharedFolder = sharedFolder;
	coreFile = sharedFolder +"core.xml";
	statsFolder=sharedFolder+"stats/";
	errorsFolder=sharedFolder+"log/";
	logFolder=sharedFolder+"log/";
	contentFolder=sharedFolder+"content/";
	tempFolder=sharedFolder+"temp/";
	xmlFolder=sharedFolder+"xmls/";
	pubKey = getPubKey();
	}

/**
 * Each byte becomes two lowercase hex digits; Formatter treats a negative Byte as unsigned, so
 * {0x0a, -1} gives "0aff", and 20 bytes give 40 characters.
 */
private static String byteToHex(final byte[] hash) {
    Formatter formatter = new Formatter();
    for (byte b : hash) {
        formatter.format("%02x", b);
    }
    return formatter.toString();
}
/**
 * Hex SHA-1 of the UTF-8 bytes of plainText; if the algorithm or encoding is unavailable the trace
 * is printed and "" is returned.
 */
private static String sha1(String plainText)
{
	String sha1 ="";
	try {
		MessageDigest crypt = MessageDigest.getInstance("SHA-1");
		crypt.reset();
		crypt.update(plainText.getBytes("UTF-8"));
		sha1 = byteToHex(crypt.digest());		
	} catch (NoSuchAlgorithmException e) {
		e.printStackTrace();
	}
	catch(UnsupportedEncodingException e){
		e.printStackTrace();
	}
	
	return sha1;
}
/**
 * Per-process token with the same 40-character hex shape as the persisted key, but never written
 * to disk.
 */
private static String getSharedKey(){
	// 20 random bytes, hex encoded like a SHA-1 digest
	byte[] random = new byte[20];
	new SecureRandom().nextBytes(random);
	return byteToHex(random);
}
private static String getComputerName(){
	String name="Unknown Computer";
	try{
	// On an Android runtime, or if the lookup throws, the name stays "Unknown Computer"; a missing
	// java.runtime.name property also lands in the catch.
	if(!System.getProperties().getProperty("java.runtime.name").contains("Android"))
		name= InetAddress.getLocalHost().getHostName();
	}
	catch(Exception e){
		System.out.println("error"+e.getMessage());}
	return name;
}
/**
 * The key survives restarts: it is read from keyFile, and only when that yields null are 20
 * SecureRandom bytes turned into 40 hex characters and saved for next time.
 */
private static String getKey(){
	String key = readKey();
	if(key == null){
		byte[] random = new byte[20];
		new SecureRandom().nextBytes(random);
		key = byteToHex(random);
		saveKey(key);
	}
	return key;
}
/**
 * Returns null on any failure, including a missing file; an empty file also gives null, which
 * makes getKey generate a new key.
 */
private static String readKey(){
	String key = null;
	try {			
		FileInputStream fstream = new FileInputStream(keyFile);
        DataInputStream in = new DataInputStream(fstream);
        BufferedReader br = new BufferedReader(new InputStreamReader(in));		
		key = br.readLine();		
		br.close();
        in.close();
        fstream.close();
        
	} catch (Exception e) {		
		key = null;		
	}
	return key;
}

/**
 * Overwrites keyFile with the key followed by a line separator; the boolean result is ignored by
 * getKey.
 */
private static boolean saveKey(String key){
	try {
		FileWriter outFile = new FileWriter(keyFile);
		PrintWriter out = new PrintWriter(outFile);
		out.println(key);
		out.close();
		outFile.close();
		return true;	
	} catch (IOException e) {		
		e.printStackTrace();
		return false;
	}
	
}
/**
 * First line of versionFile, or "-" when it cannot be opened; this runs once at class load and the
 * value is sent to the server as bundle.
 */
private static String readBundle(){
	String bundle = "-";
	try {			
		FileInputStream fstream = new FileInputStream(versionFile);
        DataInputStream in = new DataInputStream(fstream);
        BufferedReader br = new BufferedReader(new InputStreamReader(in));		
		bundle = br.readLine();		
		br.close();
        in.close();
        fstream.close();       
        
	} catch (Exception e) {}
	return bundle;
}

/**
 * Takes the id from the third line of core.xml, which saveCore writes as "<id>N</id>"; for
 * "<id>42</id>" indexOf('>') is 3 and lastIndexOf('<') is 6, so substring(4, 6) gives "42".
 */
private static void readCore(){	
	String line = null;	
	try {		
		FileInputStream fstream = new FileInputStream(coreFile);
        DataInputStream in = new DataInputStream(fstream);
        BufferedReader br = new BufferedReader(new InputStreamReader(in));		
		line = br.readLine();		
		line = br.readLine();
		line = br.readLine();
		// Prints the slice starting at '>' itself, so this shows ">42" for the example above.
		System.out.println(line.substring(line.indexOf('>'), line.lastIndexOf('<')));
		System.out.println(line.indexOf('>')+" to "+line.lastIndexOf('<'));
		plvId  = Integer.parseInt(line.substring(line.indexOf('>')+1, line.lastIndexOf('<')));
		br.close();
        in.close();
        fstream.close();
        
	} catch (Exception e) {			
		// Any failure, whether missing file, short file or non-numeric id, resets the id to 0.
		plvId  = 0;	
	}	
}

/**
 * Writes a single host:port line to ssh.port, overwriting any existing file, and marks the tunnel
 * as requested so a later reply without ssh can remove it.
 */
private static void createSsh(int port){	
	try {		
		FileWriter outFile = new FileWriter(sharedFolder+"ssh.port");
		PrintWriter out = new PrintWriter(outFile);
		out.println("vpn01.signage.example:"+port);
		out.close();
		outFile.close();		
		sshOpened = true;
        
	} catch (IOException e) {			
		e.printStackTrace();
	}	
}

/**
 * The layout must keep <id> on the third line, because readCore reads that line and nothing else;
 * api_url and api_ver are saved here, but nothing in this class reads them back.
 */
private static void saveCore(){	
	try {		
		FileWriter outFile = new FileWriter(coreFile);		
		PrintWriter out = new PrintWriter(outFile);		
		out.println(
				"<core>\r\n"+
				"<config>\r\n"+					
				"<id>"+plvId+"</id>\r\n"+
				"<api_ver>"+apiVersion+"</api_ver>\r\n"+
				"<api_url>"+apiURL+"</api_url>\r\n"+
				"</config>\r\n"+
				"<server url=\""+apiURL+"\"/>\r\n"+
				"</core>");
		out.close();
		outFile.close();		
        
	} catch (IOException e) {			
		e.printStackTrace();
	}	
}

/**
 * Streams the response body to localFileName in 1 KB chunks and logs the byte count; any failure
 * is printed and rethrown so the playlist methods skip their rename and flag updates.
 */
public static void downloadFile(String address, String localFileName) throws IOException {
    OutputStream out = null;
    URLConnection conn = null;
    InputStream  in = null;
    
    try 
    {
    	URL url = new URL(address);
        out = new BufferedOutputStream(new FileOutputStream(localFileName));
        conn = url.openConnection();
        // The same Referer and User-Agent headers are sent by post(), so the server sees every
        // request tagged with the player id.
        conn.setRequestProperty("Referer","player-"+plvId);
        conn.setRequestProperty("User-Agent","Mozilla/5.0 WelviRo/"+transferVersion);
        in = conn.getInputStream();
        byte[] buffer = new byte[1024];
        int numRead;
        long numWritten = 0;
        while ((numRead = in.read(buffer)) != -1) {
            out.write(buffer, 0, numRead);
            numWritten += numRead;
        }
        System.out.println(localFileName + "\t" + numWritten);
        
    } catch (Exception exception) {
        exception.printStackTrace();
        throw exception;
    } finally {
        // Close failures are swallowed so that they cannot hide the exception already being
        // rethrown.
        try {
            if (in != null) {
                in.close();
            }

            if (out != null) {
                out.close();
            }
        } catch (IOException ioe) {
        }
    }
}
/**
 * Extracts each entry under destination and rethrows any failure, which aborts the rest of the
 * archive; files are overwritten, and no parent folders are created for nested entries, so a
 * nested entry's folder must already exist.
 */
private static void unzip (String filename, String destination) throws IOException{			
		try
		{
			if(!new File(destination).exists()) new File(destination).mkdirs();
			byte[] buf = new byte[1024];
		    ZipInputStream zipinputstream = null;
		    ZipEntry zipentry;
		    zipinputstream = new ZipInputStream(new FileInputStream(filename));

		    zipentry = zipinputstream.getNextEntry();
		    while (zipentry != null) 
		    { 
		        //for each entry to be extracted
		        String entryName = zipentry.getName();
		        System.out.println("entryname "+entryName);
		        int n;
		        FileOutputStream fileoutputstream;
		        File newFile = new File(entryName);
		        String directory = newFile.getParent();
		        
		        // A top-level directory entry such as "tmp/" has no parent and is skipped, because
		        // destination already exists.
		        if(directory == null)
		        {
		            if(zipentry.isDirectory())
		            {
		                zipinputstream.closeEntry();
		                zipentry = zipinputstream.getNextEntry();
		                continue;
		            }
		        }
		        
		        File outputFile = new File(destination, entryName);
		        // Canonical paths resolve ".." and links, so an entry such as "../x.xml" lands
		        // outside destination and is skipped instead of written.
		        String destinationPath = new File(destination).getCanonicalPath() + File.separator;
		        if(!outputFile.getCanonicalPath().startsWith(destinationPath))
		        {
		            System.out.println("skipping entry outside destination "+entryName);
		            zipinputstream.closeEntry();
		            zipentry = zipinputstream.getNextEntry();
		            continue;
		        }
		        
		        fileoutputstream = new FileOutputStream(outputFile);             

		        // The read loop stops at the end of the current entry, so each output file gets
		        // exactly one entry's bytes.
		        while ((n = zipinputstream.read(buf, 0, 1024)) > -1)
		            fileoutputstream.write(buf, 0, n);

		        fileoutputstream.close(); 
		        zipinputstream.closeEntry();
		        zipentry = zipinputstream.getNextEntry();

		    }//while

		    zipinputstream.close();
		} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
	}

/**
 * Builds an application/x-www-form-urlencoded body from PostData's parallel key and value lists,
 * in order and with duplicate keys kept, e.g. id=7&videos%5B%5D=1&videos%5B%5D=2; setDoOutput
 * makes the request a POST.
 */
private static String post(PostData data, String apiurl) throws IOException{
	String dataString="";
	String result="";
	try {				
		
		ArrayList<String> keys = data.getKeys();
		ArrayList<String> values = data.getValues();
		for(int i=0;i<keys.size();i++){
			if(i>0) dataString += "&";
				dataString+=URLEncoder.encode(keys.get(i), "UTF-8") + "=" + URLEncoder.encode(values.get(i), "UTF-8");			
		}
		URL url = new URL("http://"+apiurl);
		URLConnection conn = url.openConnection();
		// Connect and read each give up after 5 s; the exception is printed and rethrown so
		// callers can keep their local files for a later retry.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		conn.setRequestProperty("Referer","player-"+plvId);
        conn.setRequestProperty ("User-Agent","Mozilla/5.0 WelviRo/"+transferVersion);
		conn.setDoOutput(true);
		OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write( dataString );
		wr.flush();
		BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		String line;
		// Response lines are joined without separators, so a one-line numeric reply such as
		// register's comes back as a bare number ready for parseInt.
		while ((line = rd.readLine()) != null) {
			result+=line;
		}
		wr.close();
		rd.close();
		}
		catch(Exception e){
		System.out.println(e.getMessage());	
		throw e;
		}
		System.out.println("POST http://"+apiurl+" RESPONSE : "+result);
	return result;
}
 
/**
 * Sends f as a single multipart part named "file", always labelled image/jpeg even when sendLogs
 * passes a tar.gz; errors are only printed, so callers cannot tell whether the upload succeeded.
 */
public static void uploadFile(URL url, File f){
	System.out.println("convertUrl: "+url.toString());
	System.out.println("fileName: "+f.getAbsolutePath());
	try {
	    // Multipart boundary
	    String boundary = MultiPartFormOutputStream.createBoundary();
	    // Creating a http url connection
	    URLConnection urlConn = MultiPartFormOutputStream.createConnection(url);
	    // Setting the request headers.
	    urlConn.setRequestProperty("Accept", "*/*");
	    // The boundary from createBoundary goes both into this header and into the stream below,
	    // so the server can split the body.
	    urlConn.setRequestProperty("Content-Type",
	                               MultiPartFormOutputStream.getContentType(boundary));
	    urlConn.setRequestProperty("Referer","player-"+plvId);
        urlConn.setRequestProperty ("User-Agent",transferVersion);
        urlConn.setRequestProperty("Connection", "Keep-Alive");
        urlConn.setRequestProperty("Cache-Control", "no-cache");
	    // Creating an OutputStream to send the request data.
	    MultiPartFormOutputStream out =
	        new MultiPartFormOutputStream(urlConn.getOutputStream(), boundary);

	    // Writing a simple file using the writeFile.
	    out.writeFile("file", "image/jpeg", f);

	    // Closing the outputstream.
	    out.close();

	    // Reading the response.
	    InputStream is = urlConn.getInputStream();

	    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
	    StringBuilder builder = new StringBuilder();
	    String aux = "";

	    while ((aux = rd.readLine()) != null) {
	        builder.append(aux);
	    }
	    rd.close();
	    String text = builder.toString();
	    System.out.println(text);
	}
	catch (Exception e) {
	    System.out.println("An error occurred: "+e.getClass()+" "+e.getMessage());
	}
}
/**
 * Captures every monitor, writes a 250x140 thumbnail to capture.jpg in the shared folder and the
 * full image to capturefs.jpg in the working directory, then uploads the thumbnail; the fullscreen
 * argument is not read.
 */
private static void screenshot(boolean fullscreen){
	try {	      
	          String ext = "jpg";
	          String outputFilePath = sharedFolder+File.separatorChar+"capture."+ext;
	          File outputFile = new File(outputFilePath);
	          
	           
	          // On Android no capture is taken, but the upload below still runs with whatever
	          // capture.jpg already exists.
	          if(!System.getProperties().getProperty("java.runtime.name").contains("Android")){
	            try {	           
	            
	            	
	              // Size of the default screen
	            	GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
	            	int width = gd.getDisplayMode().getWidth();
	            	int height = gd.getDisplayMode().getHeight();          	        	
	            	Rectangle screenBounds = new Rectangle(width, height);
	            	
	            	GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	            	GraphicsDevice[] screens = ge.getScreenDevices();
	            	Rectangle allScreenBounds = new Rectangle();
	            	// Grows a rectangle over side-by-side or stacked screens; with 1920x1080 at
	            	// (0,0) and 1280x1024 at (1920,0), the first gives width 1920 and height 1080,
	            	// the second has a new x so width becomes 3200, and the shared y keeps height
	            	// at max(1080,1024)=1080.
	            	for (GraphicsDevice screen : screens) {
		            	Rectangle screenBoundsx = screen.getDefaultConfiguration().getBounds();
	
		            	// Calculate the union of all screen bounds
		            	if (screenBoundsx.x == allScreenBounds.x) {
		            		allScreenBounds.width = Math.max(allScreenBounds.width, screenBoundsx.width);
		            	}else {
		            		allScreenBounds.x = Math.min(allScreenBounds.x, screenBoundsx.x);
		            		allScreenBounds.width += screenBoundsx.width;
		            	}
		            	if (screenBoundsx.y == allScreenBounds.y) {
		            		allScreenBounds.height = Math.max(allScreenBounds.height, screenBoundsx.height);
		            	}else {
		            		allScreenBounds.y = Math.min(allScreenBounds.y, screenBoundsx.y);
		            		allScreenBounds.height += screenBoundsx.height;
		            	}
	            	}
	            	
	            	
	            
	              Robot robot = new Robot();
	              BufferedImage screenShot = robot.createScreenCapture(allScreenBounds );
		          int IMG_WIDTH = 250;
		          int IMG_HEIGHT = 140;	
		          // The thumbnail is squeezed to a fixed 250x140 regardless of the captured aspect
		          // ratio, so 3200x1080 gets distorted.
		          BufferedImage imgScaled = new BufferedImage(IMG_WIDTH, IMG_HEIGHT, screenShot.getType());
		          
		          Graphics2D g = imgScaled.createGraphics();
		          g.drawImage(screenShot, 0, 0, IMG_WIDTH, IMG_HEIGHT, null);
		          g.dispose();  
	              ImageIO.write(imgScaled, ext, outputFile);
	              ImageIO.write(screenShot, ext, new File("capturefs."+ext));
	              System.out.println("Saved "+outputFile+" of all monitors "+
	  	                " xy=("+allScreenBounds.x+","+allScreenBounds.y+")"+
	                  " bounds=("+allScreenBounds.width+","+allScreenBounds.height+")");
	            } catch (Exception ex) {
	               System.out.println("Error al capturar la imagen "+ex.getMessage());
	               ex.printStackTrace();
	            }	            
	          } 
	  
	          // This sits outside the inner try, so the upload is tried even when the capture
	          // failed.
	          URL url = new URL("http://"+apiURL+"/"+apiVersion+"/player/screenshot/id/"+plvId);

	          uploadFile(url, outputFile);	      
	        } catch (Exception ex) {	       
	  	      System.out.println("Error al capturar la imagen "+ex.getMessage());
	  	      ex.printStackTrace();
	        }
}
/**
 * Archives the log folder through the shell as <plvId>_<millis>.tar.gz, waits for tar to finish,
 * uploads the archive and then starts rm without waiting; because uploadFile swallows its errors,
 * the archive is removed whether or not the upload worked.
 */
public static void sendLogs(){
	try{
		String tstamp = System.currentTimeMillis()+"";		
		Runtime.getRuntime().exec("tar -zcf "+sharedFolder+plvId+"_"+tstamp+".tar.gz "+logFolder).waitFor();
		uploadFile(new URL("http://"+apiURL+"/"+apiVersion+"/player/logs/id/"+plvId), new File(sharedFolder+plvId+"_"+tstamp+".tar.gz"));
		Runtime.getRuntime().exec("rm "+sharedFolder+plvId+"_"+tstamp+".tar.gz");
	}
	catch(Exception ex){
		System.out.println("error sending Logs : "+ex.getMessage());
	}
}
/**
 * Posts a status snapshot and applies the reply; it returns the raw reply, or "" if anything fails
 * before post() returns, and any failure after that is only printed, leaving later elements
 * unapplied.
 */
public static String alive(boolean screenshot){
	
	PostData data = new PostData();
	String response = "";
	try{
	
		if(screenshot)screenshot(false);	
		final String TXTstatus = Player.getStatus();
		// Player.getStatus() must yield at least four colon-separated fields; fields 0, 1 and 3
		// are sent, and a shorter string throws into the catch, so nothing is posted.
		final String[] ArrStatus = TXTstatus.split(":");
		String status = "0";
		if(Player.isAlive())
			status="1";
		data.put("id", plvId+"");
		data.put("pase", ArrStatus[1]);
		data.put("video_id", ArrStatus[0]);
		data.put("vplayer", ArrStatus[3]);
		data.put("bundle", bundle);
		data.put("vtransfer", transferVersion);
		data.put("token", sharedKey);
		data.put("api_key", apiKey);
		data.put("status", status);
		data.put("xml_timestamp", xmlTimestamp+"");
		data.put("xml_day", xmlTimestamp+"");
		data.put("xml_week", xmlTimestampWeek+"");
		data.put("schedule", TransferController.horario.get_string_schedule()+" halt : "+TransferController.horario.halt);
		data.put("air", TransferController.horario.getStatus()+"");
		data.put("sshPubKey", pubKey);
		response=post(data, apiURL+"/"+apiVersion+"/player/alive");
		
		final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// no external entities or DTDs from the server response
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setXIncludeAware(false);
		dbf.setExpandEntityReferences(false);
		final DocumentBuilder db = dbf.newDocumentBuilder();
		final InputSource is = new InputSource();
		is.setCharacterStream(new StringReader(response));
		final Document xmlResponse = db.parse(is);
		final XPathFactory factory = XPathFactory.newInstance();
	    final XPath xpath = factory.newXPath();
	    XPathExpression expr = xpath.compile("//alive_interval");
	    NodeList nlist = (NodeList)expr.evaluate(xmlResponse, XPathConstants.NODESET);
	    if (nlist.getLength() > 0) {
	      Node tmp = nlist.item(0); 
	      System.out.println("Node value "+tmp.getFirstChild().getNodeValue());
	      // Sets every poll interval from one number; an alive_interval of 60 gives playlist and
	      // download intervals of 60 and a stats interval of 240.
	      TransferController.aliveInterval = Integer.parseInt(tmp.getFirstChild().getNodeValue());
	      TransferController.playlistInterval = TransferController.aliveInterval;
	      TransferController.statsInterval =  TransferController.aliveInterval*4;
	      TransferController.downloadInterval= TransferController.aliveInterval;
	    }
	    expr = xpath.compile("//playlist");
	    nlist = (NodeList)expr.evaluate(xmlResponse, XPathConstants.NODESET);
	    if (nlist.getLength() > 0) {
	      // Only the presence of these elements matters; they request a download but never clear a
	      // flag, which only the download methods do.
	      updateDay = true;
	    }
	    expr = xpath.compile("//playlist_week");
	    nlist = (NodeList)expr.evaluate(xmlResponse, XPathConstants.NODESET);
	    if (nlist.getLength() > 0) {
	      updateWeek = true;
	    }
	    expr = xpath.compile("//api_url");
	    nlist = (NodeList)expr.evaluate(xmlResponse, XPathConstants.NODESET);
	    if (nlist.getLength() > 0) {
	      Node tmp = nlist.item(0); 
	      System.out.println("Node value "+tmp.getFirstChild().getNodeValue());
	      // The new host and version take effect for every later request in this process but are
	      // not saved to core.xml here.
	      apiURL = tmp.getFirstChild().getNodeValue();
	    }
	    expr = xpath.compile("//api_ver");
	    nlist = (NodeList)expr.evaluate(xmlResponse, XPathConstants.NODESET);
	    if (nlist.getLength() > 0) {
	      Node tmp = nlist.item(0); 
	      System.out.println("Node value "+tmp.getFirstChild().getNodeValue());
	      apiVersion = tmp.getFirstChild().getNodeValue();
	    }
	    expr = xpath.compile("//ssh");
	    NodeList sshList = (NodeList)expr.evaluate(xmlResponse, XPathConstants.NODESET);
	    if (sshList.getLength() > 0) {
	      Node tmp = sshList.item(0); 
	      System.out.println("Node value "+tmp.getFirstChild().getNodeValue());
	      // A non-numeric ssh value throws here and skips createSsh, and the else branch too.
	      int sshPort = Integer.parseInt(tmp.getFirstChild().getNodeValue());
          createSsh(sshPort);
	    } else {
            if(sshOpened){
                File sshPortConf = new File(sharedFolder+"ssh.port");
                if(sshPortConf.exists()){
                    sshPortConf.delete();
                }
            }
        }
		
		}
		catch(Exception ex){
			System.out.println(ex.getMessage());
		}
		
	return response;
}
/**
 * Runs only until it first succeeds; after that it returns true at once. A failed post leaves
 * registered false but keeps apiKey and the plvId read from core.xml, so the next call retries
 * with the same values.
 */
public static boolean register(){
	if(registered) return registered;
	try{
		System.out.println("Registrando player");
		apiKey=getKey();
		System.out.println("Registrando: apikey leida");
		readCore();
		System.out.println("Registrando: Core Readed");
		PostData data = new PostData();
		data.put("id", plvId+"");
		data.put("name", hostname);
		data.put("key", apiKey);
		data.put("sshPubKey", pubKey);
		System.out.println("Registrando id: "+plvId);
		System.out.println("Registrando name: "+hostname);
		System.out.println("Registrando URL :"+"http://"+apiURL+"/"+apiVersion+"/player/register/");
		String registerInfo = post(data, apiURL+"/"+apiVersion+"/player/register/");


		System.out.println("Registrando Response: "+registerInfo);
		// The server's plain-text reply must be an integer; anything else throws before registered
		// is set or the core is saved.
		plvId=Integer.parseInt(registerInfo);
		registered = true;

		saveCore();
		System.out.println("Core Saved");
	}
	catch(Exception e){
		System.out.println("register exception :"+e.getMessage());
	}


return registered;
}

/**
 * True when the day's playlist must be fetched: alive() asked for it, or today's N.xml is missing
 * (Monday is 1 and Sunday 7); false before registration or when the file exists.
 */
public static boolean playlist(){
	if(!registered) return false;
	if(updateDay) return true;
	try {
		// DAY_OF_WEEK runs Sunday=1 to Saturday=7, so minus one gives Sunday 0, mapped to 7, and
		// Monday 1 through Saturday 6.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1;
	    if(day ==0)day=7;
		File f = new File(xmlFolder+day+".xml");
		if (f.exists()) return false;
		return true; 
		}
		catch (Exception e) {
			e.printStackTrace(); }	      
	return false;
}
public static boolean playlistWeek(){
	if(!registered) return false;
	if(updateWeek) return true;
	return false;
}
/**
 * Fetches the daily zip, moves tmp/datos.xml to today's N.xml and loads it; updateDay is cleared
 * only when every step completes, so a failure leaves the flag set and returns null.
 */
public static XMLReader downloadPlaylist(){
	if(!registered) return null;
	XMLReader newXML = null;
	try {
	int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1;
    if(day ==0)day=7;
	downloadFile("http://"+apiURL+"/"+apiVersion+"/player/download_playlist/zip/1/id/"+plvId, xmlFolder+"data.zip");
	unzip(xmlFolder+"data.zip",xmlFolder+"tmp/");
	File origin=new File(xmlFolder+"tmp/datos.xml");
	File xmlDay=new File(xmlFolder+day+".xml");
	
	// renameTo's result is not checked; the reader below opens whatever N.xml exists at that
	// point.
	origin.renameTo(xmlDay);
	newXML = new XMLReader(xmlFolder+day+".xml");
	xmlTimestamp = newXML.getTimestamp();
	updateDay = false;
	} catch (Exception ex) {
		ex.printStackTrace();
    }
	return newXML;
}
/**
 * Loads today's N.xml without contacting the server, for example after a restart; returns null if
 * reading fails.
 */
public static XMLReader readLocalPlaylist(){
	XMLReader newXML = null;
	try {
	int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1;
    if(day ==0)day=7;
	
	newXML = new XMLReader(xmlFolder+day+".xml");
	xmlTimestamp = newXML.getTimestamp();
	} catch (Exception ex) {
		ex.printStackTrace();
    }
	return newXML;
}
/**
 * Moves tmp/1.xml to tmp/7.xml into place for every day except today, so the file downloadPlaylist
 * wrote for today is kept, then stores the week timestamp from tmp/week.tstamp.
 */
public static void downloadPlaylistWeek(){
	if(!registered) return;
	try {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1;
	    if(day ==0)day=7;
		downloadFile("http://"+apiURL+"/"+apiVersion+"/player/download_playlist_week/zip/1/id/"+plvId, xmlFolder+"week.zip");
		unzip(xmlFolder+"week.zip",xmlFolder+"tmp/");
		for(int i=1;i<8;i++){
			if(i!=day){
				File origin=new File(xmlFolder+"tmp/"+i+".xml");
				File xmlDay=new File(xmlFolder+i+".xml");
				origin.renameTo(xmlDay);				
			}
		}
		FileInputStream fstream = new FileInputStream(xmlFolder+"tmp/week.tstamp");
        DataInputStream in = new DataInputStream(fstream);
        BufferedReader br = new BufferedReader(new InputStreamReader(in));		
		xmlTimestampWeek = Integer.parseInt(br.readLine());		
		br.close();
        in.close();
        fstream.close();
		// Cleared last, so a missing or non-numeric week.tstamp leaves the weekly download
		// requested again.
		updateWeek = false;
		} catch (Exception ex) {
	        System.out.println("error");
	        ex.printStackTrace();
	    }
}
/**
 * Sends every .stat file in one request, with repeated tstamp[], video_id[] and campaign_id[]
 * keys; a missing folder makes listFiles return null and the outer catch ends the call.
 */
public static void stats(){
	try {
	      File dir = new File(statsFolder);
	      File[] stats = dir.listFiles(new FilenameFilter() {
	          @Override
	          public boolean accept(File dir, String filename)
	               { return filename.endsWith(".stat"); }
	        } );
	      PostData data = new PostData();
	      data.put("id", plvId+"");
	      ArrayList<File> sent = new ArrayList<File>();
	      for (int i=0;i< stats.length;i++)
	      {
	    	  try{
	    		  	FileInputStream fstream = new FileInputStream(stats[i]);
	                DataInputStream in = new DataInputStream(fstream);
	                BufferedReader br = new BufferedReader(new InputStreamReader(in));
	                String line=br.readLine();
	                // Each file's first line must read "video:campaign"; a file that fails to
	                // parse is logged, stays on disk and is retried next time.
	                String[] fields = line.split(":");
	          
	                // split takes a regex in which "." matches any character; "12345.stat" splits
	                // into "12345" and "t", so the name before the extension becomes tstamp.
	                data.put("tstamp[]", stats[i].getName().split(".sta")[0]);
	                data.put("video_id[]", fields[0]);
	                data.put("campaign_id[]", fields[1]);		               		                
	                br.close();
	                in.close();
	                fstream.close();
	                sent.add(stats[i]);
                  }catch(Exception ex){
                    System.out.println("Error envíando estadísticas de emisión :"+ex.getMessage());
                  }
	      }
	      // The request goes out even with no files, carrying only id; if it throws, no file is
	      // deleted.
	      post(data, apiURL+"/"+apiVersion+"/player/stats");
	      // the files go only once the server has taken them
	      for (File sentFile : sent) sentFile.delete();
	    
        }catch(Exception ex){
	    	System.out.println(ex.getMessage());
        }
}
/**
 * Posts each .error file on its own, using the first line as message and the name before the first
 * "_" as tstamp, then sends a matching .jpg, if there is one, under the error id the server
 * returned.
 */
public static void errors(){
	try {
	      File dir = new File(errorsFolder);
	      File[] errorFiles = dir.listFiles(new FilenameFilter() {
	          @Override
	          public boolean accept(File dir, String filename)
	               { return filename.endsWith(".error"); }
	        } );
	      for (int i=0;i< errorFiles.length;i++)
	      {
	    	  try{
	    		  	FileInputStream fstream = new FileInputStream(errorFiles[i]);
	                DataInputStream in = new DataInputStream(fstream);
	                BufferedReader br = new BufferedReader(new InputStreamReader(in));
	                String message=br.readLine();
	                PostData data = new PostData();
			        data.put("id", plvId+"");
			        data.put("tstamp", errorFiles[i].getName().split("_")[0]);
			        data.put("errorID", "0");
			        data.put("message", message);
	                // The raw reply is used as a path segment in the screenshot URL below, so it
	                // should be a bare id.
	                String errorID = post(data, apiURL+"/"+apiVersion+"/player/errors");
	                br.close();
	                in.close();
	                fstream.close();
	                // Again a regex split, so "123_x.error" gives "123_x" and the screenshot
	                // looked up is 123_x.jpg in the errors folder.
	                String pictureName = errorFiles[i].getName().split(".error")[0];
	                File picture = new File(errorsFolder+pictureName+".jpg");
	                if(picture.exists()){
		                uploadFile(new URL("http://"+apiURL+"/"+apiVersion+"/player/screenshot/id/"+plvId+"/error/"+errorID), picture);
		                picture.delete();
	                	}
	                // Deleted only after the post returns; if the post throws, the file stays for
	                // the next run.
	                errorFiles[i].delete();
                  }catch(Exception ex){
                    System.out.println("Error enviando estadísticas "+ex.getMessage());
                  }
	      }	    
        }catch(Exception ex){
	    	System.out.println(ex.getMessage());
        }
}
/**
 * Reports one downloaded content item; failures are only printed, and nothing is retried.
 */
public static void downloaded(String content, int contentId, String type){
	try 
	{
		PostData data = new PostData();
		data.put("id", plvId+"");
		data.put("content", content);
		data.put("content_id", contentId+"");
		data.put("type", type);
		post(data, apiURL+"/"+apiVersion+"/player/downloaded");
	} 
	catch (Exception e) 
	{	
		System.out.println("reporting contents "+e.getMessage());
	}
}

/**
 * Sends all ids in one request as repeated videos[] keys; an empty list sends only the player id.
 */
public static void notifyLibrary(ArrayList<Integer> ids){
    if(!registered) return;
    try{
        PostData data = new PostData();
        data.put("id", plvId+"");        
        for(Integer i:ids){
            data.put("videos[]",i.toString());
        }
        post(data, apiURL+"/"+apiVersion+"/player/library");
    } catch(Exception e) {
        System.out.println("reporting contents "+e.getMessage());
    }
}

}
