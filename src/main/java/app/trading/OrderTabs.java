/*
 * Read-only view whose eight getters each return an Amount per tab.
 */
package app.trading;

public interface OrderTabs {
	Amount getPositions();

	Amount getOrders();

	Amount getHistory();

	Amount getAlerts();

	Amount getAccounts();

	Amount getMarkets();

	Amount getQuotes();

	Amount getSettings();
}
