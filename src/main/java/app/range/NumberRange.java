package app.range;

/** A closed range of whole numbers, such as 100..199. */
public final class NumberRange extends NumberProgression {
    public NumberRange(int first, int last) {
        super(first, last);
    }
}
