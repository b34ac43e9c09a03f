/*
 * Shows the confirmation screen for an order: it lists OrderConfirmDataInfo rows and has one
 * execute button. Pressing the button, at most once per throttle window, asks the OrderListener to
 * execute the order with confirmation and then returns to the previous screen.
 * setupLayoutWithOrderCategories picks the title, button text and screen id, and needs the button
 * that onCreateContentLayout creates.
 */
package jp.ralvovik.v2.ui.order.confirm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import app.settings.ThrottleGate;

import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.ui.common.layout.CustomListView;
import jp.ralvovik.v2.ui.order.common.OrderListener;
import jp.ralvovik.v2.ui.order.common.OrderUtils;

@SuppressLint("ViewConstructor")
public class OrderConfirmLayout extends BaseContentGroupLayout {

    // Guards the execute button against rapid repeated clicks.
    protected final ThrottleGate fireControlTimer         = new ThrottleGate();
    private CustomListView       mListContent;
    private Button               mExecuteBtn;
    private OrderConfirmAdapter  mListContentAdapter;
    private OrderListener        mOrderListener           = null;

    public OrderConfirmLayout( final MainActivity activity ) {
        super( activity );
        setRequireLogin( true );
        setEnabledFXService( false );
        setShowTopBar( true );
        setShowSecondBar( false );
        setEnabledTopRightBtn( false );
        setTitle( R.string.SCREENNAME_ORDER_CONFIRM );
    }

    public OrderConfirmLayout( final MainActivity activity, final List<OrderConfirmDataInfo> orderConfirmDataInfos ) {
        this( activity );
        // The adapter is attached only if the list view already exists at this point; mListContent
        // is assigned in onCreateContentLayout.
        if( mListContentAdapter == null ) {
            mListContentAdapter = new OrderConfirmAdapter( getMainActivity(), orderConfirmDataInfos, getThemeManager() );
            if( mListContent != null ) {
                mListContent.setAdapter( mListContentAdapter );
                mListContent.setOverScrollMode( View.OVER_SCROLL_ALWAYS );
            }
        }
    }

    @Override
    public void onClick( final View v ) {
        // throttle rapid fire events
        if( fireControlTimer.isThrottled() ) {
            return;
        }

        // The timestamp is recorded before the listener runs, so the throttle window starts at
        // this tap.
        fireControlTimer.updateTimestamp();

        if( mOrderListener != null ) {
            mOrderListener.doAction( OrderListener.ACTION_TYPES.E_ACTION_EXECUTE_ORDER_WITH_CONFIRM, null );
        }
        // Leaves the screen whether or not a listener is set.
        backToPreviousScreen( null );
    }

    @Override
    public View onCreateContentLayout( final Bundle savedInstanceState ) {
        final LayoutInflater layoutInflater = ( LayoutInflater ) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Inflated with a null parent, so the layout attributes on the root element are not
        // applied here.
        final View root = layoutInflater.inflate( R.layout.order_confirm_view, null );

        mListContent = ( CustomListView )root.findViewById( R.id.order_confirm_list_content );

        mExecuteBtn = ( Button )root.findViewById( R.id.order_confirm_execute_btn );
        if( mExecuteBtn != null ) {
            mExecuteBtn.setOnClickListener( this );
            getThemeManager().formatOrderExecutionButton( mExecuteBtn );
        }
        return root;
    }

    public void setOrderListener( final OrderListener orderListener ) {
        mOrderListener = orderListener;
    }

    /**
     * Change orders get screen id 6 plus new button text and title, close orders get 5 and open
     * orders 4. Any other category, such as bulk settlement, returns with nothing changed. For
     * change orders, mExecuteBtn must already exist.
     */
    public void setupLayoutWithOrderCategories( final OrderUtils.ORDER_CATEGORIES orderCategories ) {
        int screenName;

        if( orderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN || orderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_CLOSE ) {
            mExecuteBtn.setText( R.string.CORRECT_ORDER_EXECUTE );
            setTitle( R.string.SCREENNAME_CORRECT_ORDER_CONFIRM );
            screenName = 6;
        }
        else if( orderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CLOSE ) {
            screenName = 5;
        }
        else if( orderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_OPEN ) {
            screenName = 4;
        }
        else {
            return;
        }

        setRootScreenId( screenName );
    }

}
