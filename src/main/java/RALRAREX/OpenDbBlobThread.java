/*
 * Opens a database BLOB document off the caller's thread, reporting any IOException through the
 * owner's error display.
 */
package RALRAREX;

import java.io.IOException;

/**
 * Opens a document from the database BLOB on its own thread.
 */
final class OpenDbBlobThread extends Thread
{
	private EisViewerPanel owner;
	private String filterValues;

	OpenDbBlobThread(EisViewerPanel aContainer, String aFilterValues)
	{
		super();
		owner = aContainer;
		filterValues = aFilterValues;
	}

	@Override
	public final void run()
	{
		try
		{
			owner.openDbBlobInternal(filterValues);
		}
		catch (IOException v)
		{
			owner.showError("EIS_openDBBLOB() EXCEPTION: " + v.getMessage());
		}
		finally
		{
			// In finally, so completion is signalled even when the open fails.
			EPM_Bean.processCompleted();
		}
	}
}
