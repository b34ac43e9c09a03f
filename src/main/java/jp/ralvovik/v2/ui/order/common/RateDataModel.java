/*
 * Holds the display values for a rate button, copied from a rate snapshot, plus optional
 * yen-conversion data. The three-argument form fills the rate fields first, then the lot amount
 * and the yen fields. String fields start empty so views can show them before the first update.
 */
package jp.ralvovik.v2.ui.order.common;

import app.trading.RangeSnapshot;
import app.trading.Rate;
import app.trading.DateTime;

public class RateDataModel {

    public String       mBidRate                 = "";
    public String       mAskRate                 = "";
    public String       mPreviousClosePrice      = "";
    public String       mSymbolCode              = "";
    public boolean      mIsValidRate             = false;
    public String       mHighPrice               = "";
    public String       mLowPrice                = "";
    public boolean      mIsChangeRatioPlus       = false;
    public String       mAbsoluteChangeRatio     = "";

    public String       clientTickId;
    public DateTime     clientTickCalcDateTime;

    // 円換算用データ
    public Long         lotAmount;
    public Integer      yenEvaluateSymbolCode;
    public String       yenEvaluateBidRate;
    public String       yenEvaluateAskRate;

    /**
     * A null rate leaves every field as it was. Any other rate must be a RangeSnapshot, or the
     * cast throws ClassCastException.
     */
    public void updateRateButtonData( final Rate rate  ) {

        if (rate == null) {
            return;
        }

        final RangeSnapshot snapshot = ( RangeSnapshot ) rate;

        mIsValidRate             = snapshot.range != null;
        // Counts as plus when high is missing or at least 0, so 0 gives true and -0.5 gives false.
        mIsChangeRatioPlus       = snapshot.high == null ? true : ( snapshot.high.toDouble() >= 0 );
        mBidRate                 = snapshot.startText;
        mAskRate                 = snapshot.endText;
        mPreviousClosePrice      = snapshot.base == null ? "" : snapshot.base.formatGrouped();
        mSymbolCode              = snapshot.session.symbolCodeText;
        mHighPrice               = snapshot.highText;
        mLowPrice                = snapshot.lowText;
        mAbsoluteChangeRatio     = snapshot.high != null ? snapshot.high.formatGrouped() : "";

        clientTickId             = Long.toString( snapshot.timestamp );
        clientTickCalcDateTime   = snapshot.range;

    }

    public void updateRateButtonData( final Rate rate, final Long lotAmount, final Rate yenRate ) {
        updateRateButtonData( rate );
        this.lotAmount = lotAmount;
        // lotAmount is replaced on every call, even by null, but the yen fields change only when
        // yenRate is given; otherwise they keep their earlier values.
        if( yenRate != null ) {
            final RangeSnapshot yenSnapshot = ( RangeSnapshot ) yenRate;
            yenEvaluateSymbolCode = yenSnapshot.session.symbolCode;
            yenEvaluateBidRate    = yenSnapshot.startText;
            yenEvaluateAskRate    = yenSnapshot.endText;
        }
    }
}
