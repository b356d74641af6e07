/*
 * Drives the bean's FTP open against an embedded Apache FtpServer on a free local port. One user
 * has the user home folder as its home, so /docs/ftp.pdf is the PDF that Forms.pdf writes. The
 * listener has an SSL configuration from a freshly generated keystore, so plain FTP and explicit
 * FTPS are both tried on the same port. Tests check the page count, the downloaded temp copy, and
 * the status text for each refused or failed request.
 */
package RALRAREX;

import static RALRAREX.Forms.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.BeforeClass;
import org.junit.Test;

public class FtpTest
{
	static String port;
	static EPM_Bean bean;

	@BeforeClass
	public static void startFtpServer() throws Exception
	{
		start();
		pdf("ftp.pdf", 2);
		File keystore = new File(home, "ftp.jks");
		// Deleted first because keytool fails when the alias already exists in the keystore.
		keystore.delete();
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "ftp", "-keyalg", "RSA",
				"-dname", "CN=localhost", "-keystore", keystore.getPath(), "-storepass", "secret", "-keypass", "secret")
				.inheritIO().start().waitFor();
		SslConfigurationFactory ssl = new SslConfigurationFactory();
		ssl.setKeystoreFile(keystore);
		ssl.setKeystorePassword("secret");
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		listener.setSslConfiguration(ssl.createSslConfiguration());
		FtpServerFactory server = new FtpServerFactory();
		server.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("forms");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		server.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		server.getUserManager().save(user);
		server.createServer().start();
		// Port 0 was requested, so the real port can only be read back after the server has
		// started.
		port = String.valueOf(((Listener) server.getListener("default")).getPort());
		bean = viewer("Y", "Y", "PV");
	}

	private static void open(String... args)
	{
		// Arguments are host, user, password, port, file path and protocol, in the order named in
		// the refusal test.
		bean.EIS_openFTPfilename(args[0], args[1], args[2], args[3], args[4], args[5]);
		complete(bean);
	}

	@Test
	public void openFtpAndExplicitFtpsDownloadsAndOpens() throws Exception
	{
		for (String protocol : new String[] {"FTP", "FTPS"})
		{
			// Removing the temp copy first shows that each protocol downloads the file afresh.
			new File(EisViewerPanel.tempFilesDir, "ftp.pdf").delete();
			open("127.0.0.1", "forms", "secret", port, "/docs/ftp.pdf", protocol);
			assertEquals(protocol, 2, bean.EIS_getIntInfo("totalPages"));
			assertTrue(new File(EisViewerPanel.tempFilesDir, "ftp.pdf").isFile());
		}
	}

	@Test
	public void openFtpRefusesEachEmptyValueAndReportsFailures() throws Exception
	{
		String[] names = {"Hostname", "User", "Password", "FTP Port", "Filepath", "FTP Protocol"};
		for (int i = 0; i < names.length; i++)
		{
			String[] args = {"127.0.0.1", "forms", "secret", port, "/docs/ftp.pdf", "FTP"};
			// Blanks exactly one argument per pass, and each empty value must be named in its own
			// refusal message.
			args[i] = "";
			open(args);
			assertEquals(names[i] + " MUST be provided to retrieve the document from FTP Server.", status());
		}
		open("127.0.0.1", "forms", "wrong", port, "/docs/ftp.pdf", "FTP");
		assertEquals("FTP Server ERROR: Could not login to the server.", status());
		open("127.0.0.1", "forms", "secret", port, "/docs/missing.pdf", "FTP");
		assertEquals("Document does NOT exist or file may be corrupted.", status());
	}
}
