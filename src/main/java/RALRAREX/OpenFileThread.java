/*
 * Opens a file on its own thread through the owner panel's openFileInternal, and shows any
 * IOException through the owner's showError. EPM_Bean.processCompleted runs in the finally block
 * whether the open succeeds or fails.
 */
package RALRAREX;

import java.io.IOException;

final class OpenFileThread extends Thread
{
	private String filename;
	private EisViewerPanel owner;
	
	OpenFileThread(EisViewerPanel aContainer, String aFilename)
	{
		super();
		owner = aContainer;
		filename = aFilename;
	}
	
	@Override
	public final void run()
	{
		try
		{
			RuntimeLog.writeLine(owner.logIndent + "EIS_openFilename(), filename: " + filename);

			owner.openFileInternal(filename);
			
		}
		catch (IOException v)
		{
			owner.showError("EIS_openFilename() EXCEPTION: " + v.getMessage());
		}
		finally
		{
			EPM_Bean.processCompleted();
		}
	}
}
