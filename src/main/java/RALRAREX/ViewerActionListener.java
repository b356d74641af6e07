/*
 * Logs each toolbar action command and hands it to the owner panel. Update and reload run without
 * any open-document check. Every other command runs only when owner.isDocumentOpened() returns
 * true, and an unknown command does nothing.
 */
package RALRAREX;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Handles the viewer toolbar's buttons by their action commands.
 */
final class ViewerActionListener extends AbstractAction
{
	private EisViewerPanel owner;

	ViewerActionListener(EisViewerPanel aContainer)
	{
		super();
		owner = aContainer;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		RuntimeLog.writeLine(owner.logIndent + "Toolbar action: " + command);

		if (command.equals("updateDocument"))
		{
			owner.updateDocument();
		}
		else if (command.equals("EIS_reloadDoc"))
		{
			// Reloading needs the last document loaded, which may have been closed since.
			if (owner.currentFile == null)
			{
				// The return value is discarded; reload stops here without loading anything.
				owner.isDocumentOpened();
				return;
			}
			owner.loadPdfDocument(owner.currentFile);
			// loadPdfDocument reports through lastStatus, so anything other than "OK" is shown as
			// an error.
			if (!owner.lastStatus.equals("OK"))
				owner.showError(owner.lastStatus);
		}
		else if (owner.isDocumentOpened())
		{
			// Close clears the document; each of the other four commands maps to one setViewMode
			// string, e.g. EIS_twoPgsView gives FACING.
			if (command.equals("EIS_close"))
				owner.clearDocument();
			else if (command.equals("EIS_singlePgView"))
				owner.setViewMode("SINGLEPAGE");
			else if (command.equals("EIS_singlePgContView"))
				owner.setViewMode("CONTINUOUS");
			else if (command.equals("EIS_twoPgsView"))
				owner.setViewMode("FACING");
			else if (command.equals("EIS_twoPgsContView"))
				owner.setViewMode("FACING_CONTINUOUS");
		}
	}
}
