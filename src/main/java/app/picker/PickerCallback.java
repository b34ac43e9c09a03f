package app.picker;

import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.callback.BundleRestorer;
import app.loader.LoaderViewModel;
import app.trading.Amount;
import app.trading.ExpireTime;
import app.trading.FixedDecimal;
import app.trading.OrderTabs;
import app.trading.PositionSource;
import app.trading.SimpleDate;

/**
 * Shared callbacks and placeholders, chosen by kind:
 * <ul>
 * <li>4: the factory of LoaderViewModel;</li>
 * <li>12: the event restorer in place before a receiver is set: it drops the event;</li>
 * <li>20, 21, 22: the result of a number picker dialog: the wheels' selected texts joined, read
 * as a number (e.g. wheels 0 1 . 5 give "1.5"), handed to NumberPickerDialog.callback;</li>
 * <li>23: the account tabs before the first account info: no amounts (null);</li>
 * <li>24: the position source before the first data: empty, no values (null).</li>
 * </ul>
 */
public final class PickerCallback implements ViewModelProvider.Factory, BundleRestorer, PickerResultListener, OrderTabs, PositionSource {
    public final int kind;

    public PickerCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return modelClass.cast(new LoaderViewModel());
    }

    @Override
    public void restoreState(Bundle bundle) {
        Log.d("FirebaseCrashlytics", "no receiver for the event yet; dropped");
    }

    @Override
    public void onRespondResultListener(ArrayList listItem) {
        StringBuilder text = new StringBuilder();
        for (Object item : listItem) {
            PickerItemView wheel = (PickerItemView) item;
            text.append(wheel.getSelectedItem().values[wheel.getSelectedIndex()]);
        }
        NumberPickerDialog.callback.onRespondResultListener(new BigDecimal(text.toString()).toPlainString());
    }

    @Override
    public void onCancelListener() {
        NumberPickerDialog.callback.onCancelListener();
    }

    @Override
    public Amount getPositions() {
        return null;
    }

    @Override
    public Amount getOrders() {
        return null;
    }

    @Override
    public Amount getHistory() {
        return null;
    }

    @Override
    public Amount getAlerts() {
        return null;
    }

    @Override
    public Amount getAccounts() {
        return null;
    }

    @Override
    public Amount getMarkets() {
        return null;
    }

    @Override
    public Amount getQuotes() {
        return null;
    }

    @Override
    public Amount getSettings() {
        return null;
    }

    @Override
    public FixedDecimal getAverageCost() {
        return null;
    }

    @Override
    public Amount getBuyRate() {
        return null;
    }

    @Override
    public Amount getSellRate() {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public Amount getMidPrice() {
        return null;
    }

    @Override
    public Amount getLastPrice() {
        return null;
    }

    @Override
    public ExpireTime getStatus() {
        return null;
    }

    @Override
    public SimpleDate getBidTime() {
        return null;
    }

    @Override
    public SimpleDate getAskTime() {
        return null;
    }

    @Override
    public FixedDecimal getStopPrice() {
        return null;
    }

    @Override
    public Amount getLimitPrice() {
        return null;
    }
}
