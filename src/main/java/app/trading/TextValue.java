/*
 * Immutable holder for one string, set once through either constructor.
 */
package app.trading;

public final class TextValue {
	public final String value;

	public TextValue(String value) {
		this.value = value;
	}

	public TextValue(String value, int kind) {
		this.value = value;
	}
}
