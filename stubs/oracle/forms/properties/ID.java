/*
 * Stand-in for the Oracle Forms client runtime, which is not served by any registry.
 * A named property or event that a bean registers with the form.
 */
package oracle.forms.properties;

public final class ID
{
	private final String name;

	private ID(String name)
	{
		this.name = name;
	}

	public static ID registerProperty(String name)
	{
		return new ID(name);
	}

	@Override
	public String toString()
	{
		return name;
	}
}
