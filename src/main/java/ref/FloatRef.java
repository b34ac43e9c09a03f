package ref;

/**
 * A float that a called method can change for its caller (the pen position of ChartHeaderTextView).
 */
public final class FloatRef {

	public float value;
}
