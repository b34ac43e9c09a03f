/*
 * Packs many small one-method callbacks into one class: the kind fixed at construction picks the
 * branch inside each interface method. Each method gives the kind values its own meaning, so one
 * number can mean different things in different methods. Every branch casts its argument, so a
 * caller must pair a kind with the method and argument type that branch expects. create builds
 * components from a ServiceLocator; the other methods format, convert, filter or consume single
 * items.
 */
package app.trading;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import java.io.File;
import java.net.HttpCookie;
import java.util.Set;

import app.logging.Describer;
import app.logging.TypedEventListener;
import app.logging.Filter;
import app.logging.Formatter;
import app.settings.OrderSettings;
import app.factory.ComponentFactory;
import app.di.ServiceLocator;
import jp.ralvovik.ui.ConditionHeaderView;
import jp.ralvovik.v2.menu.ShortcutIconCache;
import jp.ralvovik.v2.ui.common.CurrencyPairPopoverHelper;
import jp.ralvovik.v2.ui.economic_calendar.EconomicCalendarConditionHeaderView;
import jp.ralvovik.v2.ui.login.LoginContentLayout;
import jp.ralvovik.v2.ui.newchart.ChartToolBarHelper;
import jp.ralvovik.v2.ui.newchart.chartViews.ChartRootView;
import jp.ralvovik.v2.ui.newchart.chartViews.ChartView;
import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.v2.ui.newchart.setting.ChartIndividualSetting;
import jp.ralvovik.v2.ui.newchart.setting.ChartScreenSetting;
import jp.ralvovik.v2.ui.newchart.setting.ChartSettingRowView;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;
import jp.ralvovik.v2.ui.newchart.trend_line.TrendLineModel;
import jp.ralvovik.v2.ui.order.quick.QuickOrderLayout;
import json.JsonConverter;
import app.json.JsonListBuilder;
import json.JsonRegistry;
import app.picker.PickerCallback;
import picker.PickerModel;
import platform.AppInfo;

// One class serves many small callbacks; the kind picks which one.
public final class SwitchDispatcher implements Scheduler, TypedEventListener, Filter, Describer, Formatter, Transformer, app.logging.Transformer, ComponentFactory {
    /**
     * A kind that a method does not list falls to that method's default branch rather than being
     * rejected, and the default's cast then decides whether the argument fits.
     */
    public final int kind;

    @Override
    public Object create(ServiceLocator locator) {
        // Kinds 0 and 1 build a new object on each call; any other kind builds a JsonRegistry from
        // the locator's JsonConverter set.
        switch (this.kind) {
            case 0:
                // Context and package name are resolved now, while JsonRegistry is passed as a
                // provider rather than an instance.
                return new PickerModel((Context) locator.get(Context.class), ((AppInfo) locator.get(AppInfo.class)).getPackageName(), locator.getSet(PickerCallback.class), locator.getProvider(JsonRegistry.class));
            case 1:
                // The installation id comes from FirebaseInstallationsRegistrar, which is given
                // the same locator.
                return FirebaseInstallationsRegistrar.createInstallationId(locator);
            default:
                Set converters = locator.getSet(JsonConverter.class);
                // Lazily create the shared instance, checked again under the class lock.
                JsonListBuilder shared = JsonListBuilder.instance;
                if (shared == null) {
                    synchronized (JsonListBuilder.class) {
                        shared = JsonListBuilder.instance;
                        if (shared == null) {
                            shared = new JsonListBuilder(0);
                            JsonListBuilder.instance = shared;
                        }
                    }
                }
                // Registries built here share the JsonListBuilder.instance singleton.
                return new JsonRegistry(converters, shared);
        }
    }

    @Override
    public void schedule(Runnable task) {
        // Intentionally does nothing.
    }

    @Override
    public String format(Object item) {
        switch (this.kind) {
            case 3:
                SymbolInfo value = (SymbolInfo) item;
                int initialState = ConditionHeaderView.INITIAL_STATE;
                // Kind 3 returns symbolText, while kind 29 returns symbolCodeText of the same
                // SymbolInfo type.
                return value.symbolText;
            case 4:
                // Kinds 4 and 5 both return only the last name in the file's path, without its
                // directory.
                return ((File) item).getName();
            case 5:
                return ((File) item).getName();
            case 7:
                String tab = (String) item;
                // Kind 7 returns the string unchanged.
                return tab;
            case 12:
                Priority priority = (Priority) item;
                return EconomicCalendarConditionHeaderView.ConditionForEconomicCalendar.importanceLabel(priority);
            case 14:
                ChartEnums.RMakingType type = (ChartEnums.RMakingType) item;
                return ChartToolBarHelper.makingTypeLabel(type);
            case 23:
                ChartEnums.LineType type2 = (ChartEnums.LineType) item;
                return ChartSettingRowView.lineTypeText(type2);
            case 28:
                OrderData closeOrder3 = (OrderData) item;
                // Labels the order by getOrderId rather than getId.
                return closeOrder3.getOrderId();
            case 29:
                // The symbol code as text, e.g. for the list of streamed symbols.
                return ((SymbolInfo) item).symbolCodeText;
            // Example: Currency.CNY formats as "CNY", not its alternate code "CNH".
            default:
                Currency currency = (Currency) item;
                return currency.code;
        }
    }

    @Override
    public Object transform(Object response) {
        // Kinds 18 and 21 take an Integer, and kind 19 and the default take a TechnicalKind; 18
        // and 19 go through ChartIndividualSetting, and 21 and the default through
        // ChartScreenSetting.
        switch (this.kind) {
            case 18:
                Integer line = (Integer) response;
                return ChartIndividualSetting.fromCode(line);
            case 19:
                TechnicalKind type4 = (TechnicalKind) response;
                return ChartIndividualSetting.toCode(type4);
            case 21:
                Integer setting = (Integer) response;
                return ChartScreenSetting.toTechnicalKind(setting);
            default:
                TechnicalKind kind = (TechnicalKind) response;
                return ChartScreenSetting.toTechnicalCode(kind);
        }
    }

    @Override
    public Object onResolve(Object value) {
        // Every kind takes the single default branch.
        switch (this.kind) {
            default:
                Object value2 = value;
                return LoginContentLayout.returnNullResult(value2);
        }
    }

    @Override
    public void onEvent(Object event) {
        switch (this.kind) {
            // Kind 1 runs the event as a Runnable directly on the calling thread; any other kind
            // expects a Bitmap.
            case 1:
                ((Runnable) event).run();
                return;
            default:
                Bitmap value = (Bitmap) event;
                ShortcutIconCache.recycleLandscapeIcon(value);
                return;
        }
    }

    @Override
    public boolean test(Object input) {
        switch (this.kind) {
            case 2:
                HttpCookie cookie = (HttpCookie) input;
                // String.equals makes the cookie name match exact and case-sensitive.
                return cookie.getName().equals("bcp");
            case 10:
                OrderSettings order = (OrderSettings) input;
                return CurrencyPairPopoverHelper.isSelectableSymbol(order);
            case 15:
                ChartView candle = (ChartView) input;
                return ChartRootView.isChartErrored(candle);
            case 17:
                OrderSettings order2 = (OrderSettings) input;
                // Kinds 17 and 20 both keep settings whose display flag is set.
                return order2.display;
            case 20:
                OrderSettings order3 = (OrderSettings) input;
                return order3.display;
            case 24:
                TrendLineModel.TrendLine trendLine3 = (TrendLineModel.TrendLine) input;
                return TrendLineModel.isStandaloneVerticalOrStraight(trendLine3);
            case 25:
                TrendLineModel.TrendLine trendLine4 = (TrendLineModel.TrendLine) input;
                return TrendLineModel.isStandaloneHorizontal(trendLine4);
            // Any kind not listed here, including kinds that format or transform use, casts the
            // input to OrderSettings.
            default:
                OrderSettings order4 = (OrderSettings) input;
                return QuickOrderLayout.isEnabledEntry(order4);
        }
    }

    /**
     * Sets only kind; the instance holds no other state, so one object per kind can serve repeated
     * calls.
     */
    public SwitchDispatcher(int kind) {
        this.kind = kind;
    }
}
