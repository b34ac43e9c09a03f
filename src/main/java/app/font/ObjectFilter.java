/*
 * Contract for scoring an object and testing whether it matches.
 */
package app.font;

public interface ObjectFilter {
    int score(Object obj);

    boolean matches(Object obj);
}
