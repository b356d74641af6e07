package RALRAREX;

/**
 * Runs the owner's background printing on a separate thread.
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
		owner.EIS_startBackgroundPrintingEvent();
	}
}
