/*
 * Holds the data for one confirmation row: a left label and value, an optional right label and
 * value, extra top padding, and whether each value is fitted to its box. OrderConfirmItemLayout
 * reads these package-private fields directly when it binds a row.
 */
package jp.ralvovik.v2.ui.order.confirm;

public class OrderConfirmDataInfo {

    String  mLeftContentLabel    = null;
    String  mLeftContentValue    = null;

    String  mRightContentLabel   = null;
    String  mRightContentValue   = null;

    /**
     * Added to the row's base top padding of 10, so 5 gives 15.
     */
    int     mPadding             = 0;
    boolean mIsShowRightContent  = true;
    boolean mIsFittedRightValue  = false;
    boolean mIsFittedLeftValue   = false;

    public OrderConfirmDataInfo() {

    }

    public OrderConfirmDataInfo( final String leftContentLabel, final String leftContentValue, final String rightContentLabel, final String rightContentValue,
            final int padding, final boolean isShowRightContent, final boolean isFittedLeftValue, final boolean isFittedRightValue ) {

        // The empty constructor does nothing, so the field defaults above stay for anything not
        // set below.
        this();

        mLeftContentLabel    = leftContentLabel;
        mLeftContentValue    = leftContentValue;
        mIsFittedRightValue  = isFittedRightValue;
        mIsFittedLeftValue   = isFittedLeftValue;
        mIsShowRightContent = isShowRightContent;


        // When the right side is hidden, the right label, value and padding arguments are ignored,
        // and those fields stay null, null and 0.
        if( isShowRightContent ) {
            mRightContentLabel = rightContentLabel;
            mRightContentValue = rightContentValue;
            mPadding = padding;
        }
    }

    public String getLeftContentLabel() {
        return mLeftContentLabel;
    }

    public String getLeftContentValue() {
        return mLeftContentValue;
    }

    public int getPadding() {
        return mPadding;
    }

    public String getRightContentLabel() {
        return mRightContentLabel;
    }

    public String getRightContentValue() {
        return mRightContentValue;
    }

    public boolean isIsShowRightContent() {
        return mIsShowRightContent;
    }

    /**
     * Only the flag changes. Right content dropped by the constructor is not restored, so set the
     * label and value as well when turning the right side on.
     */
    public void setIsShowRightContent( final boolean isShowRightContent ) {
        this.mIsShowRightContent = isShowRightContent;
    }

    public void setLeftContentLabel( final String leftContentLabel ) {
        this.mLeftContentLabel = leftContentLabel;
    }

    public void setLeftContentValue( final String leftContentValue ) {
        this.mLeftContentValue = leftContentValue;
    }

    public void setPadding( final int padding ) {
        this.mPadding = padding;
    }

    public void setRightContentLabel( final String rightContentLabel ) {
        this.mRightContentLabel = rightContentLabel;
    }

    public void setRightContentValue( final String rightContentValue ) {
        this.mRightContentValue = rightContentValue;
    }

}
