/*
 * Validates the product license in a fixed sequence of steps and records the outcome in static
 * state. validateLicense first rejects empty inputs. It then calls LicenseManager's registration
 * and check methods in turn, reads the server license file from the resources URL and checks each
 * decoded line, and finally sets licenseValid. Each failing step returns its message at once,
 * often after logging it and showing an error dialog, while success returns "OK". Static fields
 * such as licenseType, licenseFileName and serverPath are set during a call and read by its later
 * steps.
 */
package RALRAREX;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public final class LicenseValidator
{
	/**
	 * Becomes true only at the end of a fully successful validateLicense, and no code here sets it
	 * back to false.
	 */
	public static boolean licenseValid = false;
	/**
	 * Holds the result of the latest step; the text "LICENSE_OK" from LicenseManager means that
	 * step passed.
	 */
	private static String lastMessage = "";
	public static String licensee;
	/**
	 * Must be set by the caller before validateLicense. The diagnostics report logs it, and for
	 * the host-locked license types the server file must contain it, matched without regard to
	 * case.
	 */
	public static String appServerHost;
	
	/**
	 * Resources URL with backslashes turned into slashes and a trailing slash added; the server
	 * license file name is appended to it.
	 */
	private static String serverPath;
	private static String currentLine;
	private static String decodedLine;
	/**
	 * Decoded server file lines joined with "~", appended to for each accepted line; the host
	 * check does a substring search over it.
	 */
	private static String licensedHosts = "";
	/**
	 * Most lines the server license file may hold, taken from LicenseManager.getMaxUsers().
	 */
	private static int appServerCount;
	private static int minVersion;
	
	private static String logIndent = "     ";
	
	private static String licenseTypeLabel; 
	/**
	 * Product type code from LicenseManager, such as "PV". It picks the server file name and must
	 * appear after "|epm|" in each decoded line.
	 */
	private static String licenseType;
	private static String licenseFileName;
	private static String releaseDate;
	
	private static URL errorIconUrl;
    private static String errorIconPath = "/icons/errorStatus.gif";
	
	private LicenseValidator() {}
	
	static	// static initializer
	{
		// Resolved relative to LicenseManager's class once; every error dialog built below uses
		// this icon.
		errorIconUrl = LicenseManager.class.getResource(errorIconPath);
	}
	
	/**
	 * Returns "OK" only when every step passes, and otherwise the message of the first failing
	 * step. Arguments are tested with isEmpty, so a null one throws NullPointerException instead
	 * of producing a message.
	 */
	public static final String validateLicense(String tLicensee, String tEisLicenseKey, String tProductKey, String tEisResourcesUrl)
	{
		// Each of the four empty-input checks logs its message, shows it in a modal error dialog
		// and returns it, before any LicenseManager call is made.
		if (tLicensee.isEmpty())
		{
			lastMessage = "Licensee's Organization Name (LB_EIS_LICENSEE) MUST be passed in\n as Non-NULL value to 'ValidateLicense' API within Oracle Forms.";
			RuntimeLog.writeLine(logIndent + lastMessage);
			JOptionPane.showMessageDialog(null, lastMessage, "Ezy PDF Manager - ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIconUrl));
			return lastMessage;
		}
		
		if (tEisLicenseKey.isEmpty())
		{
			lastMessage = "Software License Key (LB_EIS_LICENSE_KEY) MUST be passed in\nas a Non-NULL value to 'ValidateLicense' API within Oracle Forms.";
			RuntimeLog.writeLine(logIndent + lastMessage);
			JOptionPane.showMessageDialog(null, lastMessage, "Ezy PDF Manager - ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIconUrl));
			return lastMessage;
		}
		
		if (tProductKey.isEmpty())
		{
			lastMessage = "Software Product Key (RALRAREX_PRODUCT_KEY) MUST be passed in\nas a Non-NULL value to 'ValidateLicense' API within Oracle Forms.";
			RuntimeLog.writeLine(logIndent + lastMessage);
			JOptionPane.showMessageDialog(null, lastMessage, "Ezy PDF Manager - ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIconUrl));
			return lastMessage;
		}
		
		if (tEisResourcesUrl.isEmpty())
		{
			lastMessage = "EIS Resource Files URL (LB_EIS_RESOURCES_URL) MUST be passed in\nas a Non-NULL value to 'ValidateLicense' API within Oracle Forms.";
			RuntimeLog.writeLine(logIndent + lastMessage);
			JOptionPane.showMessageDialog(null, lastMessage, "Ezy PDF Manager - ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIconUrl));
			return lastMessage;
		}
		
		// Only a "LICENSE_OK" result lets the code go on to read the LicenseManager getters below.
		// Failures from LicenseManager are returned as they are, without logging or a dialog here.
		lastMessage = LicenseManager.registerLicense(tLicensee, tEisLicenseKey, tProductKey);
		
		if (!lastMessage.equals("LICENSE_OK"))
		{
			return lastMessage;
		}
		else
		{
			licensee = tLicensee;
			licenseType = LicenseManager.getProductType();
			releaseDate = LicenseManager.getDeliveryDate();
			// For example, license type "PV" gives "EPM_PV_SVR.lic".
			licenseFileName = "EPM_" + licenseType + "_SVR.lic";
			licenseTypeLabel = LicenseManager.getProductTypeName(); 
			appServerCount = LicenseManager.getMaxUsers();
	        minVersion = LicenseManager.getRequiredBuild();

	        // Ensure the URL ends with a forward slash
			serverPath = tEisResourcesUrl.replace("\\","/");
			String lastChar = Character.toString(serverPath.charAt(serverPath.length()-1));
			if (!lastChar.equals("/"))
				serverPath = serverPath + "/";
	        
	        // totalMemory is the heap the JVM has reserved so far; the used figure is that minus
	        // freeMemory.
	        long totalMemory = Runtime.getRuntime().totalMemory();
	        long usedMemory = Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory();
    		RuntimeLog.writeLine(logIndent + "Memory: Total - " + totalMemory + " / Used - " + usedMemory);

	        RuntimeLog.writeLine("\n\n******************** \n Diagnostics Report  \n******************** \n"
	        	+ LicenseManager.getProductName() + licenseTypeLabel + "\n"
	        	+ "Release: " + LicenseManager.getVersion() + "\n"
	    		+ "S/W Delivery Date: " + releaseDate + "\n"
	    		+ LicenseManager.getRunDate() + "\n"
	        	+ "App Server Hostname/IP: " + appServerHost	+ "\n"
	        	+ "No. of App Servers Licensed: " + appServerCount + "\n"
	        	+ "App Server License Filename: " + licenseFileName + "\n"
	        	+ "Min Version for License Validity: " + minVersion + "\n");
				
			RuntimeLog.writeLine(logIndent + "Validating Software License.....");
			RuntimeLog.writeLine(logIndent + "Software Licensee: " + tLicensee);
		}
		
		// The LicenseManager checks run in this order: fields present, license key, then licensee
		// after the server file. Each check stops the method on anything but "LICENSE_OK".
		lastMessage = LicenseManager.checkFieldsPresent();
		
		if (!lastMessage.equals("LICENSE_OK"))
		{
			return lastMessage;
		}
		
		lastMessage = LicenseManager.checkLicenseKey();
		
		if (!lastMessage.equals("LICENSE_OK"))
			{
				return lastMessage;
			}
		
		// Retrieve application server licensed hostnames for this product & license type from the App Server License file
		try
		{
			lastMessage = "LICENSE_OK";
			
			// Check for the existence of the server license file
			lastMessage = RuntimeLog.checkFileExists(serverPath + licenseFileName);
			if (lastMessage.equals("Unknown Host or File not found on Application Server."))
			{
				lastMessage = licenseFileName + " file does NOT exists within " + serverPath + "\n" +
						"Inform your Application Administrator to rectify the issue.";
				
				RuntimeLog.writeLine(logIndent + lastMessage);
				JOptionPane.showMessageDialog(null, lastMessage, "Ezy PDF Manager - ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIconUrl));
				return lastMessage;
			}
			
			// Set up a reader for file.
			int counter = 0;
			// Opens the same URL again, now with a GET through URLConnection, and reads it line by
			// line.
			URL serverFile = new URL(serverPath + licenseFileName);
			URLConnection yc = serverFile.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
			
			// Each line is one licensed entry, and every line must pass all the checks below or
			// the whole validation fails.
			while ((currentLine = in.readLine()) != null)
			{
				// Process each line of file return lowercase
				RuntimeLog.writeLine(logIndent + "Encrypted App Server File Content: " + currentLine);
				// Lines are decrypted by LicenseCrypto and then lowercased, so the later matches
				// ignore case.
				decodedLine = LicenseCrypto.decrypt2(currentLine);
				
	            decodedLine = decodedLine.toLowerCase();
	                    
	            if (decodedLine.equalsIgnoreCase("INVALID"))
	            {
	            	lastMessage = "Application Server License File is INVALID to run our software!\n" +
	            			"Kindly email to support@vendor.example for Support Assistance.";
	            	RuntimeLog.writeLine(logIndent + lastMessage);
		        	JOptionPane.showMessageDialog(null, lastMessage, "Ezy PDF Manager - ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIconUrl));
	            	return lastMessage;
	            }

	            // These are substring tests: a line must contain "|epm|", and then "|epm|"
	            // followed by the lowercased type, such as "|epm|1ypv" for type "1YPV".
	            if (!decodedLine.contains("|epm|"))	// Check if this product's code is present
	            {
	            	lastMessage = "Application Server License File has an INCORRECT EIS Product Code!\n" +
	            			"Kindly email to support@vendor.example for Support Assistance.";
	            	RuntimeLog.writeLine(logIndent + lastMessage);
		        	JOptionPane.showMessageDialog(null, lastMessage, "Ezy PDF Manager - ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIconUrl));
	            	return lastMessage;
	            }
	            	
	            if (!decodedLine.contains("|epm|" + licenseType.toLowerCase()))
	            {
	            	lastMessage = "Application Server License File has an INCORRECT License Type for " + licenseTypeLabel + "!\n" +
	    					"Kindly email to support@vendor.example for Support Assistance.";
	            	RuntimeLog.writeLine(logIndent + lastMessage);
		        	JOptionPane.showMessageDialog(null, lastMessage, "Ezy PDF Manager - ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIconUrl));
		            	return lastMessage;
	            }
	            	
	            // The count grows only for lines that passed. With appServerCount 2, a third valid
	            // line fails here.
	            counter++;
	            
	            if (counter > appServerCount)
	            {
	            	lastMessage = "Number of entries in Application Server License File exceeds\n" +
	            			"Total Number of App Servers Licensed!\n" +
	    					"Kindly email to support@vendor.example for Support Assistance.";
	            	RuntimeLog.writeLine(logIndent + lastMessage);
		        	JOptionPane.showMessageDialog(null, lastMessage, "Ezy PDF Manager - ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIconUrl));
	            	return lastMessage;
	            }
	                	
	            // The "~" separator keeps the entries apart in the accumulated string.
	            licensedHosts += decodedLine + "~";
			}
				
			in.close();
	
			// Check that the actual app server host is listed in the server license file.
			if (licenseType.equals("DUV") || licenseType.equals("LPV") || licenseType.equals("PV") || licenseType.equals("1YPV") ||
				licenseType.equals("2YPV") || licenseType.equals("3YPV") || licenseType.equals("30DPV") || licenseType.equals("90DPV") ||
				licenseType.equals("180DPV"))
			{
				if (!licensedHosts.contains(appServerHost.toLowerCase()))
				{
					lastMessage = "Actual App Server Host has NOT been listed as a Licensed App Server\n" +
							"Kindly email to support@vendor.example for Support Assistance.";
					RuntimeLog.writeLine(logIndent + lastMessage);
					JOptionPane.showMessageDialog(null, lastMessage, "Ezy PDF Manager - ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIconUrl));
					return lastMessage;
				}
				else
					RuntimeLog.writeLine(logIndent + "Actual App Server Host is VALID.");
			}
		}
		catch (Exception v) {lastMessage = "Read App Server License File EXCEPTION: " + v.getMessage(); RuntimeLog.writeLine(logIndent + lastMessage); return lastMessage;}
		
		// The licensee check runs only after the server file has passed.
		lastMessage = LicenseManager.checkLicensee();

		if (!lastMessage.equals("LICENSE_OK"))
		{
			return lastMessage;
		}
							
		// The folder result is held while the days-used line is logged. That log line is written
		// for every type but "PV", whether the license is valid or not.
		lastMessage = LicenseManager.checkProductFolder();
		
		if (!licenseType.equals("PV"))
			RuntimeLog.writeLine(logIndent + "Days used " + licenseTypeLabel + ": " + LicenseManager.getDaysUsed());

		if (!lastMessage.equals("LICENSE_OK"))
		{
			RuntimeLog.writeLine(logIndent + "Software License: " + "INVALID");
			return lastMessage;
		}
		else
		{
			// This is the only place licenseValid is set; RuntimeLog.getValidity reports it as
			// "VALID".
			licenseValid = true;
			RuntimeLog.writeLine(logIndent + "Software License: " + "VALID");
			return "OK";
		}
	}
	
	
	/**
	 * Returns the flag set by a successful validateLicense, and false until one has succeeded.
	 */
	public static final boolean isLicenseValid()
	{
		return licenseValid;
	}
}
