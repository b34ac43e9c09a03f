/*
 * Click listener whose mode picks an action. Modes 0 to 3 cast the layout to
 * OrderDetailContentLayout and call its position-detail, close-or-modify, cancel-sheet and
 * cancel-done handlers. Any other mode treats the layout as OrderListContentLayout and calls its
 * static bulk-cancel handler.
 */
package jp.ralvovik.v2.ui.order_list;

import android.view.View;

import jp.ralvovik.v2.base.BaseContentGroupLayout;

public final class ContentClickListener implements View.OnClickListener {
  public final int mode;
  public final BaseContentGroupLayout layout;

  public ContentClickListener(BaseContentGroupLayout layout, int mode) {
    this.mode = mode;
    this.layout = layout;
  }

  @Override
  public final void onClick(View view) {
    if (mode == 0)
      ((OrderDetailContentLayout) layout).openPositionDetail(view);
    else if (mode == 1)
      ((OrderDetailContentLayout) layout).closeOrModifyOrder(view);
    else if (mode == 2)
      ((OrderDetailContentLayout) layout).showCancelOrderSheet(view);
    else if (mode == 3)
      ((OrderDetailContentLayout) layout).finishCancelDone(view);
    else
      OrderListContentLayout.onBulkCancelClicked((OrderListContentLayout) layout, view);

  }

}
