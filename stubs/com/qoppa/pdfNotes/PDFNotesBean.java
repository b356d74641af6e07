/*
 * Stand-in for the commercial PDF annotation component, which no registry serves. On top of the
 * viewer stand-in it opens images as pages, adds notes to a page and saves, through Apache PDFBox.
 */
package com.qoppa.pdfNotes;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JButton;
import javax.swing.JToolBar;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;

import com.qoppa.pdfViewer.PDFViewerBean;

public class PDFNotesBean extends PDFViewerBean
{
	private static String key;
	private boolean modified;
	private final EditToolbar editToolbar = new EditToolbar();
	private final AnnotToolbar annotToolbar = new AnnotToolbar();

	public PDFNotesBean()
	{
		toolbars.add(editToolbar);
		toolbars.add(annotToolbar);
		annotToolbar.setVisible(false);
		// Only the Note button gets a listener in this stub, so Pencil, Cloud, Typewriter and
		// Signature Field do nothing when pressed, unlike the real annotation toolbar, whose
		// buttons create those annotations.
		annotToolbar.jbNote.addActionListener(e -> addNote());
	}

	public static void setKey(String aKey)
	{
		// The key is only stored here and never read, so it unlocks or checks nothing, unlike the
		// real component, where setting a valid key is what takes it out of evaluation mode.
		key = aKey;
	}

	/** A PDF by a .pdf or unknown extension, an image by its extension. */
	public void loadDocument(String path) throws IOException
	{
		try (InputStream in = new FileInputStream(path))
		{
			setDocument(read(in, extensionOf(path)), path);
		}
	}

	public void loadDocument(InputStream in, String extension) throws IOException
	{
		setDocument(read(in, extension.toLowerCase()), null);
	}

	@Override
	protected void setDocument(PDDocument loaded, String path) throws IOException
	{
		modified = false;
		super.setDocument(loaded, path);
	}

	private static PDDocument read(InputStream in, String extension) throws IOException
	{
		if (!extension.matches("png|jpe?g|gif|bmp|tiff?"))
			return readPDF(in);
		ImageInputStream input = ImageIO.createImageInputStream(in);
		Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
		if (!readers.hasNext())
			throw new IOException("Unsupported image format: " + extension);
		ImageReader reader = readers.next();
		reader.setInput(input);
		PDDocument images = new PDDocument();
		for (int i = 0; i < reader.getNumImages(true); i++)
		{
			BufferedImage image = reader.read(i);
			PDPage page = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
			images.addPage(page);
			PDImageXObject xObject = LosslessFactory.createFromImage(images, image);
			try (PDPageContentStream content = new PDPageContentStream(images, page))
			{
				content.drawImage(xObject, 0, 0);
			}
		}
		reader.dispose();
		return images;
	}

	/** Adds a text note near the top left of the page in view. */
	private void addNote()
	{
		PDDocument current = document;
		if (current == null)
			return;
		try
		{
			PDPage page = current.getPage(getPageInView());
			PDRectangle box = page.getMediaBox();
			PDAnnotationText note = new PDAnnotationText();
			note.setContents("Note");
			note.setRectangle(new PDRectangle(box.getLowerLeftX() + 20, box.getUpperRightY() - 44, 24, 24));
			note.constructAppearances(current);
			page.getAnnotations().add(note);
			modified = true;
			refresh();
		}
		catch (IOException e)
		{
			System.err.println("Add note failed: " + e.getMessage());
		}
	}

	public boolean isModified()
	{
		return modified;
	}

	/** Writes the document back to the file it was loaded from; true when it did. */
	public boolean save()
	{
		if (document == null || documentPath == null)
			return false;
		try
		{
			saveDocument(documentPath);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public void saveDocument(String path) throws IOException
	{
		document.save(new File(path));
		modified = false;
	}

	public EditToolbar getEditToolbar()
	{
		return editToolbar;
	}

	public AnnotToolbar getAnnotToolbar()
	{
		return annotToolbar;
	}

	public static class EditToolbar extends JToolBar
	{
		private final JButton jbSave = new JButton("Save");

		EditToolbar()
		{
			setFloatable(false);
			add(jbSave);
		}

		public JButton getjbSave()
		{
			return jbSave;
		}
	}

	public static class AnnotToolbar extends JToolBar
	{
		private final JButton jbNote = new JButton("Note");
		private final JButton jbPencil = new JButton("Pencil");
		private final JButton jbCloud = new JButton("Cloud");
		private final JButton jbTypeWriter = new JButton("Typewriter");
		private final JButton jbCreateSignField = new JButton("Signature Field");

		AnnotToolbar()
		{
			setFloatable(false);
			add(jbNote);
			add(jbPencil);
			add(jbCloud);
			add(jbTypeWriter);
			add(jbCreateSignField);
		}

		public JButton getjbNote()
		{
			return jbNote;
		}

		public JButton getjbPencil()
		{
			return jbPencil;
		}

		public JButton getjbCloud()
		{
			return jbCloud;
		}

		public JButton getjbTypeWriter()
		{
			return jbTypeWriter;
		}

		public JButton getjbCreateSignField()
		{
			return jbCreateSignField;
		}
	}
}
