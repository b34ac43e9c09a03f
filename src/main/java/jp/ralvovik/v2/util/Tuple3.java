package jp.ralvovik.v2.util;

/**
 * Three values kept together, e.g. a time, its offset and the next time.
 */
public class Tuple3<A, B, C> {

	public final A first;
	public final B second;
	public final C third;

	public Tuple3(A first, B second, C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}
}
