package text;

/**
 * A range of a text to be walked (e.g. ItemData, split by DelimitedRangeIterator).
 */
public interface TextSegment {
}
