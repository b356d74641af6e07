/*
 * Covers LicenseBean start-up: the runtime log in the temp folder, switching verbose logging, the
 * refusals from ValidateLicense, licence file look-up over HTTP, and the custom events sent to the
 * form. Each refusal must both return its message and show it in a dialog, which the dialog
 * answerer in Forms records.
 */
package RALRAREX;

import static RALRAREX.Forms.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class LicenseTest
{
	static LicenseBean licenseBean = new LicenseBean();

	@BeforeClass
	public static void startForm() throws Exception
	{
		start();
	}

	private static String log() throws Exception
	{
		// The log path is a private static field of RuntimeLog, read by reflection.
		return new String(Files.readAllBytes(new File((String) field(RuntimeLog.class, "logFilePath")).toPath()));
	}

	@Test
	public void initLogsTheFormsEnvironmentInTheTempFolder() throws Exception
	{
		File logFile = new File((String) field(RuntimeLog.class, "logFilePath"));
		assertEquals(new File(System.getProperty("java.io.tmpdir")), logFile.getParentFile());
		String log = log();
		String[] lines = {"Applet Info: Forms stand-in runtime", "Forms URL: " + baseUrl + "forms/frmservlet",
				"App Server Codebase URL: " + baseUrl + "forms/java/", "App Server CODEBASE Parameter: /forms/java/",
				"Actual App Server Host: 127.0.0.1", "Java version: ", "O/S: ", "Full Client Address: "};
		for (String line : lines)
			assertTrue(line, log.contains(line));
	}

	@Test
	public void printSvrInfoMsgsTurnsVerboseLoggingOnAndOff() throws Exception
	{
		licenseBean.EIS_printSvrInfoMsgs("N");
		// Only connection parameters set while verbose logging is on reach the log, and the
		// password never does.
		new DbConnection().setConnectionParams("quiet-host", "1521", "EPM", "epm", "secret");
		licenseBean.EIS_printSvrInfoMsgs("y");
		new DbConnection().setConnectionParams("loud-host", "1521", "EPM", "epm", "secret");
		String log = log();
		assertFalse(log.contains("quiet-host"));
		assertTrue(log.contains("D/B Host: loud-host"));
		assertFalse(log.contains("secret"));
	}

	@Test
	public void validateLicenseRefusesWithDialogAndMessage() throws Exception
	{
		// Each row blanks one input or gives a Base64 key that fails decryption; the last column
		// is the start of the expected message.
		String[][] cases = {{"", "key", "product", baseUrl, "Licensee's Organization Name (LB_EIS_LICENSEE)"},
				{"Acme", "", "product", baseUrl, "Software License Key (LB_EIS_LICENSE_KEY) MUST"},
				{"Acme", "key", "", baseUrl, "Software Product Key (RALRAREX_PRODUCT_KEY) MUST"},
				{"Acme", "key", "product", "", "EIS Resource Files URL (LB_EIS_RESOURCES_URL) MUST"},
				{"Acme", "bm59LSRhrQhfNF6sYG==", "product", baseUrl, "Software License Key (LB_EIS_LICENSE_KEY) is INVALID!"}};
		for (String[] c : cases)
		{
			String message = licenseBean.ValidateLicense(c[0], c[1], c[2], c[3]);
			assertTrue(message, message.startsWith(c[4]));
			// lastDialog removes the message, so the next case cannot match an earlier dialog.
			assertEquals(message, lastDialog());
		}
		// With the recorded host cleared, otherwise complete inputs fail with the
		// implementation-class message.
		LicenseValidator.appServerHost = null;
		String message = licenseBean.ValidateLicense("Acme", "key", "product", baseUrl);
		assertEquals("Oracle Forms (.fmb) MUST contain 'RALRAREX.LicenseBean' for the Bean Area's Implementation Class", message);
		assertEquals(message, lastDialog());
		assertFalse(LicenseValidator.isLicenseValid());
		// A refused licence must not let BEAN_READY reach the form.
		assertFalse(form.events.contains("BEAN_READY"));
	}

	@Test
	public void licenceFileLookUpOnTheAppServer() throws Exception
	{
		new File(docs, "EPM_PV_SVR.lic").createNewFile();
		// checkFileExists returns "OK" or a message; an unreachable port gives exception text
		// rather than the not-found text.
		assertEquals("OK", RuntimeLog.checkFileExists(baseUrl + "EPM_PV_SVR.lic"));
		assertEquals("Unknown Host or File not found on Application Server.", RuntimeLog.checkFileExists(baseUrl + "EPM_TV_SVR.lic"));
		assertTrue(RuntimeLog.checkFileExists("http://127.0.0.1:1/EPM_PV_SVR.lic").startsWith("URLfileExists() EXCEPTION: "));
	}

	@Test
	public void customEventBeanSendsBeanReadyAndProcessComplete() throws Exception
	{
		// Cleared so that only the two events sent here are compared, in order.
		form.events.clear();
		EPM_CustomEventMsgBean events = EPM_CustomEventMsgBean.CEMB;
		events.SendMessage(events.getHandler(), EPM_CustomEventMsgBean.BEANREADY, "OK");
		events.SendMessage(events.getHandler(), EPM_CustomEventMsgBean.PROCESSCOMPLETE, "Y");
		assertEquals(java.util.Arrays.asList("BEAN_READY", "PROCESS_COMPLETE"), form.events);
	}
}
