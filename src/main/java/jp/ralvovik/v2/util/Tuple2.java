package jp.ralvovik.v2.util;

/**
 * Two values kept together, e.g. a bid bar and an ask bar, or a time and its offset.
 */
public class Tuple2<A, B> {

	public final A first;
	public final B second;

	public Tuple2(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
