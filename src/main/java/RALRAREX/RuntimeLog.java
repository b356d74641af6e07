/*
 * Writes timestamped lines to a log file in the system temp directory, and offers two helpers used
 * during license checks. openLog must run before writeLine, because writeLine uses the writer that
 * openLog creates; later openLog calls do nothing. checkFileExists probes a URL with an HTTP HEAD
 * request, and getValidity reports LicenseValidator's flag as text.
 */
package RALRAREX;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class RuntimeLog
{
	public static String frontendTag = "FRONTEND";
	/**
	 * Other classes compare this with "Y", ignoring case, to decide whether to write extra log
	 * lines.
	 */
	public static String verbose = "Y";
	
	private static boolean initialized = false;
	private static String indent = "     ";
	private static String tempDir = System.getProperty("java.io.tmpdir");
	private static DateFormat timestampFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    private static DateFormat fileNameFormat = new SimpleDateFormat("ddMMyyyy_HHmmss");
    private static String logFilePath = "";
	private static PrintWriter logWriter = null;
    
	
	protected static void openLog() throws FileNotFoundException, UnsupportedEncodingException
	{
		if (!initialized)
		{
			// Generate uniquely named log file to track activity.
			logFilePath = new File(tempDir, "EPM_JC_Msgs_" + fileNameFormat.format(new Date()) + ".log").getPath();

			System.out.println(timestampFormat.format(new Date()) + ": " + "Ezy PDF Manager Runtime Log: " + logFilePath);

			// This PrintWriter constructor creates or truncates the file, encodes in UTF-8, and
			// throws FileNotFoundException if the file cannot be created.
			logWriter = new PrintWriter(logFilePath, "UTF-8");
	        
	        initialized = true;
		}
	}

	
	/**
	 * Synchronized so that lines from several threads do not interleave; flushing after each line
	 * writes it out at once.
	 */
	protected static synchronized void writeLine(String lineOfTextToWrite)
   {
		logWriter.append(timestampFormat.format(new Date()) + ": " + lineOfTextToWrite + "\n");
		logWriter.flush();
   }


   protected static final String getValidity()
   {
       if (LicenseValidator.isLicenseValid())
       {
       	return "VALID";
       }
       else
       {
       	return "INVALID";
       }
   }

   
	protected static String checkFileExists(String URLfile) throws IOException 
	{
		
		HttpURLConnection connection = null;
		URL url;
		int responseCode = -1;

		writeLine(indent + "Checking if URL File exists..., URLfile: " + URLfile);
		
		try 
		{
			// This setting is static and applies to every HttpURLConnection in the JVM. With it, a
			// redirect reply is not followed, so the file counts as not found.
			HttpURLConnection.setFollowRedirects(false);
			url = new URL(URLfile);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("HEAD");
			connection.setUseCaches(false);
			responseCode = connection.getResponseCode();
			writeLine(indent + "Response Code: " + responseCode);
			
			// Only 200 gives "OK". A 404 or a 302 redirect both give the not-found text, which
			// LicenseValidator tests for exactly.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) 
				return "OK"; 
			else 
                return "Unknown Host or File not found on Application Server.";
		}
		catch (Exception e) 
		{ 
			// A failure before connecting leaves connection null. A failure before the response
			// leaves the code at -1.
			if (connection != null)
				writeLine(indent + "Response Code: " + responseCode);
			// Errors are returned as text starting with "URLfileExists() EXCEPTION:" rather than
			// thrown.
			return "URLfileExists() EXCEPTION: " + e.getMessage(); 
		}
	}
}
