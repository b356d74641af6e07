/*
 * Supplies a fixed user name and password to JavaMail. The session calls getPasswordAuthentication
 * when SMTP authentication is needed and gets back the values stored by the constructor.
 */
package RALRAREX;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

final class SmtpAuthenticator extends Authenticator 
{
	private String userName;
	private String password;
	
    SmtpAuthenticator(String aUser, String aPassword) 
    {
    	super();
    	userName = aUser;
    	password = aPassword;
    }
    
    protected final PasswordAuthentication getPasswordAuthentication() 
    {
    	return new PasswordAuthentication(userName, password);
    }
	
 }
