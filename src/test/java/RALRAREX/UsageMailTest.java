/*
 * Runs LicenseManager.checkProductFolder against a local GreenMail SMTPS server and checks both
 * its answer and the usage mail it sends. Class setup starts GreenMail on a free loopback port,
 * publishes that port in the epm.smtp.port system property and installs a default SSL context that
 * accepts any certificate. Before each test the inbox is emptied and the static licence fields are
 * set back to a 30-day evaluation. One test starts with no install.dat and expects a first install
 * dated today; the other backdates that file to reach the expiry messages.
 */
package RALRAREX;

import static RALRAREX.Forms.*;
import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class UsageMailTest
{
	static GreenMail mail;
	static File installFile = new File(home, ".EPM/install.dat");

	@BeforeClass
	public static void startMailServer() throws Exception
	{
		start();
		int port;
		// Port 0 lets the operating system pick a free port; the socket closes at the end of the
		// try, so GreenMail can bind that port next.
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		System.setProperty("epm.smtp.port", String.valueOf(port));
		// GreenMail's certificate is its own: the test trusts it as the mail host's.
		SSLContext trusting = SSLContext.getInstance("TLS");
		// The check methods are empty, so any chain passes, and setDefault makes this context the
		// one used by every later SSL connection in the JVM that takes the default.
		trusting.init(null, new TrustManager[] {new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String type) {}
			public void checkServerTrusted(X509Certificate[] chain, String type) {}
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		}}, null);
		SSLContext.setDefault(trusting);
		mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		mail.start();
	}

	@Before
	public void licence() throws Exception
	{
		// Drops mail left by earlier tests, so message 0 in sentMail belongs to the running test.
		mail.reset();
		// These fields are static and the second test changes them, so each test has to start
		// again from the same 30-day evaluation.
		LicenseValidator.licensee = "Acme";
		LicenseManager.productType = "30DPV";
		LicenseManager.evaluationDays = 30;
		LicenseManager.expiryDate = "";
		LicenseManager.licVersion = "7";
	}

	private static String sentMail()
	{
		// Waits up to 15 seconds for at least one message and fails the test otherwise.
		assertTrue(mail.waitForIncomingEmail(15000, 1));
		// SMTP carries CRLF line ends; turning them into LF lets expected text such as "Message:
		// \nLICENSE_OK" match.
		return GreenMailUtil.getBody(mail.getReceivedMessages()[0]).replace("\r\n", "\n");
	}

	@Test
	public void checkProductFolderKeepsInstallDateAndMailsTheUse() throws Exception
	{
		new File(home, ".EPM/tempfiles").delete();
		installFile.delete();
		// With the install file deleted, the check has to write a new one dated today.
		assertEquals("LICENSE_OK", LicenseManager.checkProductFolder());
		assertTrue(new File(EisViewerPanel.tempFilesDir).isDirectory());
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		assertEquals(today, Files.readAllLines(installFile.toPath()).get(0));
		String text = sentMail();
		// Each expected line is checked with contains, so their order in the body is not tested;
		// Days Used is 0 because the install date is today.
		String[] lines = {"Licensee                : Acme", "License Version         : 7", "License Type            : 30DPV",
				"Days Used               : 0", "Date Installed on Client: " + today, "Message: \nLICENSE_OK"};
		for (String line : lines)
			assertTrue(line, text.contains(line));
	}

	@Test
	public void checkProductFolderRefusesPastDaysOrExpiry() throws Exception
	{
		String fortyDaysAgo = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40)));
		Files.write(installFile.toPath(), Collections.singletonList(fortyDaysAgo));
		// The install date is 40 days back, and 40 used days exceed the 30 evaluation days, so the
		// evaluation-expired text is expected in the return value, the dialog and the mail.
		String message = LicenseManager.checkProductFolder();
		assertEquals("30 Days Version has EXPIRED after 30 days of use.", message);
		assertEquals(message, lastDialog());
		assertEquals(40, LicenseManager.getDaysUsed());
		assertTrue(sentMail().contains("Message: \n" + message));

		// The install file from the first half is still 40 days old; with a one-year licence, no
		// evaluation days and an expiry date of yesterday, the expiry-date message is expected
		// instead.
		LicenseManager.productType = "1YPV";
		LicenseManager.evaluationDays = 0;
		LicenseManager.expiryDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)));
		assertEquals("1 Year Version has EXPIRED on " + LicenseManager.expiryDate + ".", LicenseManager.checkProductFolder());
	}
}
