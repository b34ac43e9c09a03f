/*
 * Turns any object into a string, with no type parameter.
 */
package app.logging;

public interface Formatter {
	String format(Object obj);
}
