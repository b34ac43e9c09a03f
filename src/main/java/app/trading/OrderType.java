/*
 * Order kinds, each pairing a numeric code from 0 to 4 with a display label.
 */
package app.trading;

public enum OrderType {
	NORMAL(0, "通常注文"),
	TIMED(1, "時間指定"),
	OCO(2, "OCO"),
	IFDONE(3, "IF-DONE"),
	IFOCO(4, "IF-OCO");

	public final int code;
	public final String label;

	private OrderType(int code, String label) {
		this.code = code;
		this.label = label;
	}
}
