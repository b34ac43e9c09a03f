/*
 * Advances an AshiIterator by one bar and returns that bar typed as Object.
 */
package jp.ralvovik.v2.ui.newchart;

public abstract class AshiIteratorHelper {
    public static Object nextAshi(ChartUtil.AshiIterator it) {
        return it.next();
    }
}
