/*
 * Lets the other beans raise custom events in the hosting form through static fields. The
 * constructor publishes the newest instance in CEMB, and init stores the form's handler.
 * SendMessage then uses that handler to dispatch an event of the given ID.
 */
package RALRAREX;

import oracle.forms.handler.IHandler;
import oracle.forms.properties.ID;
import oracle.forms.ui.CustomEvent;
import oracle.forms.ui.VBean;

public class EPM_CustomEventMsgBean extends VBean
{

	public EPM_CustomEventMsgBean() 
	{
		RuntimeLog.writeLine(indent + "Instantiated EPM_CustomEventMsgBean object...");
		CEMB = this;
	}

	public static final ID PROCESSCOMPLETE = ID.registerProperty("PROCESS_COMPLETE");
	public static final ID BEANREADY = ID.registerProperty("BEAN_READY");
	public static IHandler m_handler;
	public static EPM_CustomEventMsgBean CEMB;
	private static String indent = "     ";
	
	public void init(IHandler ihandler) 
	{
		RuntimeLog.writeLine(indent + "init EPM_CustomEventMsgBean...");
		m_handler = ihandler;
		super.init(ihandler);
	}

	public void SendMessage(IHandler ihandler, ID msgType, String msgValue) 
	{
		try 
		{
			RuntimeLog.writeLine(indent + "SendMessage ID: " + msgType + ", sMessage: " + msgValue);
			// The event carries only the ID and the handler stored by init; msgValue appears only
			// in the log.
			dispatchCustomEvent(new CustomEvent(m_handler, msgType));
		} 
		catch (Exception e) 
		{
			if (e.getMessage() == null) return;
			RuntimeLog.writeLine(indent + "SendMessage, EXCEPTION: " + e.getMessage());
			e.printStackTrace();
		}
	}

}
