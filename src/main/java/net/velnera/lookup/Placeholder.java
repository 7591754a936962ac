/*
 * Declares an empty public class in the lookup package, without members.
 */
package net.velnera.lookup;

public class Placeholder
{
}
