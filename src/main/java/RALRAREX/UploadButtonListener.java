/*
 * Handles the Upload button of UploadDialog. It checks that both fields are filled, stores them in
 * the owner panel, saves the open document to the owner's local path, and starts an UploadTask
 * that sends that file while updating the progress bar. Input errors are shown in the dialog's
 * status label with a beep, and later failures reset the wait cursor before returning.
 */
package RALRAREX;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

final class UploadButtonListener implements ActionListener
{
	final UploadDialog dialog;
	private EisViewerPanel owner;

	UploadButtonListener(UploadDialog aDialog, EisViewerPanel aContainer)
	{
		dialog = aDialog;
		owner = aContainer;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		// Spaces rather than an empty string keep the label's width; the icon and color go back to
		// normal before each attempt.
		dialog.statusLabel.setText("                                                                    ");
		dialog.statusLabel.setIcon(null);
		dialog.statusLabel.setForeground(dialog.normalColor);
		
		// Text is trimmed, so blanks alone count as empty. The URL is checked first, and only the
		// first missing field is reported.
		if (dialog.urlField.getText().trim().isEmpty())
		{
			owner.getToolkit().beep();
			dialog.urlField.requestFocus();
			dialog.statusLabel.setText(" Upload URL MUST be specified.");
			dialog.statusLabel.setIcon(dialog.errorIcon);
			dialog.statusLabel.setForeground(dialog.errorColor);
			return;
		}
		else if (dialog.folderField.getText().trim().isEmpty())
		{

			owner.getToolkit().beep();
			dialog.folderField.requestFocus();
			dialog.statusLabel.setText(" Destination Folder MUST be specified.");
			dialog.statusLabel.setIcon(dialog.errorIcon);
			dialog.statusLabel.setForeground(dialog.errorColor);
			return;
		}
		
		// Set the current cursor to an hour-glass cursor
		dialog.uploadDialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// The task below is built from owner.uploadUrl and owner.uploadDestFolder, not from the
		// text fields directly.
		owner.setUploadForm(dialog.urlField.getText().trim(), dialog.folderField.getText().trim());
		
		// Save the PDF content in the Document into a temporary local file
		try
    	{
			// The document must be saved first, because the upload reads the file at
			// owner.localPath.
			owner.notesViewer.saveDocument(owner.localPath);
			if (RuntimeLog.verbose.equalsIgnoreCase("Y"))
				RuntimeLog.writeLine(owner.logIndent + "FileUploadHTTP(), Document has been temporarily saved to " + owner.localPath);
    	}
    	catch (Exception v)
    	{
    		owner.errorMsg = v.getMessage();
    		RuntimeLog.writeLine(owner.logIndent + "FileUploadHTTP() EXCEPTION: " + owner.errorMsg);
    		owner.showError(owner.errorMsg);
    		dialog.uploadDialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    		return;
    	}

		// Read from the Local Cache and upload to the specified Server Directory
		String localFilePath = owner.localPath;
		
		try
		{
			File localFile = new File(localFilePath);
			
			RuntimeLog.writeLine(owner.logIndent + "uploadFile: " + localFile.getName());
			dialog.progressBar.setValue(0);
			UploadTask task = new UploadTask(dialog.progressBar, owner.uploadUrl, localFile, owner.uploadDestFolder);
	    	
			task.addPropertyChangeListener(new UploadProgressListener(this));
	        task.execute();
		}
		catch (Exception v)
		{
			// Only failures while building or starting the task land here; the message goes in the
			// status label and the cursor is reset.
			dialog.statusLabel.setText(" " + v.getMessage());
			dialog.statusLabel.setIcon(null);
			dialog.statusLabel.setForeground(dialog.errorColor);
			dialog.uploadDialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
}
