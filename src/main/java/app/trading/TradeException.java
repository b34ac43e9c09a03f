/*
 * Checked exception that adds no message or fields of its own.
 */
package app.trading;

public final class TradeException extends Exception {
}
