package app.trading;

/**
 * The account's valuation summary (margins, profit/loss, orderable amount) as the client keeps it
 * and posts it to the screens; they read it as the KaikeiResult that carries the values.
 */
public interface KaikeiSummary {
}
