/*
 * Opens a file over a remote protocol on its own thread. The constructor stores the connection
 * settings, and run passes them to the owner's openFtpFileInternal. An IOException is shown
 * through the owner's showError, and EPM_Bean.processCompleted runs in finally on success or
 * failure.
 */
package RALRAREX;

import java.io.IOException;

final class OpenFtpFileThread extends Thread
{
	private String filePath;
	private String host;
	private String user;
	private String password;
	private String port;
	private String protocol;
	
	private EisViewerPanel owner;
	
	/**
	 * All settings are kept as strings, port included, and passed on unchanged.
	 */
	OpenFtpFileThread(EisViewerPanel container, String path, String host, String user, String password, String port, String protocol)
	{
		super();
		owner = container;
		filePath = path;
		this.host = host;
		this.user = user;
		this.password = password;
		this.port = port;
		this.protocol = protocol;
	}
	
	@Override
	public final void run()
	{
		try
		{
			RuntimeLog.writeLine(owner.logIndent + "EIS_openFTPfilename(), filePath: " + filePath);

			// The argument order here differs from the constructor: filePath comes after
			// port. Only filePath was logged above.
			owner.openFtpFileInternal(host, user, password, port, filePath, protocol);
			
		}
		catch (IOException v)
		{
			owner.showError("EIS_openFTPfilename() EXCEPTION: " + v.getMessage());
		}
		finally
		{
			EPM_Bean.processCompleted();
		}
	}
}
