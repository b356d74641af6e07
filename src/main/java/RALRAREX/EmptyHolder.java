/*
 * An empty public final class with no fields or methods.
 */
package RALRAREX;

public final class EmptyHolder
{
}
