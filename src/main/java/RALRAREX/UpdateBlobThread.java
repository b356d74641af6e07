package RALRAREX;

/**
 * Runs the owner's update of the database BLOB on a separate thread.
 */
final class UpdateBlobThread extends Thread
{
	private EisViewerPanel owner;
	
	UpdateBlobThread(EisViewerPanel aContainer)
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
