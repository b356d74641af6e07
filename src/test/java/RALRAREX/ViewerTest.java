/*
 * Drives EPM_Bean through its EIS_ calls and toolbar buttons. It checks how the licence flags
 * passed to viewer(...) decide which viewer is built, which toolbars and buttons show and which
 * documents open. The viewer lives in the static EPM_Bean.component and the licence lives in
 * static fields, so each test builds its own viewer first. Every open is followed by
 * complete(bean), because loading can still be running when EIS_openFilename returns. Results are
 * read back through EIS_getIntInfo, the status bar, the last dialog and the form's event list, and
 * button and chooser find Swing parts by walking the component tree.
 */
package RALRAREX;

import static RALRAREX.Forms.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

public class ViewerTest
{
	@BeforeClass
	public static void startForm() throws Exception
	{
		start();
	}

	@Test
	public void constructorRefusesWithoutLicenceAndSetsTheNonPdfFlag() throws Exception
	{
		LicenseValidator.licenseValid = false;
		// The flag is cleared first, so the null check proves the refused constructor left it
		// unset.
		EPM_Bean.nonPDFFileReaderFlag = null;
		new EPM_Bean();
		assertTrue(lastDialog().startsWith("Software License has NOT been validated correctly"));
		assertNull(EPM_Bean.nonPDFFileReaderFlag);

		// With an empty second flag the test expects the non-PDF flag to come out as "N".
		viewer("Y", "", "PV");
		assertEquals("N", EPM_Bean.nonPDFFileReaderFlag);
	}

	@Test
	public void displayBuildsViewerToolbarAndTrialExtras() throws Exception
	{
		// With both flags "N" and product type PV, only the plain PDF viewer is built and there is
		// no trial footer.
		viewer("N", "N", "PV");
		assertNotNull(EPM_Bean.component.pdfViewer);
		assertNull(EPM_Bean.component.notesViewer);
		assertNull(field(EPM_Bean.component, "footerPanel"));

		// Product type TV adds the trial extras: a static watermark, a footer naming the trial
		// version, and an annotation toolbar that starts hidden.
		viewer("Y", "N", "TV");
		EisViewerPanel panel = EPM_Bean.component;
		assertNull(panel.pdfViewer);
		assertNotNull(panel.notesViewer);
		String[] tips = {"Close Document", "Reload Last Opened Document", "Single Page View", "Single Page Continuous View",
				"Two Pages View", "Two Pages Continuous View"};
		for (String tip : tips)
			assertNotNull(tip, button(tip));
		assertNotNull(field(EisViewerPanel.class, "watermark"));
		JLabel footer = find((java.awt.Container) field(panel, "footerPanel"), JLabel.class);
		assertEquals("Ezy PDF Manager Trial Version, " + LicenseManager.getVersion(), footer.getText().trim());
		assertFalse(panel.notesViewer.getAnnotToolbar().isVisible());

		// The page is 300 by 200 and black, and the watermark is asked for the box from (200,100)
		// of size 100 by 100, so only pixels with x at least 200 and y at least 100 may change.
		BufferedImage page = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		((WatermarkDrawer) field(EisViewerPanel.class, "watermark")).drawWatermark(g, 200, 100, 100, 100);
		// The red pixel drawn afterwards proves the Graphics still paints at the origin after the
		// watermark call; the loop then skips (0,0) through x + y != 0.
		g.setColor(Color.RED);
		g.fillRect(0, 0, 1, 1);
		assertEquals(Color.RED.getRGB(), page.getRGB(0, 0));
		int marked = 0;
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 300; x++)
				if ((page.getRGB(x, y) & 0xffffff) != 0 && x + y != 0)
				{
					assertTrue(x + "," + y, x >= 200 && y >= 100);
					marked++;
				}
		// At least one marked pixel shows that the watermark drew something inside its box.
		assertTrue(marked > 0);

		// Clearing both static components makes EIS_displayPDFMgr build a fresh panel under the
		// licence fields left by the TV viewer above.
		EPM_Bean.component = null;
		EPM_Bean.dbComponent = null;
		EPM_Bean bean = new EPM_Bean();
		bean.EIS_displayPDFMgr();
		// The connection points at port 1 on loopback; the test only needs the call to return
		// normally before it checks the print button.
		bean.EIS_Set_JDBC_Conn("127.0.0.1", "1", "EPM", "epm", "secret");
		bean.EIS_showPrintBtn("N");
		assertFalse(EPM_Bean.component.notesViewer.getToolbar().getjbPrint().isVisible());
	}

	@Test
	public void annotationControlsFollowLicenceAndDocumentType() throws Exception
	{
		EPM_Bean bean = viewer("Y", "Y", "PV");
		bean.EIS_showAnnotCtrls("Y");
		assertTrue(EPM_Bean.component.notesViewer.getAnnotToolbar().isVisible());
		// The upper-case .PDF name must still count as a PDF, so the annotation toolbar stays
		// visible after the load.
		bean.EIS_openFilename(pdf("SCAN0001.PDF", 1).getPath());
		complete(bean);
		assertTrue(EPM_Bean.component.notesViewer.getAnnotToolbar().isVisible());
		bean.EIS_showAnnotCtrls("Y");
		assertTrue(EPM_Bean.component.notesViewer.getAnnotToolbar().isVisible());
		bean.EIS_showAnnotCtrls("N");
		assertFalse(EPM_Bean.component.notesViewer.getAnnotToolbar().isVisible());

		// Once an image is open, asking for annotation controls leaves them hidden and puts the
		// explanation in the status bar.
		bean.EIS_openFilename(image("picture.png", "png").getPath());
		complete(bean);
		bean.EIS_showAnnotCtrls("Y");
		assertFalse(EPM_Bean.component.notesViewer.getAnnotToolbar().isVisible());
		assertEquals("Annotation Controls are ONLY available when a PDF document is opened.", status());

		// With the first flag "N", the annotation module is unlicensed, so the request is answered
		// only by the status text.
		bean = viewer("N", "Y", "PV");
		assertFalse(EPM_Bean.component.notesViewer.getAnnotToolbar().isShowing());
		bean.EIS_showAnnotCtrls("Y");
		assertEquals("Annotation Controls is NOT available as this module is NOT licensed.", status());
		assertFalse(EPM_Bean.component.notesViewer.getAnnotToolbar().isShowing());
	}

	@Test
	public void printButtonShowsAndHidesForEachViewer() throws Exception
	{
		// These three flag pairs cover both kinds of viewer; ("N","N") builds only pdfViewer, so
		// the print button is taken from notesViewer when it exists and from pdfViewer otherwise.
		String[][] licences = {{"Y", "N"}, {"N", "N"}, {"N", "Y"}};
		for (String[] licence : licences)
		{
			EPM_Bean bean = viewer(licence[0], licence[1], "PV");
			EisViewerPanel panel = EPM_Bean.component;
			JButton print = (panel.notesViewer != null ? panel.notesViewer : panel.pdfViewer).getToolbar().getjbPrint();
			bean.EIS_showPrintBtn("N");
			assertFalse(print.isVisible());
			bean.EIS_showPrintBtn("Y");
			assertTrue(print.isVisible());
		}
	}

	@Test
	public void openFilenameOpensLocalUrlAndImageDocuments() throws Exception
	{
		EPM_Bean bean = viewer("Y", "Y", "PV");
		bean.EIS_openFilename(pdf("three.pdf", 3).getPath());
		complete(bean);
		assertEquals(3, bean.EIS_getIntInfo("totalPages"));
		// A local path is recorded as origin "LF" and a URL under baseUrl as "URL".
		assertEquals("LF", EPM_Bean.docOrigin);

		pdf("two.pdf", 2);
		bean.EIS_openFilename(baseUrl + "two.pdf");
		complete(bean);
		assertEquals(2, bean.EIS_getIntInfo("totalPages"));
		assertEquals("URL", EPM_Bean.docOrigin);

		// A bitmap opens as a one-page document, and the test expects a PNG named after it to
		// appear in docs.
		File bmp = image("scan.bmp", "bmp");
		bean.EIS_openFilename(bmp.getPath());
		complete(bean);
		assertEquals(1, bean.EIS_getIntInfo("totalPages"));
		assertTrue(new File(docs, "scan.png").isFile());
	}

	@Test
	public void openFilenameUnderViewerOnlyLicenceOpensUrl() throws Exception
	{
		EPM_Bean bean = viewer("N", "N", "PV");
		pdf("viewonly.pdf", 2);
		bean.EIS_openFilename(baseUrl + "viewonly.pdf");
		complete(bean);
		assertEquals(2, bean.EIS_getIntInfo("totalPages"));
		// Opening by URL under the viewer-only licence must leave the status bar empty.
		assertEquals("", status());
	}

	@Test
	public void nonPdfRefusedWithoutReaderByExtensionRule() throws Exception
	{
		EPM_Bean bean = viewer("Y", "N", "PV");
		// The name has an inner dot and an upper-case extension; it still opens as a PDF, so the
		// rule reads the last extension without regard to case.
		File upper = pdf("mixed.case.PDF", 1);
		// A .png file and a file with no extension are both refused with the same dialog under
		// this licence.
		for (String name : new String[] {image("photo.png", "png").getPath(), new File(docs, "report").getPath()})
		{
			bean.EIS_openFilename(name);
			assertEquals("Non-PDF File cannot be read as it is NOT Licensed", lastDialog());
		}
		bean.EIS_openFilename(upper.getPath());
		complete(bean);
		assertEquals(1, bean.EIS_getIntInfo("totalPages"));
	}

	@Test
	public void openErrorsShowInStatusBar() throws Exception
	{
		EPM_Bean bean = viewer("Y", "Y", "PV");
		File empty = new File(docs, "empty.pdf");
		empty.createNewFile();
		File text = new File(docs, "text.pdf");
		java.nio.file.Files.write(text.toPath(), "plain text".getBytes());
		// A zero-byte file gives the no-such-document text rather than the not-a-PDF text; a text
		// file named .pdf gives not-a-PDF; an empty name asks for a filename, and each case leaves
		// 0 pages.
		String[][] cases = {{empty.getPath(), "No such PDF Document."}, {text.getPath(), "Document is NOT a PDF Document."}, {"", "Filename MUST be provided to retrieve the Document."}};
		for (String[] c : cases)
		{
			bean.EIS_openFilename(c[0]);
			complete(bean);
			assertEquals(c[1], status());
			assertEquals(0, bean.EIS_getIntInfo("totalPages"));
		}
	}

	@Test
	public void selectFileAnswersChosenPathOrEmpty() throws Exception
	{
		EPM_Bean bean = viewer("Y", "N", "PV");
		File chosen = pdf("chosen.pdf", 1);
		for (boolean approve : new boolean[] {true, false})
		{
			// EIS_selectFile blocks this thread while the chooser is open, so a second thread
			// waits for it to show and then approves or cancels it on the event thread.
			new Thread(() -> {
				waitFor(() -> chooser() != null);
				javax.swing.SwingUtilities.invokeLater(() -> {
					javax.swing.JFileChooser c = chooser();
					c.setSelectedFile(chosen);
					if (approve)
						c.approveSelection();
					else
						c.cancelSelection();
				});
			}).start();
			// Approving returns the chosen file's path, and cancelling returns an empty string.
			assertEquals(approve ? chosen.getPath() : "", bean.EIS_selectFile());
		}
	}

	@Test
	public void processCompletedAnswersNThenYWithEvent() throws Exception
	{
		EPM_Bean bean = viewer("Y", "N", "PV");
		// The event list is cleared so the later equality check sees only this open's events.
		form.events.clear();
		bean.EIS_openFilename(pdf("big.pdf", 40).getPath());
		// Right after the call the bean must still report "N"; after completion exactly one
		// PROCESS_COMPLETE event is expected.
		assertEquals("N", bean.EIS_isProcessCompleted());
		complete(bean);
		assertEquals(java.util.Arrays.asList("PROCESS_COMPLETE"), form.events);
		assertEquals(40, bean.EIS_getIntInfo("totalPages"));
	}

	@Test
	public void intInfoIsMinusOneOnError() throws Exception
	{
		EPM_Bean bean = viewer("Y", "N", "PV");
		// With no component, page info must come back as -1 rather than as an exception.
		EPM_Bean.component = null;
		assertEquals(-1, bean.EIS_getIntInfo("totalPages"));
	}

	@Test
	public void openDocOptionsAreStored() throws Exception
	{
		EPM_Bean bean = viewer("Y", "N", "PV");
		bean.EIS_setOpenDocOptions("URL,LCM");
		assertEquals("URL,LCM", EPM_Bean.component.allowedOrigins);
	}

	@Test
	public void toolbarButtonsCloseReloadAndChangeViews() throws Exception
	{
		EPM_Bean bean = viewer("Y", "N", "PV");
		button("Close Document").doClick();
		// Closing with nothing open only shows a dialog.
		assertEquals("No Document has been opened yet.", lastDialog());

		bean.EIS_openFilename(pdf("four.pdf", 4).getPath());
		complete(bean);
		String[] views = {"Single Page View", "Two Pages View", "Two Pages Continuous View", "Single Page Continuous View"};
		// The expected modes pair with the views above: single page 1, two pages 2, two pages
		// continuous 3, single page continuous 0.
		int[] modes = {1, 2, 3, 0};
		for (int i = 0; i < views.length; i++)
		{
			button(views[i]).doClick();
			assertEquals(modes[i], EPM_Bean.component.notesViewer.getPageMode());
		}
		// Close empties the viewer to 0 pages, and reload opens the last file again with its 4
		// pages.
		button("Close Document").doClick();
		assertEquals(0, bean.EIS_getIntInfo("totalPages"));
		button("Reload Last Opened Document").doClick();
		assertEquals(4, bean.EIS_getIntInfo("totalPages"));

		// With the file gone, reload must leave 0 pages and put a status text that names the file.
		new File(docs, "four.pdf").delete();
		button("Reload Last Opened Document").doClick();
		assertTrue(status().contains("four.pdf"));
		assertEquals(0, bean.EIS_getIntInfo("totalPages"));
	}

	/**
	 * Returns the first button under EPM_Bean.component whose tooltip equals the text, or null;
	 * the tests use null to mean the button is missing.
	 */
	static JButton button(String toolTip)
	{
		for (JButton b : buttons(EPM_Bean.component))
			if (toolTip.equals(b.getToolTipText()))
				return b;
		return null;
	}

	static java.util.List<JButton> buttons(java.awt.Container root)
	{
		java.util.List<JButton> found = new java.util.ArrayList<>();
		collect(root, found);
		return found;
	}

	/**
	 * Searches depth-first in child order; a JButton is itself a Container, so its own children
	 * are searched as well.
	 */
	private static void collect(java.awt.Container root, java.util.List<JButton> found)
	{
		for (java.awt.Component c : root.getComponents())
		{
			if (c instanceof JButton)
				found.add((JButton) c);
			if (c instanceof java.awt.Container)
				collect((java.awt.Container) c, found);
		}
	}

	/**
	 * Only the first showing JDialog is searched, and null means no chooser is open yet, which
	 * waitFor polls for.
	 */
	private static javax.swing.JFileChooser chooser()
	{
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w.isShowing() && w instanceof javax.swing.JDialog)
				return find((java.awt.Container) w, javax.swing.JFileChooser.class);
		return null;
	}
}
