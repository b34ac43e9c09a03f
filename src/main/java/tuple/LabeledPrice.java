package tuple;

/**
 * A price with its label and the size of the gap that follows it on the chart header, e.g. "O",
 * the open price and 5 (dp).
 */
public final class LabeledPrice<L, V, S> {

	public final L label;
	public final V value;
	public final S size;

	public LabeledPrice(L label, V value, S size) {
		this.label = label;
		this.value = value;
		this.size = size;
	}
}
