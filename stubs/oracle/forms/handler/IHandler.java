/*
 * Stand-in for the Oracle Forms client runtime, which is not served by any registry.
 * The handler through which a bean reaches the Forms applet that hosts it.
 */
package oracle.forms.handler;

import java.applet.Applet;

public interface IHandler
{
	Applet getApplet();
}
