/*
 * Feeds the list screen's rows to a list view from a list reference given through setItems. Each
 * position gets a new or recycled item layout, click and long-click handlers that pass the
 * position to optional listeners, and the row's data bound onto it.
 */
package jp.ralvovik.v2.ui.securities_liquidation_log.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.api.dto.SecurListSearchResultDto;
import jp.ralvovik.v2.ui.common.adapter.BaseListAdapter;
import jp.ralvovik.v2.ui.securities_liquidation_log.layout.SecuritiesLiquidationLogItemLayout;

public class SecuritiesLiquidationLogAdapter extends BaseListAdapter
{

	private MainActivity mMainActivity;
	private List<SecurListSearchResultDto> mItems = null;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
	public SecuritiesLiquidationLogAdapter(Context context, MainActivity mActivity)
	{
		super(context);
		mMainActivity = mActivity;
	}

	@Override
	public int getCount()
	{

		// With no list set, the view sees zero rows.
		return (mItems == null) ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position)
	{

		return (mItems == null) ? null : mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{

		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView)
	{
		// A recycled view is cast directly, so it has to be an item layout made by this adapter.
		SecuritiesLiquidationLogItemLayout itemLayout = convertView == null ? new SecuritiesLiquidationLogItemLayout(
				mContext, mMainActivity) : (SecuritiesLiquidationLogItemLayout) convertView;
		if (convertView == null)
		{
			// Only new views are made clickable and focusable; recycled ones keep these settings.
			itemLayout.setClickable(true);
			itemLayout.setFocusable(true);
		}

		// Handlers are reattached on every bind because the captured position changes when a view
		// is reused; the parent passed on is null and the id equals the position.
		itemLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(mOnItemClickListener != null)
				{
					mOnItemClickListener.onItemClick(null, view, position, position);
			}
			}
		});

		itemLayout.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				if (mOnItemLongClickListener != null)
				{

					mOnItemLongClickListener.onItemLongClick(null, v, position, position);
			}
				// Returns true whether or not a listener is set, so the long press is consumed
				// either way.
				return true;
			}
		});

		SecurListSearchResultDto SecuritiesLiquidationLog = mItems.get(position);
		itemLayout.setSecuritiesLiquidationLogData(SecuritiesLiquidationLog);
		return itemLayout;
	}

	public void setItems(List<SecurListSearchResultDto> items)
	{
		if (mItems != null)
		{
			mItems = null;
		}
		// The caller's list reference is kept as is, not copied, so edits the caller makes show
		// after notifyDataSetChanged.
		mItems = items;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
	{
		mOnItemClickListener = onItemClickListener;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener)
	{
		mOnItemLongClickListener = onItemLongClickListener;
	}
}
