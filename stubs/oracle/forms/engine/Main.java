/*
 * Stand-in for the Oracle Forms client runtime, which is not served by any registry.
 * The Forms applet, its handler, and in main() the part of a form that hosts the beans.
 */
package oracle.forms.engine;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;

import RALRAREX.EPM_Bean;
import RALRAREX.EPM_CustomEventMsgBean;
import RALRAREX.LicenseBean;
import oracle.forms.handler.IHandler;
import oracle.forms.ui.CustomEvent;

public class Main extends Applet implements IHandler
{
	private final URL codeBase;
	private final URL documentBase;
	/** Names of the custom events the beans have sent to the form, oldest first. */
	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public Main(URL codeBase, URL documentBase)
	{
		this.codeBase = codeBase;
		this.documentBase = documentBase;
	}

	public Applet getApplet()
	{
		return this;
	}

	@Override
	public URL getCodeBase()
	{
		return codeBase;
	}

	@Override
	public URL getDocumentBase()
	{
		return documentBase;
	}

	@Override
	public String getParameter(String name)
	{
		return name.equals("CODEBASE") ? codeBase.getPath() : null;
	}

	@Override
	public String getAppletInfo()
	{
		return "Oracle Forms stand-in runtime\nCopyright (c) the project's developers";
	}

	public void customEvent(CustomEvent event)
	{
		events.add(event.getCustomEventName().toString());
	}

	/**
	 * The form's part: args are licensee, licence key, product key, resources URL and the document to open.
	 */
	public static void main(String[] args) throws Exception
	{
		URL resources = new URL(args[3]);
		Main form = new Main(new URL(resources, "/forms/java/"), new URL(resources, "/forms/frmservlet"));
		JFrame frame = new JFrame("Oracle Forms stand-in");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(1000, 750);
		frame.setVisible(true);

		LicenseBean licenseBean = new LicenseBean();
		licenseBean.init(form);
		new EPM_CustomEventMsgBean().init(form);
		String result = licenseBean.ValidateLicense(args[0], args[1], args[2], args[3]);
		if (!form.events.contains("BEAN_READY"))
		{
			System.out.println("ValidateLicense: " + result);
			System.exit(1);
		}

		EPM_Bean viewer = new EPM_Bean();
		frame.getContentPane().add(viewer, BorderLayout.CENTER);
		viewer.EIS_displayPDFMgr();
		while (!EPM_Bean.EPM_BeanConfigured)
			Thread.sleep(50);
		frame.validate();
		viewer.EIS_openFilename(args[args.length - 1]);
	}
}
