/*
 * Stand-in for the Oracle Forms client runtime, which is not served by any registry.
 * The AWT container that Forms places in a bean area; custom events go to the hosting form.
 */
package oracle.forms.ui;

import java.awt.Container;

import oracle.forms.engine.Main;
import oracle.forms.handler.IHandler;

public class VBean extends Container
{
	private IHandler handler;

	public void init(IHandler handler)
	{
		this.handler = handler;
	}

	public IHandler getHandler()
	{
		return handler;
	}

	public void dispatchCustomEvent(CustomEvent event)
	{
		((Main) ((IHandler) event.getSource()).getApplet()).customEvent(event);
	}
}
