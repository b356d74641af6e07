/*
 * Gathers environment details and checks the license for the form. init opens the runtime log,
 * reaches the Forms applet through its handler to read its code and document base URLs, and
 * records the app server host in LicenseValidator.appServerHost. ValidateLicense requires that
 * host in FRONTEND mode and passes the trimmed keys to LicenseValidator. On success it raises
 * BEAN_READY through EPM_CustomEventMsgBean. EIS_printSvrInfoMsgs sets the verbose flag that the
 * other classes read.
 */
package RALRAREX;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import oracle.forms.engine.Main;
import oracle.forms.handler.IHandler;
import oracle.forms.ui.VBean;

public final class LicenseBean extends VBean {

	private IHandler formsHandler = null;
	private Main formsApplet = null;
	private String appletInfo;

	static public URL FormsURL = null;
	static public URL FormsJavaURL;
	private String originHost;
	private String codebaseParam;
	static public InetAddress ip;

	private String validationMessage;

	static private String errorIconPath = "/icons/errorStatus.gif";
	static private URL errorIcon = LicenseBean.class.getResource(errorIconPath);
	static private String tempDir = System.getProperty("java.io.tmpdir");
	static private String userHome = System.getProperty("user.home");
	private static SimpleDateFormat formatDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	static private String indent = "     ";
	private static String warnIconPath = "/icons/warnStatus.gif";
	private static String infoIconPath = "/icons/infoStatus.gif";
	private static URL warnIcon = LicenseBean.class.getResource(warnIconPath);
	private static URL infoIcon = LicenseBean.class.getResource(infoIconPath);

	public LicenseBean() {
		// Use the system look and feel for the bean dialogs
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}
	}

	public final void init(IHandler paramIHandler) {
		super.init(paramIHandler);
		this.formsHandler = paramIHandler;
		
		try {
			// If the log cannot be opened, this is reported on standard error and init carries on.
			RuntimeLog.openLog();
		} catch (IOException e) {
			System.err.println("setRuntimeLogFile() EXCEPTION: " + e.getMessage());
		}

		try {
			// The applet is fetched by reflection; if the result is not a Main, formsApplet stays
			// null and the next line throws into the catch below.
			Method getApplet = paramIHandler.getClass().getMethod("getApplet", new Class[0]);
			Object localObject = getApplet.invoke(paramIHandler, new Object[0]);
			if ((localObject instanceof Main))
				this.formsApplet = ((Main) localObject);
			FormsJavaURL = this.formsApplet.getCodeBase();
			FormsURL = this.formsApplet.getDocumentBase();
			originHost = FormsURL.getHost().replace("www.", "");
			
			//Extract CODEBASE param from HTML
			codebaseParam = formsHandler.getApplet().getParameter("CODEBASE");  

			appletInfo = this.formsApplet.getAppletInfo();

			RuntimeLog.writeLine(indent);
			RuntimeLog.writeLine(indent + "EIS Product: Ezy PDF Manager");
			RuntimeLog.writeLine(indent + "Applet Info: " + appletInfo.substring(appletInfo.indexOf("Forms "), appletInfo.indexOf("Copyright") - 1));
			RuntimeLog.writeLine(indent + "Forms URL: " + FormsURL);
			RuntimeLog.writeLine(indent + "Forms URL Originating Host: " + originHost);
			RuntimeLog.writeLine(indent + "App Server Codebase URL: " + FormsJavaURL);
			RuntimeLog.writeLine(indent + "App Server CODEBASE Parameter: " + codebaseParam);
			// ValidateLicense reads this value; when this block fails before reaching it, the
			// value stays unset.
			LicenseValidator.appServerHost = FormsJavaURL.getHost().replace("www.", "");
			RuntimeLog.writeLine(indent + "Actual App Server Host: " + LicenseValidator.appServerHost);
			RuntimeLog.writeLine(indent + "Java version: " + System.getProperty("java.version") + ", Path: "
					+ System.getProperty("java.home"));
			RuntimeLog.writeLine(indent + "O/S: " + System.getProperty("os.name") + ", Arch: " + System.getProperty("os.arch"));
		} catch (Exception localException) {
			RuntimeLog.writeLine(indent + "init() " + "Exception: " + localException);
		}

		try {
			ip = InetAddress.getLocalHost();
			RuntimeLog.writeLine(indent + "Full Client Address: " + ip);
		} catch (UnknownHostException e) {
			RuntimeLog.writeLine(indent + "InetAddress EXCEPTION: " + e.getMessage());
		}
	}
	
	public final void EIS_printSvrInfoMsgs(String printFlag) {
		RuntimeLog.writeLine(indent + "Java: EIS_printSvrInfoMsgs(), printFlag: " + printFlag + "\n");
		// DbConnection's setters log their parameters only when this is "Y", in any case.
		RuntimeLog.verbose = printFlag;
	}

	public final String ValidateLicense(String licensee, String licenseKey, String productKey, String resourcesUrl) 
	{
		RuntimeLog.writeLine(indent + "ValidateLicense() routine...");
		RuntimeLog.writeLine(indent + "User Home Folder: " + userHome);
		RuntimeLog.writeLine(indent + "User Temp Folder: " + tempDir);
		RuntimeLog.writeLine(indent + "Licensee: " + licensee.trim());
		// Both keys are masked in the log.
		RuntimeLog.writeLine(indent + "Licensee Key: ********");
		RuntimeLog.writeLine(indent + "Product Key: ********");		
		RuntimeLog.writeLine(indent + "EIS Resources URL: " + resourcesUrl.trim());
		
		// In FRONTEND mode, a missing app server host (init leaves it unset when the applet cannot
		// be read) stops validation with an error dialog and message.
		if (RuntimeLog.frontendTag.equalsIgnoreCase("FRONTEND") && (LicenseValidator.appServerHost == null || LicenseValidator.appServerHost.isEmpty())) {
			validationMessage = "Oracle Forms (.fmb) MUST contain 'RALRAREX.LicenseBean' for the Bean Area's Implementation Class";
			RuntimeLog.writeLine(indent + validationMessage);
			JOptionPane.showMessageDialog(null, validationMessage, "Ezy PDF Manager - ERROR", JOptionPane.ERROR_MESSAGE, new ImageIcon(errorIcon));
			return validationMessage;
		}
		
		validationMessage = LicenseValidator.validateLicense(licensee.trim(), licenseKey.trim(), productKey.trim(), resourcesUrl.trim());

		// Once the license is validated, tell Forms that the EPM Bean can be initialized
		if (!RuntimeLog.frontendTag.equals("DIRECT") && (validationMessage.equals("LICENSE_OK") || validationMessage.equals("OK"))) 
		{	
			// Outside DIRECT mode, either success code becomes this empty result and triggers
			// BEAN_READY. In DIRECT mode the success code itself is returned and no event is sent.
			validationMessage = "";
			try 
			{
				RuntimeLog.writeLine(indent + "License Bean has been validated. Sending Message to Forms to trigger EPM Bean for Initialization.");
				EPM_CustomEventMsgBean.CEMB.SendMessage(EPM_CustomEventMsgBean.CEMB.getHandler(), EPM_CustomEventMsgBean.BEANREADY, "OK");
			} 
			catch (Exception e) 
			{
				// An exception without a message still returns the empty success result.
				if (e.getMessage() == null) return validationMessage;
				validationMessage = e.getMessage();
				RuntimeLog.writeLine(indent + "SendMessage, EXCEPTION: " + e.getMessage());
			}
		}

		return validationMessage;
	}
}
