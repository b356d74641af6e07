/*
 * Checks the viewer's update paths: normalising the upload folder, the refusals made before
 * anything is saved, writing a changed PDF back to a local or shared network path, and the upload
 * dialog for a document opened by URL. A change is made by clicking the note button on the
 * annotation toolbar. Success is checked by counting first-page annotations in the saved file.
 */
package RALRAREX;

import static RALRAREX.Forms.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.BeforeClass;
import org.junit.Test;

public class UpdateTest
{
	@BeforeClass
	public static void startForm() throws Exception
	{
		start();
	}

	@Test
	public void setUrlFormValuesNormalisesTheFolder() throws Exception
	{
		EPM_Bean bean = viewer("Y", "N", "PV");
		// Backslashes become slashes, repeated slashes collapse except a leading UNC pair, and a
		// trailing slash is added.
		String[][] cases = {{"C:\\docs\\out", "C:/docs/out/"}, {"/srv//docs/", "/srv/docs/"}, {"\\\\srv\\share", "//srv/share/"}};
		for (String[] c : cases)
		{
			bean.EIS_setURLFormValues(baseUrl + "upload", c[0]);
			assertEquals(baseUrl + "upload", EPM_Bean.component.uploadUrl);
			assertEquals(c[1], EPM_Bean.component.uploadDestFolder);
		}
	}

	@Test
	public void updateDocumentRefusalsAndLocalSave() throws Exception
	{
		// Licence tag "N" means updating is not licensed, so the update is refused before any
		// document check.
		viewer("N", "N", "PV").EIS_UpdateDocument();
		assertTrue(status().startsWith("Document is NOT allowed to be updated"));

		EPM_Bean bean = viewer("Y", "N", "PV");
		bean.EIS_UpdateDocument();
		assertEquals("Document has not been loaded or has been cleared. Reload or load another document.", status());

		File local = pdf("local.pdf", 1);
		bean.EIS_openFilename(local.getPath());
		complete(bean);
		bean.EIS_UpdateDocument();
		assertEquals("Document has NOT been modified.", status());

		EPM_Bean.component.notesViewer.getAnnotToolbar().getjbNote().doClick();
		bean.EIS_UpdateDocument();
		assertEquals("Document successfully updated in Local Folder", status());
		assertEquals(1, annotations(local));

		// A path that starts with two backslashes must be taken as a shared network folder, origin
		// SNF.
		File shared = new File("\\\\srv\\share\\shared.pdf");
		Files.copy(pdf("shared.pdf", 1).toPath(), shared.toPath(), StandardCopyOption.REPLACE_EXISTING);
		bean.EIS_openFilename(shared.getPath());
		complete(bean);
		assertEquals("SNF", EPM_Bean.docOrigin);
		EPM_Bean.component.notesViewer.getAnnotToolbar().getjbNote().doClick();
		bean.EIS_UpdateDocument();
		assertEquals("Document successfully updated in Shared Network Folder", status());
		assertEquals(1, annotations(shared));
	}

	@Test
	public void uploadDialogSendsChangedUrlDocument() throws Exception
	{
		EPM_Bean bean = viewer("Y", "N", "PV");
		File dest = new File(home, "uploaded");
		dest.mkdirs();
		bean.EIS_setURLFormValues(baseUrl + "upload", dest.getPath());
		pdf("web.pdf", 1);
		bean.EIS_openFilename(baseUrl + "web.pdf");
		complete(bean);
		EPM_Bean.component.notesViewer.getAnnotToolbar().getjbNote().doClick();
		// Run on its own thread because EIS_UpdateDocument does not return while the upload dialog
		// is open; closing the dialog ends it.
		Thread update = new Thread(bean::EIS_UpdateDocument);
		update.start();
		waitFor(() -> dialog() != null);
		UploadDialog dialog = dialog();
		assertEquals(baseUrl + "upload", dialog.urlField.getText());
		// The folder field shows the normalised folder, with its trailing slash.
		assertEquals(dest.getPath() + "/", dialog.folderField.getText());

		click(dialog, "Upload");
		waitFor(() -> dialog.statusLabel.getText().startsWith("File (web.pdf) has been successfully uploaded"));
		assertEquals(1, annotations(new File(dest, "web.pdf")));

		// Field changes are made on the event thread; a folder that does not exist must be refused
		// in the dialog's status.
		SwingUtilities.invokeAndWait(() -> dialog.folderField.setText(new File(home, "absent").getPath()));
		click(dialog, "Upload");
		waitFor(() -> dialog.statusLabel.getText().startsWith("ERROR: Destination folder"));

		SwingUtilities.invokeAndWait(() -> dialog.urlField.setText(" "));
		click(dialog, "Upload");
		// A blank URL is refused at once, so no wait is needed before the assertion.
		assertEquals(" Upload URL MUST be specified.", dialog.statusLabel.getText());

		click(dialog, "Close");
		update.join(10000);
		assertFalse(update.isAlive());
	}

	private static UploadDialog dialog()
	{
		// Returns the UploadDialog that owns a showing window, or null while none is showing.
		for (Window w : Window.getWindows())
			if (w.isShowing() && w.getOwner() instanceof UploadDialog)
				return (UploadDialog) w.getOwner();
		return null;
	}

	private static void click(UploadDialog dialog, String text) throws Exception
	{
		// Clicks every button in the dialog with the given label, each on the event thread.
		for (JButton b : ViewerTest.buttons(dialog.uploadDialog))
			if (b.getText().equals(text))
				SwingUtilities.invokeAndWait(b::doClick);
	}

	private static int annotations(File file) throws Exception
	{
		try (PDDocument document = PDDocument.load(file))
		{
			// Counts annotations on the first page only.
			return document.getPage(0).getAnnotations().size();
		}
	}
}
