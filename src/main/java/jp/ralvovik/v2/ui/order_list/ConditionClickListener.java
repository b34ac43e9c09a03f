/*
 * Click listener that, on each click, passes its stored label and option list, plus the clicked
 * view, to the condition input layout's popover method. It keeps no state beyond these three
 * references.
 */
package jp.ralvovik.v2.ui.order_list;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class ConditionClickListener implements View.OnClickListener {
  public final OrderListConditionHeaderView.OrderListConditionInputLayout inputLayout;
  public final TextView label;
  public final List optionsList;

  public ConditionClickListener(OrderListConditionHeaderView.OrderListConditionInputLayout inputLayout, TextView label, ArrayList optionsList) {
    this.inputLayout = inputLayout;
    this.label = label;
    this.optionsList = optionsList;
  }

  @Override
  public final void onClick(View view) {
    inputLayout.showCpPopover(this.label, this.optionsList, view);
  }

}
