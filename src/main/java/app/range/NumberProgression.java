package app.range;

/** Whole numbers from first to last, both included (empty when last is below first). */
public class NumberProgression {
    public final int first;
    public final int last;

    public NumberProgression(int first, int last) {
        this.first = first;
        this.last = last;
    }
}
