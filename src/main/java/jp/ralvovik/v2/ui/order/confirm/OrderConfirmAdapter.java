/*
 * Backs the order confirmation list: each entry is an OrderConfirmDataInfo drawn by a recycled
 * OrderConfirmItemLayout row. The adapter works on its own copy of the entries, which insertItem
 * and removeItem change.
 */
package jp.ralvovik.v2.ui.order.confirm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.common.adapter.BaseListAdapter;

public class OrderConfirmAdapter extends BaseListAdapter {

    public ArrayList<OrderConfirmDataInfo> mItemList            = null;
    public ThemeManager                    mThemeManager;

    public OrderConfirmAdapter( final Context context, final List<OrderConfirmDataInfo> itemList, final ThemeManager themeManager ) {
        super( context );
        mThemeManager = themeManager;
        if( itemList != null ) {
            // Copies the list so later inserts and removals do not touch the caller's list; a null
            // list gives an empty copy.
            mItemList = new ArrayList<OrderConfirmDataInfo>(itemList);
        }
        else {
            mItemList = new ArrayList<OrderConfirmDataInfo>();
        }
    }

    @Override
    public int getCount() {
        // The super fallbacks are used only if mItemList, a public field, has been set to null.
        return (mItemList != null) ? mItemList.size() : super.getCount();
    }

    @Override
    public Object getItem( final int position ) {
        return (mItemList != null) ? mItemList.get( position ) : super.getItem( position );
    }

    @Override
    public long getItemId( final int position ) {
        return position;
    }

    @Override
    public View getView( final int position, final View convertView, final ViewGroup parent ) {
        final OrderConfirmItemLayout orderConfirmItemLayout;
        if( convertView == null ) {
            orderConfirmItemLayout = new OrderConfirmItemLayout( mContext, mThemeManager );
        }
        else {
            // Recycled rows are cast back, so every convertView must be an OrderConfirmItemLayout
            // like the ones this adapter creates.
            orderConfirmItemLayout = ( OrderConfirmItemLayout ) convertView;
        }

        if( mItemList == null ) {
            return orderConfirmItemLayout;
        }

        orderConfirmItemLayout.setData( mItemList.get( position ) );
        return orderConfirmItemLayout;
    }

    public void insertItem( final OrderConfirmDataInfo orderConfirmDataInfo, final int position ) {
        // The position must be from 0 to the current size, or ArrayList throws
        // IndexOutOfBoundsException. Only the list changes here; no redraw is triggered.
        mItemList.add( position, orderConfirmDataInfo );
    }

    public void removeItem( final OrderConfirmDataInfo orderConfirmDataInfo ) {
        // Removes the first entry equal to the argument. OrderConfirmDataInfo does not override
        // equals, so only the same object matches.
        mItemList.remove( orderConfirmDataInfo );
    }

}
