/*
 * Shows one side of a rate panel: a price split into three text parts, a trend arrow, and a
 * secondary value with a high or low icon. The constructor reads a panel-type number from the XML
 * attributes, inflates the sub-item layout, then sizes the price texts by panel type and design
 * flags. RatePanelItemLayout drives each instance through setPrice, setHighPrice or setLowPrice,
 * and calls the two colour setters on every step of its fade animators.
 */
package jp.ralvovik.v2.ui.rate.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import font.FontLoader;

import res.Styleable;

import app.trading.AppConfig;
import app.trading.FixedDecimal;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.AnimateArrowView;
import jp.ralvovik.ui.PriceDirection;
import jp.ralvovik.app.MainActivity;

public class RatePanelSubItemLayout extends LinearLayout {

    private RatePanelItemLayout.PanelType panelType;
    private MainActivity mainActivity;
    private TextView mValue1Text1;
    private TextView mValue1Text2;
    private TextView mValue1Text3;
    private TextView mValueText;
    private AnimateArrowView mIconImg;
    private ImageView mPriceImg;
    /**
     * Code-only constructor; with null attrs the panel-type attribute falls back to 0, so
     * panelType becomes NONE.
     */
    public RatePanelSubItemLayout(Context context) {
        this(context, null);
    }
    public RatePanelSubItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the styleable holds the panel type: 1 means SMALL, 2 means LARGE, and any
        // other value means NONE.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleable.RatePanelSubItemLayout, 0, 0);
        try {
            int t = a.getInteger(0, 0);
            switch (t){
                case 1:
                    this.panelType = RatePanelItemLayout.PanelType.SMALL;
                    break;
                case 2:
                    this.panelType = RatePanelItemLayout.PanelType.LARGE;
                    break;
                default:
                    this.panelType = RatePanelItemLayout.PanelType.NONE;
            }
        } finally {
            // Recycled in finally, so the TypedArray is released even if reading it throws.
            a.recycle();
        }

        // Casts the context, so this view can only be inflated inside MainActivity.
        mainActivity = (MainActivity) context;

        LayoutInflater.from(context).inflate(R.layout.rate_panel_sub_item, this, true);
        mValue1Text1 = (TextView) findViewById(R.id.text_rate_panel_subitem_value1);
        mValue1Text2 = (TextView) findViewById(R.id.text_rate_panel_subitem_value2);
        mValue1Text3 = (TextView) findViewById(R.id.text_rate_panel_subitem_value3);
        mValueText = (TextView) findViewById(R.id.text_rate_panel_subitem_value4);
        mIconImg = (AnimateArrowView) findViewById(R.id.img_rate_panel_subitem_icon);
        mPriceImg = (ImageView) findViewById(R.id.img_rate_panel_subitem_price_icon);

        // Pixel values below are dp times density, truncated; e.g. 5dp at density 3.0 is 15px.
        float scale = getResources().getDisplayMetrics().density;
        // NONE keeps the sizes from the inflated layout.
        switch (panelType) {
            case SMALL:
                if (AppConfig.getBoolean("newLionDesign", Boolean.FALSE) || AppConfig.getBoolean("newMatrixDesign", Boolean.FALSE)) {
                    LinearLayout valuesLayout = (LinearLayout) findViewById(R.id.values_layout);
                    valuesLayout.setPadding(0,(int)(5 * scale),0, 0);
                    // Single-argument setTextSize uses sp units, while the older-design branches
                    // set sizes explicitly in dp.
                    this.mValue1Text1.setTextSize(17);
                    this.mValue1Text2.setTextSize(40);
                    this.mValue1Text3.setTextSize(17);
                    this.mValue1Text1.setPadding(0, 0, 0, (int)(2 * scale));
                    this.mValue1Text2.setPadding(0, 0, 0, (int)(-4 * scale));
                    this.mValue1Text3.setPadding(0, (int)(5 * scale), (int)(3 * scale), 0);
                } else {

                    this.mValue1Text1.setPadding(0, 0, 0, (int) (5 * scale));
                    this.mValue1Text2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 54.0f);
                    this.mValue1Text2.setPadding(0, 0, 0, (int) (-4 * scale));
                    this.mValue1Text3.setPadding(0, (int) (5 * scale), (int) (3 * scale), 0);
                }
                break;
            case LARGE:
                if (AppConfig.getBoolean("newLionDesign", Boolean.FALSE) || AppConfig.getBoolean("newMatrixDesign", Boolean.FALSE)) {
                    FrameLayout.LayoutParams iconParam = new FrameLayout.LayoutParams((int)(24 * scale), (int)(24 * scale));
                    iconParam.setMargins(0,(int)(7*scale),0,0);
                    mIconImg.setLayoutParams(iconParam);
                    this.mValue1Text1.setTextSize(25);
                    this.mValue1Text2.setTextSize(57);
                    this.mValue1Text3.setTextSize(25);
                    this.mValue1Text1.setPadding(0, 0, 0, (int)(-2 * scale));
                    this.mValue1Text2.setPadding(0, 0, 0, (int)(-10 * scale));
                    this.mValue1Text3.setPadding(0, (int)(9 * scale), (int)(3 * scale), 0);
                }
                else {
                    this.mValue1Text2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 88.0f);
                    this.mValue1Text3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
                    this.mValue1Text1.setPadding(0, 0, 0, (int) (8 * scale));
                    this.mValue1Text2.setPadding(0, 0, 0, (int) (-10 * scale));
                    this.mValue1Text3.setPadding(0, (int) (12 * scale), (int) (3 * scale), 0);
                }
                break;
        }
        // Lion design replaces the typeface of all three price parts after the sizing above.
        if (AppConfig.getBoolean("newLionDesign", Boolean.FALSE)) {
            Typeface boldTypeface = FontLoader.getFont(getContext(), R.font.roboto_black);
            this.mValue1Text1.setTypeface(boldTypeface);
            this.mValue1Text2.setTypeface(boldTypeface);
            this.mValue1Text3.setTypeface(boldTypeface);
        }

    }

    /**
     * Each setter also resets the secondary icon, so whichever of setHighPrice or setLowPrice ran
     * last decides the icon; a null price blanks the text but keeps the icon.
     */
    public void setHighPrice(FixedDecimal price) {
        this.mPriceImg.setImageBitmap(mainActivity.getThemeManager().getBitmapFromKey("high"));
        this.mValueText.setText((price != null) ? String.valueOf(price) : "");
    }

    public void setLowPrice(FixedDecimal price) {
        this.mPriceImg.setImageBitmap(mainActivity.getThemeManager().getBitmapFromKey("low"));
        this.mValueText.setText((price != null) ? String.valueOf(price) : "");
    }

    /**
     * Splits the formatted price so the last three characters stand apart: e.g. 110.253 becomes
     * "110.", "25" and "3". The price text needs at least three characters, or substring throws.
     */
    public void setPrice(FixedDecimal rate, PriceDirection trend) {
        if (rate != null) {
            String text = rate.toString();
            this.mValue1Text1.setText(text.substring(0, text.length() - 3));
            this.mValue1Text2.setText(text.substring(text.length() - 3, text.length() - 1));
            this.mValue1Text3.setText(text.substring(text.length() - 1));
            // The arrow changes only when there is a price; with null the three texts clear but
            // the arrow keeps its last trend.
            this.mIconImg.setTrend(trend);
        } else {
            this.mValue1Text1.setText("");
            this.mValue1Text2.setText("");
            this.mValue1Text3.setText("");
        }
    }

    /**
     * Applied to all three price parts, so a fade covers the whole number.
     */
    public void setPriceBackgroundColor(int color) {
        this.mValue1Text1.setBackgroundColor(color);
        this.mValue1Text2.setBackgroundColor(color);
        this.mValue1Text3.setBackgroundColor(color);
    }

    public void setPriceTextColor(int color) {
        this.mValue1Text1.setTextColor(color);
        this.mValue1Text2.setTextColor(color);
        this.mValue1Text3.setTextColor(color);
    }
}
