/*
 * Holds process-wide static state: a counter, an init flag and a shared lock object.
 */
package app.gms;

public abstract class ConnectionLock {
  public static int counter;
  public static boolean initialized;
  public static final Object lock = new Object();
}
