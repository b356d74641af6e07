/*
 * Reacts to an upload task's property changes on behalf of the upload dialog, reached through
 * holder. Progress events move the dialog's bar. The DONE state shows EisViewerPanel.uploadMessage
 * as an error or an information line, removes temporary pdf files after a success, and restores
 * the default cursor.
 */
package RALRAREX;

import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class UploadProgressListener 
	implements PropertyChangeListener 
{
	private UploadButtonListener holder;
	UploadProgressListener(UploadButtonListener holder) 
	{
		super();
		this.holder = holder;
		}

	public final void propertyChange(PropertyChangeEvent pe) 
	{
		String state;
		
		if ("progress".equals(pe.getPropertyName()))
		{
			int progress = (Integer) pe.getNewValue();
			this.holder.dialog.progressBar.setValue(progress);
		} 
		else if ("state".equals(pe.getPropertyName())) 
		{
			// The new state value is converted to text, so the check matches the worker's DONE
			// state.
			state = pe.getNewValue().toString();
			
			if (state.equals("DONE"))
			{
				// Texts from UploadTask that start with "ERROR: " or "Error Uploading" are errors;
				// any other non-empty text is a success, and an empty one changes only the cursor.
				if (EisViewerPanel.uploadMessage.startsWith("Error Uploading") || EisViewerPanel.uploadMessage.startsWith("ERROR: ")) 
				{
					this.holder.dialog.statusLabel.setText(EisViewerPanel.uploadMessage);
					this.holder.dialog.statusLabel.setIcon(this.holder.dialog.errorIcon);
					this.holder.dialog.statusLabel.setForeground(this.holder.dialog.errorColor);
				} 
				else if (!EisViewerPanel.uploadMessage.isEmpty()) 
				{
					this.holder.dialog.statusLabel.setText(EisViewerPanel.uploadMessage);
					this.holder.dialog.statusLabel.setIcon(this.holder.dialog.infoIcon);
					this.holder.dialog.statusLabel.setForeground(this.holder.dialog.normalColor);
					
					try {
						this.holder.dialog.owner.deleteFiles(EisViewerPanel.tempFilesDir, "pdf", "");
						Thread.sleep(100);
					}
					catch (Exception err)
					{
						RuntimeLog.writeLine(this.holder.dialog.owner.logIndent + "Exception: " + err);
						this.holder.dialog.uploadDialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				}
				this.holder.dialog.uploadDialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}
}
