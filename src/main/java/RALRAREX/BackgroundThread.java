package RALRAREX;

/**
 * Runs the owner's update of the database BLOB on a separate thread.
 */
final class BackgroundThread extends Thread
{
	private EisViewerPanel owner;
	
	BackgroundThread(EisViewerPanel aContainer)
	{
		super();
		owner = aContainer;
	}
	
	@Override
	public final void run()
	{
		try
		{
			owner.updateBlob();
		}
		finally
		{
			EPM_Bean.processCompleted();
		}
	}
}
