/*
 * Stand-in for the Oracle Forms client runtime, which is not served by any registry.
 * An event a bean raises for the form's WHEN-CUSTOM-ITEM-EVENT trigger.
 */
package oracle.forms.ui;

import java.util.EventObject;

import oracle.forms.handler.IHandler;
import oracle.forms.properties.ID;

public class CustomEvent extends EventObject
{
	private final ID name;

	public CustomEvent(IHandler handler, ID name)
	{
		super(handler);
		this.name = name;
	}

	public ID getCustomEventName()
	{
		return name;
	}
}
