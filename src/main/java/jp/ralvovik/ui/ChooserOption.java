/*
 * Pairs an int value and an optional tag with display text, and acts as a CharSequence by
 * delegating length, charAt, subSequence and toString to that text. The text must be non-null, or
 * every CharSequence call throws.
 */
package jp.ralvovik.ui;

public final class ChooserOption implements CharSequence {

	public final String text;

	public final Object tag;
	public final int value;

	public ChooserOption(int value, Object tag, String text) {
		super();
		this.value = value;
		this.tag = tag;
		this.text = text;
	}

	public ChooserOption(int value, String text) {
		this(value, null, text);
	}

	@Override
	public int length() {
		return text.length();
	}

	@Override
	public char charAt(int index) {
		return text.charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return text.subSequence(start, end);
	}

	@Override
	public String toString() {
		return text.toString();
	}
}
