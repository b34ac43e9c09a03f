/*
 * Abstract bridge between chart code and the app. Subclasses supply the activity, content layout,
 * image store, error display, technical recalculation and screen-count switching, while settings
 * and the trading client are reached through getMainActivity.
 */
package jp.ralvovik.v2.ui.newchart;

import app.logging.ValueStore;
import app.settings.AppSettings;
import app.trading.TradingClient;

import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.newchart.setting.ChartCommonSettings;

public abstract class ChartToolkit {

    public abstract MainActivity getMainActivity();

    public abstract void kickTechnicalCalculation();

    public abstract void showErrorMessage(String message);

    public abstract ValueStore getImageMap();

    public AppSettings getAppSettings() {
        return getMainActivity().getFXManager().getAppSettings();
    }

    public abstract ChartContentLayout getContentLayout();

    public ChartCommonSettings getChartCommonSetting() {
        return getAppSettings().getChartCommonSettings();
    }

    public TradingClient getRaptor() {
        return this.getMainActivity().raptor;
    }

    /**
     * The toolbar's screen-division menu passes 1, 2 or 4 here.
     */
    public abstract void changeChartScreen(int newScreenCount);
}
