/*
 * Closes the upload window when its Close button is pressed, by disposing the inner dialog that
 * UploadDialog shows.
 */
package RALRAREX;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseButtonListener implements ActionListener
{
	private UploadDialog dialog;

	CloseButtonListener(UploadDialog aDialog, EisViewerPanel aContainer)
	{
		dialog = aDialog;
	}
	
    @Override
    public final void actionPerformed(ActionEvent e)
    {
		dialog.uploadDialog.dispose();
	}
	
 }
