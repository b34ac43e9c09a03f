/*
 * Shows a list of position rows, one AllCloseOrderRow per item, plus a footer row with the total
 * profit/loss string when there are two or more items. Callers supply rows with setItems and the
 * total with setProfitLoss. Row clicks go to an optional listener along with that row's data.
 */
package jp.ralvovik.v2.ui.order.all_close;

import android.content.Context;
import android.view.View;

import java.util.List;

import jp.ralvovik.v2.ui.common.adapter.BaseListAdapter;

public class AllCloseOrderAdapter extends BaseListAdapter {

  private List<CustomAllCloseData> mItems = null;

  private OnItemClickListener listener = null;

  private String mProfitLoss = "";

  public interface OnItemClickListener {
    void onItemClick(View view, int position, CustomAllCloseData data);
  }

  public AllCloseOrderAdapter(Context context) {
    super(context);
  }

  @Override
  public int getCount() {
    if (mItems == null) {
      return 0;
    }
    // With more than one item, an extra footer row shows the total profit/loss.
    if (mItems.size() > 1) {
      // For example, 3 items give a count of 4, and position 3 is the footer. A single item gets
      // no footer.
      return mItems.size() + 1;
    } else {
      return mItems.size();
    }
  }

  @Override
  public Object getItem(int position) {
    return (mItems == null) ? null : mItems.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView) {
    View view = null;

    // Footer row after the last item
    if (position == mItems.size()) {
      AllCloseOrderRow closeOrderRow = new AllCloseOrderRow(mContext);
      closeOrderRow.setWithPositionProfitLoss(mProfitLoss);
      view = closeOrderRow;
      return view;
    }

    if (convertView != null) {
      view = (AllCloseOrderRow) convertView;
    } else {
      view = new AllCloseOrderRow(mContext);
      ((AllCloseOrderRow) view).setClickable(true);
      ((AllCloseOrderRow) view).setFocusable(true);
    }

    if (position < mItems.size()) {
      ((AllCloseOrderRow) view).setPosSumData(mItems.get(position));
    }

    if (listener != null) {
      // The listener and position are captured at bind time, so a listener set later applies only
      // to rows bound after that.
      view.setOnClickListener(clickedView -> notifyItemClick(position, clickedView));
    }
    return view;
  }

  private void notifyItemClick(int position, View view) {
    // Only item rows get this handler, because the footer returns early, so the position always
    // indexes mItems.
    listener.onItemClick(view, position, mItems.get(position));
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  public void setItems(List<CustomAllCloseData> mItems) {
    if (this.mItems != null) {
      this.mItems = null;
    }
    // The list is stored by reference, not copied.
    this.mItems = mItems;
  }

  public void setProfitLoss(String profitLoss) {
    mProfitLoss = profitLoss;
  }
}
