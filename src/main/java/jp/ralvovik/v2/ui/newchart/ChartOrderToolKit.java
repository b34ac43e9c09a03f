package jp.ralvovik.v2.ui.newchart;

/**
 * How a chart screen tells the user about an order sent from the chart: a message dialog (which
 * offers the order history) or a short toast placed by the given margin.
 */
public interface ChartOrderToolKit {
    void showMessage(String msg);

    void showToast(String msg, int margin);
}
