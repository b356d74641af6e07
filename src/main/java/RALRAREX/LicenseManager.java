package RALRAREX;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Holds the fields of the registered licence key and runs the checks on them. All state is static
 * and shared. Each check returns "LICENSE_OK" or the refusal, which is logged and shown in an
 * error dialog. A decrypted licence key holds these fields, separated by "|": licensee, product
 * key, product type, licence tag, customer reference, app servers licensed, required build,
 * delivery date, expiry date, evaluation days and licence version. Dates are dd/MM/yyyy.
 */
public final class LicenseManager
{
	/** This build; a licence whose required build is higher refuses it. */
	public static int buildNumber = 100;

	public static String licVersion = "";
	public static String productType = "";
	public static int requiredBuild = 0;
	public static String deliveryDate = "";
	public static String expiryDate = "";
	public static int evaluationDays = 0;
	public static int daysUsed = 0;
	public static String installDate = "";
	public static String licenseStatus = "";

	static String licensee = "";
	static String productKey = "";
	static String licenseTag = "";
	static String customerRef = "";
	static int maxUsers = 0;

	private static String givenLicensee = "";
	private static String givenProductKey = "";

	private static String invalidKeyMessage = "Software License Key (LB_EIS_LICENSE_KEY) is INVALID!\nKindly email to support@vendor.example for Support Assistance.";
	private static String logIndent = "     ";
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	private static SimpleDateFormat formatDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	private static URL errorIconUrl = LicenseManager.class.getResource("/icons/errorStatus.gif");

	private static String[] typeCodes = {"TV", "DUV", "PV", "LPV", "1YPV", "2YPV", "3YPV", "30DPV", "90DPV", "180DPV"};
	private static String[] typeNames = {"Trial Version", "Developer Use Version", "Perpetual Version", "Limited Perpetual Version",
			"1 Year Version", "2 Years Version", "3 Years Version", "30 Days Version", "90 Days Version", "180 Days Version"};

	private LicenseManager() {}

	static final String registerLicense(String tLicensee, String tLicenseKey, String tProductKey)
	{
		givenLicensee = tLicensee;
		givenProductKey = tProductKey;

		String[] fields = LicenseCrypto.decrypt2(tLicenseKey).split("\\|", -1);
		if (fields.length != 11)
			return refuse(invalidKeyMessage);
		try
		{
			maxUsers = Integer.parseInt(fields[5].trim());
			requiredBuild = Integer.parseInt(fields[6].trim());
			evaluationDays = fields[9].trim().isEmpty() ? 0 : Integer.parseInt(fields[9].trim());
		}
		catch (NumberFormatException e)
		{
			return refuse(invalidKeyMessage);
		}
		licensee = fields[0].trim();
		productKey = fields[1].trim();
		productType = fields[2].trim().toUpperCase();
		licenseTag = fields[3].trim().toUpperCase();
		customerRef = fields[4].trim().toUpperCase();
		deliveryDate = fields[7].trim();
		expiryDate = fields[8].trim();
		licVersion = fields[10].trim();
		return "LICENSE_OK";
	}

	static final String checkFieldsPresent()
	{
		if (licensee.isEmpty() || productKey.isEmpty() || getProductTypeName().isEmpty() || licenseTag.isEmpty()
				|| maxUsers < 1 || deliveryDate.isEmpty() || licVersion.isEmpty())
			return refuse("Software License Key has missing or unknown License Details!\nKindly email to support@vendor.example for Support Assistance.");
		return "LICENSE_OK";
	}

	static final String checkLicenseKey()
	{
		if (!productKey.equals(givenProductKey))
			return refuse("Software Product Key (RALRAREX_PRODUCT_KEY) does NOT match the Software License!\nKindly email to support@vendor.example for Support Assistance.");
		if (buildNumber < requiredBuild)
			return refuse("Software build " + buildNumber + " is older than build " + requiredBuild + " required by the Software License!\n"
					+ "Kindly email to support@vendor.example for Support Assistance.");
		return "LICENSE_OK";
	}

	static final String checkLicensee()
	{
		if (!licensee.equals(givenLicensee))
			return refuse("Licensee (LB_EIS_LICENSEE) does NOT match the Licensee of the Software License!\nKindly email to support@vendor.example for Support Assistance.");
		return "LICENSE_OK";
	}

	/**
	 * Makes sure the product folder (~/.EPM with its tempfiles folder) exists, keeps the first
	 * run's date there as the install date, counts the days used from it and refuses a licence past
	 * its evaluation days or expiry date. Then it sends the product use notification.
	 */
	static final String checkProductFolder()
	{
		File productFolder = new File(System.getProperty("user.home"), ".EPM");
		File installFile = new File(productFolder, "install.dat");
		try
		{
			new File(productFolder, "tempfiles").mkdirs();
			Date now = new Date();
			if (!installFile.exists())
				Files.write(installFile.toPath(), Collections.singletonList(dateFormat.format(now)), StandardCharsets.UTF_8);
			installDate = Files.readAllLines(installFile.toPath(), StandardCharsets.UTF_8).get(0).trim();
			daysUsed = (int) TimeUnit.MILLISECONDS.toDays(now.getTime() - dateFormat.parse(installDate).getTime());

			if (evaluationDays > 0 && daysUsed > evaluationDays)
				licenseStatus = getProductTypeName() + " has EXPIRED after " + evaluationDays + " days of use.";
			else if (!expiryDate.isEmpty() && now.getTime() >= dateFormat.parse(expiryDate).getTime() + TimeUnit.DAYS.toMillis(1))
				licenseStatus = getProductTypeName() + " has EXPIRED on " + expiryDate + ".";
			else
				licenseStatus = "LICENSE_OK";
		}
		catch (Exception e)
		{
			licenseStatus = "Product Folder " + productFolder + " EXCEPTION: " + e.getMessage();
		}

		new SendUsageMailThread().start();

		if (!licenseStatus.equals("LICENSE_OK"))
			return refuse(licenseStatus);
		return licenseStatus;
	}

	private static String refuse(String message)
	{
		RuntimeLog.writeLine(logIndent + message);
		JOptionPane.showMessageDialog(null, message, "Ezy PDF Manager - ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIconUrl));
		return message;
	}

	static final String getProductType()
	{
		return productType;
	}

	static final String getProductTypeName()
	{
		for (int i = 0; i < typeCodes.length; i++)
			if (typeCodes[i].equals(productType))
				return typeNames[i];
		return "";
	}

	/** "Y" when annotation and update are licensed. */
	static final String getLicenseTag()
	{
		return licenseTag;
	}

	/** "Y" when the non-PDF file reader is licensed. */
	static final String getCustomerRef()
	{
		return customerRef;
	}

	static final int getMaxUsers()
	{
		return maxUsers;
	}

	static final int getRequiredBuild()
	{
		return requiredBuild;
	}

	static final String getDeliveryDate()
	{
		return deliveryDate;
	}

	static final String getProductName()
	{
		return licenseTag.equals("Y") ? "Ezy PDF Manager " : "Ezy PDF Viewer ";
	}

	static final String getVersion()
	{
		return "1.0." + buildNumber;
	}

	static final String getRunDate()
	{
		return "Run Date: " + formatDateTime.format(new Date());
	}

	static final int getDaysUsed()
	{
		return daysUsed;
	}
}
