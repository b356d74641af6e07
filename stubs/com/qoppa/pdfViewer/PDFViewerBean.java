/*
 * Stand-in for the commercial PDF viewer component, which no registry serves. It holds the
 * members the beans call and hands the PDF work on to Apache PDFBox: it loads, renders, lays out
 * and prints documents.
 */
package com.qoppa.pdfViewer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.printing.PDFPageable;
import org.apache.pdfbox.rendering.PDFRenderer;

import com.qoppa.pdf.IWatermark;

public class PDFViewerBean extends JPanel
{
	protected volatile PDDocument document;
	/** The file the document was loaded from; null for a URL or a stream. */
	protected String documentPath;
	private int pageMode = 0;
	private IWatermark watermark;
	private final ViewSettings initialViewSettings = new ViewSettings();
	private final Toolbar toolbar = new Toolbar();
	private final JPanel pagesPanel = new JPanel();
	private final JScrollPane scrollPane = new JScrollPane(pagesPanel);
	protected final JPanel toolbars = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

	public PDFViewerBean()
	{
		super(new BorderLayout());
		toolbars.add(toolbar);
		add(toolbars, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		// Only Print is wired here; the Open button has no listener in this stub, unlike the real
		// viewer toolbar, whose Open button lets the user pick a document to load.
		toolbar.jbPrint.addActionListener(e -> print());
	}

	public void loadPDF(String path) throws IOException
	{
		try (InputStream in = new FileInputStream(path))
		{
			setDocument(readPDF(in), path);
		}
	}

	public void loadPDF(URL url) throws IOException
	{
		try (InputStream in = url.openStream())
		{
			setDocument(readPDF(in), null);
		}
	}

	/** Reads a PDF, failing with the texts a caller can tell apart. */
	protected static PDDocument readPDF(InputStream in) throws IOException
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) != -1;)
			buffer.write(chunk, 0, n);
		byte[] bytes = buffer.toByteArray();
		if (bytes.length == 0)
			throw new IOException("Zero length document.");
		String head = new String(bytes, 0, Math.min(bytes.length, 1024), StandardCharsets.ISO_8859_1);
		if (!head.contains("%PDF-"))
			throw new IOException("Unable to find PDF trailer");
		try
		{
			return PDDocument.load(bytes);
		}
		catch (IOException e)
		{
			throw new IOException("Invalid PDF document: " + e.getMessage(), e);
		}
	}

	protected void setDocument(PDDocument loaded, String path) throws IOException
	{
		PDDocument previous = document;
		document = loaded;
		documentPath = path;
		if (previous != null)
			previous.close();
		refresh();
	}

	public int getPageCount()
	{
		PDDocument current = document;
		return current == null ? 0 : current.getNumberOfPages();
	}

	public void clearDocument()
	{
		try
		{
			setDocument(null, null);
		}
		catch (IOException e)
		{
			// the closed document is gone either way
		}
	}

	/** 0 continuous, 1 single page, 2 facing, 3 facing continuous. */
	public void setPageMode(int mode)
	{
		pageMode = mode;
		refresh();
	}

	public int getPageMode()
	{
		return pageMode;
	}

	public JScrollPane getScrollPane()
	{
		return scrollPane;
	}

	public ViewSettings getInitialViewSettings()
	{
		return initialViewSettings;
	}

	public void setWatermark(IWatermark watermark)
	{
		this.watermark = watermark;
		refresh();
	}

	public Toolbar getToolbar()
	{
		return toolbar;
	}

	/** The index of the first page shown in the view, or 0. */
	protected int getPageInView()
	{
		Rectangle view = scrollPane.getViewport().getViewRect();
		for (int i = 0; i < pagesPanel.getComponentCount(); i++)
			if (pagesPanel.getComponent(i).getBounds().intersects(view))
				return (Integer) ((JLabel) pagesPanel.getComponent(i)).getClientProperty("page");
		return 0;
	}

	/** Renders the document again and lays its pages out in the page mode. */
	protected void refresh()
	{
		SwingUtilities.invokeLater(this::layoutPages);
	}

	private void layoutPages()
	{
		pagesPanel.removeAll();
		PDDocument current = document;
		if (current != null)
		{
			int count = current.getNumberOfPages();
			boolean facing = pageMode == 2 || pageMode == 3;
			int first = pageMode == 1 ? getPageInView() : pageMode == 2 ? getPageInView() / 2 * 2 : 0;
			int last = pageMode == 1 ? first : pageMode == 2 ? Math.min(first + 1, count - 1) : count - 1;
			pagesPanel.setLayout(new GridLayout(0, facing ? 2 : 1, 8, 8));
			PDFRenderer renderer = new PDFRenderer(current);
			for (int i = first; i <= last; i++)
			{
				JLabel label = new JLabel(new ImageIcon(render(renderer, current.getPage(i), i, facing)));
				label.putClientProperty("page", i);
				pagesPanel.add(label);
			}
		}
		pagesPanel.revalidate();
		pagesPanel.repaint();
	}

	private BufferedImage render(PDFRenderer renderer, PDPage page, int index, boolean facing)
	{
		float scale = 1f;
		Rectangle view = scrollPane.getViewport().getBounds();
		if ("Fit".equalsIgnoreCase(initialViewSettings.magnification) && view.width > 0 && view.height > 0)
			scale = Math.min((view.width - 20f) / (facing ? 2 : 1) / page.getMediaBox().getWidth(),
					(view.height - 10f) / page.getMediaBox().getHeight());
		try
		{
			BufferedImage image = renderer.renderImage(index, Math.max(scale, 0.1f));
			if (watermark != null)
				watermark.drawWatermark((Graphics2D) image.getGraphics(), 0, 0, image.getWidth(), image.getHeight());
			return image;
		}
		catch (IOException e)
		{
			return new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		}
	}

	private void print()
	{
		PDDocument current = document;
		if (current == null)
			return;
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPageable(new PDFPageable(current));
		try
		{
			if (job.printDialog())
				job.print();
		}
		catch (Exception e)
		{
			System.err.println("Print failed: " + e.getMessage());
		}
	}

	protected static String extensionOf(String name)
	{
		String fileName = new File(name).getName();
		return fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
	}

	public static class ViewSettings
	{
		private String magnification = "";

		public void setMagnification(String magnification)
		{
			this.magnification = magnification;
		}
	}

	public static class Toolbar extends JToolBar
	{
		private final JButton jbOpen = new JButton("Open");
		private final JButton jbPrint = new JButton("Print");

		Toolbar()
		{
			setFloatable(false);
			add(jbOpen);
			add(jbPrint);
		}

		public JButton getjbOpen()
		{
			return jbOpen;
		}

		public JButton getjbPrint()
		{
			return jbPrint;
		}
	}
}
