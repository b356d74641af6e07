/*
 * Sends one plain-text usage notification by SMTP on its own thread. run gathers license and host
 * details from public static fields of LicenseValidator, LicenseManager and LicenseBean into the
 * body, so those fields should hold their values before the thread starts. It then sends the
 * message to one fixed recipient over an SSL socket. A send failure is printed to standard error
 * and rethrown as a RuntimeException, which ends this thread.
 */
package RALRAREX;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

final class SendUsageMailThread extends Thread
{
	@Override
	public final void run()
	{
		String emailHeader = "Ezy PDF Manager Product Use Notification";
		String emailMessage = "Licensee                : " + LicenseValidator.licensee + "\n" +
				"License Version         : " + LicenseManager.licVersion + "\n" +
				"Forms URL               : " + LicenseBean.FormsURL + "\n" +
				"App Server Codebase URL : " + LicenseBean.FormsJavaURL + "\n" +
				"Actual App Server Host  : " + LicenseValidator.appServerHost + "\n" +
				"License Type            : " + LicenseManager.productType + "\n" +
				"MIN Version NEW License : " + LicenseManager.requiredBuild + "\n" +
				"Current License Version : " + LicenseManager.buildNumber + "\n" +
				"S/W Delivery Date       : " + LicenseManager.deliveryDate + "\n" +
				"Expiry Date             : " + LicenseManager.expiryDate + "\n" +
				"Expiry Days             : " + LicenseManager.evaluationDays + "\n" +
				"Days Used               : " + LicenseManager.daysUsed + "\n" +
				"Date Installed on Client: " + LicenseManager.installDate + "\n" +
				"Client I/P              : " + LicenseBean.ip + "\n" +
				"\n" +
				"Message: " + "\n" +
				LicenseManager.licenseStatus;
		String emailAddress = "notifications@vendor.example";
		String userName = "mailer@vendor.example";
		String password = "SMTP_PASSWORD_PLACEHOLDER";
		
		Properties props = new Properties();
        // Host and port come from the system properties epm.smtp.host and epm.smtp.port, with
        // defaults. The same port is used for the SSL socket factory and for mail.smtp.port.
        props.put("mail.smtp.host", System.getProperty("epm.smtp.host", "smtp.gmail.com"));
        props.put("mail.smtp.socketFactory.port", System.getProperty("epm.smtp.port", "465"));
        props.put("mail.smtp.socketFactory.class",
                "javax.net.ssl.SSLSocketFactory");
        // With auth on, the session asks the SmtpAuthenticator below for the user name and
        // password.
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.port", System.getProperty("epm.smtp.port", "465"));
        
        // getDefaultInstance returns the JVM-wide shared session; once it exists, properties
        // passed on later calls do not replace it.
        Session session = Session.getDefaultInstance(props,
                    new SmtpAuthenticator(userName, password));
        try 
        {
            MimeMessage msg = new MimeMessage(session);
            msg.addRecipient(Message.RecipientType.TO,
                    new InternetAddress(emailAddress));
            msg.setSubject(emailHeader);
            msg.setText(emailMessage);
            Transport.send(msg);
        } 
        catch (MessagingException mex) {
            System.err.println(mex.getMessage());
            throw new RuntimeException(mex);
        }
	}
}
