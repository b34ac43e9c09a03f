/*
 * Static helpers for order screens: number formatting, conversion between rate strings and integer
 * pips, a weekday test in GMT+9, and builders for rounded and state-dependent button backgrounds.
 * rateToPips feeds pickerMaxPipsWithDigits, which turns the current rate into a power-of-ten
 * picker limit, and pipsToRate converts the other way. No method keeps state, so they can be
 * called in any order.
 */
package jp.ralvovik.v2.ui.order.common;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Log;
import android.util.StateSet;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.TimeZone;

import jp.ralvovik.v2.ui.common.UIUtils;
import jp.ralvovik.v2.util.NumberUtil;

/**
 * Utility class cho cac chuc nang lien quan den order.
 * Cac static method dung chung trong viec tinh toan gia tri va logic tinh toan.
 */

public class OrderUtils {

    public static final String TAG               = "Order Group";

    /**
     * OrderConfirmLayout uses these categories to choose its title, button text and screen id.
     */
    public enum ORDER_CATEGORIES {
        E_ORDER_OPEN,
        E_ORDER_CHANGE_OPEN,
        E_ORDER_CLOSE,
        E_ORDER_CHANGE_CLOSE,
        E_BULK_SETTLEMENT_ORDER
    }

    public final static float BUTTON_CORNER_RADIUS         = 10;
    public final static float EXECUTE_BUTTON_CORNER_RADIUS = 6;

    public final static float SHADOW_OFFSET_LIGHTSIDE      = -1;
    public final static float SHADOW_OFFSET_DARKSIDE       = 1;

    public enum BUTTON_TYPE {
        PRESSED_BUTTON,
        SELECTED_BUTTON
    }

    public enum BUTTON_SHAPE_TYPE {
        RECTANGLE_BUTTON,
        LEFT_ROUNDED_CORNER_BUTTON,
        RIGHT_ROUNDED_CORNER_BUTTON,
        FOUR_ROUNDED_CORNER_BUTTON
    }

    /**
     * Parses the text as a double and groups thousands with commas, keeping at most two fractional
     * digits. DecimalFormat rounds half-even, so "1234567.891" gives "1,234,567.89" and "5.0"
     * gives "5". Text that does not parse, null included, is logged and returned unchanged.
     */
    public static String commma_separated_format( final String valueAsString ) {
        double value;
        try {
            value = Double.parseDouble( valueAsString );
        }
        catch( final Exception e ) {
            Log.e( "OrderUtils", "commma_separated_format exception: " + e.getMessage(), e );
            return valueAsString;
        }
        final DecimalFormat myFormatter = new DecimalFormat( "###,###,###.##");
        final String output = myFormatter.format( value );
        return output;
    }

    public static Integer pickerMaxPipsWithDigits( final Integer sourceDecimalDigits, final Integer givenPipsLimit, final String cachedCurrentRate ) {
        // A null or empty rate counts as "0", which gives 0 pips, so the given limit wins in the
        // max below.
        final String textCurrentRate = (cachedCurrentRate == null || cachedCurrentRate.equalsIgnoreCase("")) ? "0" : cachedCurrentRate;

        Integer maxPipsFromInput = OrderUtils.rateToPips( textCurrentRate, sourceDecimalDigits );
        maxPipsFromInput = Math.max( givenPipsLimit , maxPipsFromInput );
        // The limit is the power of ten with one more digit than the larger value. For example,
        // rate "110.25" with 3 digits gives 110250 pips, which has six digits, so the limit is
        // 10^6 = 1000000.
        final int newLimit = ( int ) Math.pow( 10, String.valueOf( maxPipsFromInput ).length() );

        // A value of seven or more digits would give 10^7 or more, so the result is capped at
        // 9999999.
        if( newLimit > 9999999 ) {
            return 9999999;
        }
        return newLimit;

    }

    /**
     * pips値をdecimalDigits桁の小数を持つrate文字列に変換してreturn
     *
     * @param pips pips値
     * @param decimalDigits symbolのdecimal digits
     * @return rate文字列
     */
    public static String pipsToRate( final int pips, final int decimalDigits ) {
        // Divides by 10^decimalDigits and prints exactly that many decimals, so 110250 pips with 3
        // digits gives "110.250". String.format without a locale uses the device's default locale
        // for the decimal mark.
        return String.format( "%." + decimalDigits + "f", pips / Math.pow( 10, decimalDigits ) );
    }

    /**
     * 得られたレートをDecimalDigits桁に合わせてpipsに変換
     * 数値に変換できない場合は0をreturn
     *
     * @param rate rate値
     * @param decimalDigits decimalDigits値
     * @return pips
     */
    public static Integer rateToPips( final String rate, final int decimalDigits ) {

        // Tinh toan so cho phan thap phan
        final int significantDigits = rate.indexOf(".") < 0 ? 0 : rate.length() - rate.indexOf(".") - 1;

        // The fraction length has been counted, so the point can now be removed: "110.25" becomes
        // "11025" with two fractional digits.
        final String strippedValue  = rate.replace(".", "");

        // If NumberUtil.tryParseInt rejects the stripped text, the result is 0.
        if( !NumberUtil.tryParseInt( strippedValue ) ) {
            return 0;
        }

        int tmp = Integer.parseInt( strippedValue );

        // Appends zeros until the fraction has decimalDigits places: "110.25" with 3 digits gives
        // 11025 * 10 = 110250.
        for( int i = significantDigits; i < decimalDigits; ++i ) {
            tmp = tmp * 10;
        }
        return tmp;
    }

    /**
     * Kiem tra thoi diem (tinh bang giay) co roi vao ngay thuong theo gio GMT+9 hay khong.
     *
     * @param expireDate thoi diem tinh bang giay
     * @return true neu khong phai thu Bay hoac Chu nhat; nguoc lai false
     */
    public static boolean isWeekday( final int expireDate ) {
        // The weekday is judged in a fixed GMT+9 zone rather than the device zone, so the same
        // instant gives the same answer on any device.
        final Calendar c = Calendar.getInstance();
        final TimeZone tz1 = TimeZone.getTimeZone("GMT+9");
        c.setTimeZone( tz1 );

        // The value is widened to long before multiplying, because seconds times 1000 in int
        // arithmetic would overflow for any value above 2147483.
        final long head = (long)expireDate * 1000;
        c.setTimeInMillis( head );


        final int day = c.get( Calendar.DAY_OF_WEEK );
        return ( day != Calendar.SATURDAY ) && ( day != Calendar.SUNDAY );
    }

    /**
     * Tao ShapeDrawable bo goc tron voi mau nen cho truoc.
     *
     * @param color color
     * @return tao ShapeDrawable
     */
    public static ShapeDrawable makeBackgroundDrawable( final int color ) {
        final ShapeDrawable drawable = new ShapeDrawable();
        // If the Radii array is not null (note that this output parameter
        // may be null) then it must be 8 entries
        final float[] radius = new float[8];
        // The eight entries are the x and y radii of the four corners, so filling them with 4
        // rounds every corner evenly.
        java.util.Arrays.fill( radius, 4 );
        drawable.setShape( new RoundRectShape( radius, null, null ) );
        drawable.setPadding( 4, 4, 4, 4 );
        final Paint paint = drawable.getPaint();
        paint.setAntiAlias( true );
        paint.setDither( true );
        paint.setColor( color );
        return drawable;
    }

    @SuppressWarnings( "deprecation" )
    public static StateListDrawable makeButtonBackground( final float cornerRadius, final int baseColor, final int shapeType ) {
        final StateListDrawable stateListDrawable = new StateListDrawable();

        // Button has normal state
        final int[] orderButtonColors = new int[] {
                                              UIUtils.adjustBrightness( baseColor, 0.1f ),
                                              UIUtils.adjustBrightness( baseColor, 1.2f )
                                              };
        // The normal look is a bottom-to-top gradient between the base color adjusted by 0.1 and
        // by 1.2, with a 1-pixel stroke in the base color.
        final GradientDrawable orderButtonGradientDrawable = new GradientDrawable( Orientation.BOTTOM_TOP, orderButtonColors );

        final float[] radii = new float[8];
        java.util.Arrays.fill( radii, cornerRadius );
        orderButtonGradientDrawable.setShape( GradientDrawable.RECTANGLE );
        orderButtonGradientDrawable.setCornerRadii( radii );
        orderButtonGradientDrawable.setStroke( 1, baseColor );
        // Button has pressed state
        final int[] orderButtonPressedColors = new int[] { UIUtils.adjustBrightness( baseColor, 0.5f ), UIUtils.adjustBrightness( baseColor, 0.9f ) };
        final GradientDrawable orderButtonPressedDrawable = new GradientDrawable( Orientation.BOTTOM_TOP, orderButtonPressedColors );
        orderButtonPressedDrawable.setShape( GradientDrawable.RECTANGLE );
        orderButtonPressedDrawable.setCornerRadii( radii );
        orderButtonPressedDrawable.setStroke( 1, baseColor );
        stateListDrawable.addState( new int[] { android.R.attr.state_pressed }, orderButtonPressedDrawable );

        // Button has disabled state
        if( shapeType <= 0 ) {
            final int[] orderButtonDisabledColors = new int[] { UIUtils.adjustBrightness( baseColor, 0.1f ), UIUtils.adjustBrightness( baseColor, 1.2f ) };
            final GradientDrawable orderButtonDisabledDrawable = new CustomGradientDrawable( Orientation.BOTTOM_TOP, orderButtonDisabledColors, baseColor );
            orderButtonDisabledDrawable.setShape( GradientDrawable.RECTANGLE );
            orderButtonDisabledDrawable.setCornerRadii( radii );
            orderButtonDisabledDrawable.setStroke( 1, baseColor );
            stateListDrawable.addState( new int[] { -android.R.attr.state_enabled }, orderButtonDisabledDrawable );
        }

        // This entry is added last because the first matching entry wins and the wildcard matches
        // every state; added earlier, it would hide the pressed and disabled looks.
        stateListDrawable.addState( StateSet.WILD_CARD, orderButtonGradientDrawable );
        return stateListDrawable;
    }

    /**
     * Passes shapeType 1, so buttons made this way get no separate disabled look.
     */
    public static StateListDrawable makeButtonBackground( final float cornerRadius, final int baseColor ) {
        return makeButtonBackground( cornerRadius, baseColor, 1 );
    }

    // Hien hoac an cac compound drawable cua TextView
    public static void setVisibleCompoundDrawables( final TextView textView, final boolean isActive ) {
        // Returns the left, top, right and bottom drawables; empty slots are null and are skipped
        // below.
        final Drawable[] drawables = textView.getCompoundDrawables();

        // Alpha 0 hides the drawables but leaves them set, so the text keeps its position.
        final int alpha = isActive ? 255 : 0;

        for( final Drawable drawable : drawables ) {
            if( drawable != null ) {
                drawable.setAlpha( alpha );
            }
        }
        textView.invalidate();
    }

    public static float getShadowOffset( final int side ) {
        // Only -1 selects the light-side offset of -1; every other value, 0 included, gives 1.
        return (side == -1) ? SHADOW_OFFSET_LIGHTSIDE : SHADOW_OFFSET_DARKSIDE;
    }

}
