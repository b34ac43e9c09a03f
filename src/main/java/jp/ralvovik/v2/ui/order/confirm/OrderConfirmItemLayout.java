/*
 * Builds one confirmation row view: it inflates a left and a right content block, styles their
 * four text views and backgrounds through ThemeManager, and setData copies an OrderConfirmDataInfo
 * into them. Because the adapter reuses rows, setData sets visibility, padding and text fitting on
 * every call, so nothing carries over from the previous item.
 */
package jp.ralvovik.v2.ui.order.confirm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.order.common.TextFitTextView;

/**
 * Lint warns about views without the standard (Context, AttributeSet) constructor. This view needs
 * a ThemeManager, so it can only be built in code.
 */
@SuppressLint("ViewConstructor")
public class OrderConfirmItemLayout extends LinearLayout {

    public ThemeManager                   mThemeManager;

    final int                             DEFAULT_PADDING = 10;
    private View                          mLeftContentView;
    private View                          mRightContentView;

    private TextView                      mLeftTextLabel;
    private TextView                      mLeftTextValue;

    private TextView                      mRightTextLabel;
    private TextView                      mRightTextValue;

    private OrderConfirmDataInfo          mItemInfo;

    public OrderConfirmItemLayout( final Context context, final ThemeManager themeManager ) {
        super( context );
        mThemeManager = themeManager;

        // attachToRoot true makes the inflated content children of this LinearLayout, so the
        // findViewById calls below search it.
        LayoutInflater.from( context ).inflate( R.layout.order_confirm_item_view, this, true );
        mRightContentView                 = findViewById( R.id.order_confirm_right_content );
        mLeftContentView                  = findViewById( R.id.order_confirm_left_content );

        // Initialize Text variables
        mLeftTextLabel                    = ( TextView ) findViewById( R.id.order_confirm_left_content_label );
        mLeftTextValue                    = ( TextView ) findViewById( R.id.order_confirm_left_content_value );

        mRightTextLabel                   = ( TextView ) findViewById( R.id.order_confirm_right_content_label );
        mRightTextValue                   = ( TextView ) findViewById( R.id.order_confirm_right_content_value );

        mThemeManager.formatTextLabel( mLeftTextLabel );
        mThemeManager.formatTextLabel( mLeftTextValue );
        mThemeManager.formatTextLabel( mRightTextLabel );
        mThemeManager.formatTextLabel( mRightTextValue );

        for( final View view : Arrays.asList( mRightContentView, mLeftContentView ) ) {
            ThemeManager.setBackground( view, mThemeManager.formatOrderRectBackground() );
        }

        // Sets a base padding of 10 on every side; setData raises only the top by the item's
        // padding.
        setPadding( 10, 10, 10, 10 );
    }

    public void setData( final OrderConfirmDataInfo orderConfirmData ) {
        mItemInfo = orderConfirmData;

        // A null item leaves the row showing whatever it displayed last.
        if( mItemInfo == null ) {
            return;
        }

        // For example, mPadding 5 gives a top padding of 15 with the other sides at 10.
        setPadding( 10, 10 + mItemInfo.mPadding, 10, 10 );
        // Text fitting is set on every bind so a reused row does not keep it for later items. A
        // fitted item needs the value view to be a TextFitTextView for the cast.
        if( mItemInfo.mIsFittedLeftValue || mLeftTextValue instanceof TextFitTextView ) {
            ( ( TextFitTextView )mLeftTextValue ).setFitTextToBox( mItemInfo.mIsFittedLeftValue );
        }
        mLeftTextLabel.setText( mItemInfo.mLeftContentLabel );
        mLeftTextValue.setText( mItemInfo.mLeftContentValue );

        // Visibility is set both ways, because a reused row may have hidden the right block for an
        // earlier item.
        if( !mItemInfo.mIsShowRightContent ) {
            mRightContentView.setVisibility( View.GONE );
        }
        else {
            mRightContentView.setVisibility( View.VISIBLE );

            mRightTextLabel.setText( mItemInfo.mRightContentLabel );
            if( mItemInfo.mIsFittedRightValue || mRightTextValue instanceof TextFitTextView ) {
                ( ( TextFitTextView ) mRightTextValue ).setFitTextToBox( mItemInfo.mIsFittedRightValue );
            }
            mRightTextValue.setText( mItemInfo.mRightContentValue );
        }
    }

}
