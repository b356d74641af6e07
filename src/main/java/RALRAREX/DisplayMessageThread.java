package RALRAREX;

/**
 * Shows a busy message, with the working icon, in the owner's status bar on its own thread.
 */
final class DisplayMessageThread extends Thread
{
	private EisViewerPanel owner;
	private String message;

	DisplayMessageThread(EisViewerPanel aContainer, String aMessage)
	{
		super();
		owner = aContainer;
		message = aMessage;
	}

	@Override
	public final void run()
	{
		owner.refreshStatus(owner.infoColor, " " + message, owner.workingIcon);
	}
}
