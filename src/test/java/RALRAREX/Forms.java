/*
 * Plays the form's side for the tests. It starts the app server and the Forms Main applet with the
 * two beans, builds viewer beans in a visible frame, and runs a daemon thread that closes every
 * option dialog and records its message. Tests read results back through lastDialog, status and
 * field, and wait for the bean's worker threads by polling in waitFor. All state is static and
 * shared by every test in the JVM.
 */
package RALRAREX;

import static org.junit.Assert.fail;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

import com.sun.net.httpserver.HttpServer;

import appserver.AppServer;
import oracle.forms.engine.Main;

/** Plays the form's part for the tests: the Forms applet, the beans, a user answering dialogs. */
final class Forms
{
	static final File home = new File(System.getProperty("user.home"));
	static final File docs = new File(home, "docs");
	static final List<String> dialogs = new ArrayList<>();
	static HttpServer appServer;
	static String baseUrl;
	static Main form;
	static JFrame frame;

	/** The app server stand-in, the Forms applet, LicenseBean and EPM_CustomEventMsgBean. */
	static void start() throws Exception
	{
		docs.mkdirs();
		new File(EisViewerPanel.tempFilesDir).mkdirs();
		// Port 0 lets the server choose a free port, read back into baseUrl; the server serves
		// files from docs.
		appServer = AppServer.start(0, docs);
		baseUrl = "http://127.0.0.1:" + appServer.getAddress().getPort() + "/";
		form = new Main(new URL(baseUrl + "forms/java/"), new URL(baseUrl + "forms/frmservlet"));
		new LicenseBean().init(form);
		new EPM_CustomEventMsgBean().init(form);
		Thread answerer = new Thread(Forms::answerDialogs);
		// Daemon, so the endless answering loop never keeps the JVM alive after the tests.
		answerer.setDaemon(true);
		answerer.start();
	}

	/** Closes each message dialog as a user would, keeping its text. */
	private static void answerDialogs()
	{
		while (true)
		{
			for (Window window : Window.getWindows())
			{
				// Only a showing JDialog with a JOptionPane somewhere inside it counts as a
				// message dialog.
				JOptionPane pane = window.isShowing() && window instanceof JDialog ? find((Container) window, JOptionPane.class) : null;
				if (pane != null)
				{
					synchronized (dialogs)
					{
						dialogs.add(String.valueOf(pane.getMessage()));
					}
					try
					{
						// Disposing on the event thread and waiting for it hides the dialog, so
						// the next 50 ms pass does not record it again.
						SwingUtilities.invokeAndWait(window::dispose);
					}
					catch (Exception e)
					{
						throw new RuntimeException(e);
					}
				}
			}
			pause(50);
		}
	}

	static String lastDialog()
	{
		waitFor(() -> !dialogs.isEmpty());
		synchronized (dialogs)
		{
			// Takes and removes the newest message, so each dialog is returned at most once; older
			// messages stay in the list.
			return dialogs.remove(dialogs.size() - 1);
		}
	}

	/** A viewer bean as Forms places it after BEAN_READY, under the licence the fields describe. */
	static EPM_Bean viewer(String licenseTag, String nonPdfReader, String productType) throws Exception
	{
		// Marks the licence valid and sets the licence tag, non-PDF reader flag and product type
		// directly, so no licence key is decrypted.
		LicenseValidator.licenseValid = true;
		LicenseManager.licenseTag = licenseTag;
		LicenseManager.customerRef = nonPdfReader;
		LicenseManager.productType = productType;
		// Reset before building, so the wait below sees this bean's configuration and not an
		// earlier bean's.
		EPM_Bean.EPM_BeanConfigured = false;
		EPM_Bean bean = new EPM_Bean();
		if (frame != null)
			frame.dispose();
		frame = new JFrame("form");
		frame.getContentPane().add(bean, BorderLayout.CENTER);
		frame.setSize(900, 700);
		frame.setVisible(true);
		bean.EIS_displayPDFMgr();
		waitFor(() -> EPM_Bean.EPM_BeanConfigured);
		SwingUtilities.invokeAndWait(frame::validate);
		return bean;
	}

	/** Waits for the work handed to a thread, as Forms does. */
	static void complete(EPM_Bean bean)
	{
		waitFor(() -> bean.EIS_isProcessCompleted().equals("Y"));
	}

	static String status()
	{
		// Reads the panel's private status label by reflection; trim drops the leading space the
		// panel adds.
		return ((JLabel) field(EPM_Bean.component, "statusLabel")).getText().trim();
	}

	static Object field(Object owner, String name)
	{
		try
		{
			// A Class argument reads a static field of that class; any other object reads an
			// instance field declared on its own class, not an inherited one.
			Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner instanceof Class ? null : owner);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	static <T> T find(Container root, Class<T> type)
	{
		for (Component child : root.getComponents())
		{
			if (type.isInstance(child))
				return type.cast(child);
			// Depth-first: a nested container is searched before later siblings, and the first
			// match wins.
			T found = child instanceof Container ? find((Container) child, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	static File pdf(String name, int pages) throws Exception
	{
		File file = new File(docs, name);
		try (PDDocument document = new PDDocument())
		{
			for (int i = 0; i < pages; i++)
				document.addPage(new PDPage());
			document.save(file);
		}
		return file;
	}

	static File image(String name, String format) throws Exception
	{
		File file = new File(docs, name);
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), format, file);
		return file;
	}

	static byte[] bytes(File file) throws Exception
	{
		return Files.readAllBytes(file.toPath());
	}

	static void waitFor(BooleanSupplier condition)
	{
		// Polls every 50 ms and fails the test once 20 seconds pass without the condition holding.
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean();)
		{
			if (System.currentTimeMillis() > end)
				fail("timed out");
			pause(50);
		}
	}

	static void pause(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
