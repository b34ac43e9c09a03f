/*
 * Click handler for the currency pair button. It keeps the input layout, the button's text view
 * and the symbol list. On click it hands all three, plus the clicked view, to the layout's popover
 * opener, which shows the choices and writes the pick back.
 */
package jp.ralvovik.v2.ui.position_list;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通貨ペアボタンのクリックで選択用ポップオーバーを開くためのクラス
 */
public final class CpButtonClickListener implements View.OnClickListener {

    public final List items;

    public final TextView textView;

    public final PositionListConditionHeaderView.PositionListConditionInputLayout inputLayout;

    public CpButtonClickListener(PositionListConditionHeaderView.PositionListConditionInputLayout inputLayout, TextView textView, List items) {
        this.inputLayout = inputLayout;
        this.textView = textView;
        this.items = items;
    }

    @Override
    public final void onClick(View data) {
        PositionListConditionHeaderView.PositionListConditionInputLayout.openCpPopover(inputLayout, textView, items, data);
    }
}
