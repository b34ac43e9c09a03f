/*
 * Renders one economic calendar entry: setupView inflates the row layout into this view and caches
 * its flag image and seven text views, and setEconomicCalendarDto later fills them from a DTO.
 * Text values pass through small lookup tables that replace placeholder strings, and the
 * importance code picks one text color that is applied to five of the views. The theme manager
 * taken from the activity supplies the flag bitmap.
 */
package jp.ralvovik.v2.ui.economic_calendar.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.api.dto.EconomicCalendarDto;
import jp.ralvovik.v2.theme.ThemeManager;

import compat.ColorResolver;

public class EconomicCalendarItemLayout extends LinearLayout {
    private TextView       mAnnounceTime;
    private TextView       mCurrencyCode;
    private TextView       mEstimateValue;
    private ImageView      mGiCurrencyFlagImg;
    private TextView       mImportance;
    private TextView       mIndicatorName;
    private TextView       mLastValue;
    private Context        mContext;
    private TextView       mResultValue;
    private ThemeManager   mThemeManager;


    public EconomicCalendarItemLayout(Context context) {
        super(context);
        mContext = context;
        setupView();
    }

    /**
     * Maps a currency code to a Japanese display name; すべて is returned unchanged and any unlisted
     * code yields an empty string. A null argument throws NullPointerException, as with any switch
     * on a String.
     */
    private String convCurrencyCode(String currencyCode) {
        String s;
        switch (currencyCode) {
            case "すべて":
                s = currencyCode;
                break;
            case "JPY":
                s = "日本";
                break;
            case "USD":
                s = "米国";
                break;
            case "GBP":
                s = "イギリス";
                break;
            case "EUR":
                s = "ユーロ";
                break;
            case "AUD":
                s = "オーストラリア";
                break;
            case "CAD":
                s = "カナダ";
                break;
            case "NZD":
                s = "ニュージーランド";
                break;
            case "CHF":
                s = "スイス";
                break;
            case "FRA":
                s = "フランス";
                break;
            case "GER":
                s = "ドイツ";
                break;
            case "ZAR":
                s = "南アフリカ";
                break;
            case "HKD":
                s = "香港";
                break;
            case "SGD":
                s = "シンガポール";
                break;
            case "CNY":
                s = "中国";
                break;
            case "INR":
                s = "インド";
                break;
            case "BRL":
                s = "ブラジル";
                break;
            case "RUB":
                s = "ロシア";
                break;
            default:
                s = "";
                break;
        }

        return s;
    }

    /**
     * Code 0 colors the five texts white, while 1 and 2 look up the mid and high importance color
     * resources; any other code returns early, leaving whatever colors the view already had, which
     * for a reused row are those of its previous entry.
     */
    private void convImportance(String importance) {
        Context context;
        int colorResId;
        switch (importance) {
            case "0":
                mImportance.setTextColor(Color.WHITE);
                mIndicatorName.setTextColor(Color.WHITE);
                mEstimateValue.setTextColor(Color.WHITE);
                mLastValue.setTextColor(Color.WHITE);
                mResultValue.setTextColor(Color.WHITE);
                return;
            case "1":
                context = getContext();
                colorResId = R.color.importance_mid_color;
                break;
            case "2":
                context = getContext();
                colorResId = R.color.importance_high_color;
                break;
            default:
                return;
        }

        // The chosen resource is resolved once and the same color is applied to all five texts, so
        // the importance label, the indicator name and the three values match.
        int color = ColorResolver.getColor(context, colorResId);
        mImportance.setTextColor(color);
        mIndicatorName.setTextColor(color);
        mEstimateValue.setTextColor(color);
        mLastValue.setTextColor(color);
        mResultValue.setTextColor(color);
    }

    private String convValue(String value) {
        String s;
        // Placeholder mapping: an empty value becomes ---, なし becomes ＊, 未発表 becomes blank, and
        // any other text such as 1.5% is shown as is; a null value throws NullPointerException.
        switch (value) {
            case "":
                s = "---";
                break;
            case "なし":
                s = "＊";
                break;
            case "未発表":
                s = "";
                break;
            default:
                s = value;
                break;
        }

        return s;
    }

    public void setEconomicCalendarDto(EconomicCalendarDto dto) {
        // A null DTO leaves the previous contents in place rather than clearing them.
        if (dto == null) {
            return;
        }
        mGiCurrencyFlagImg.setImageBitmap(mThemeManager.getLargeFlagImageByCurrency(dto.getGiCurrencyCode()));
        mCurrencyCode.setText(dto.getGiCurrencyCode());
        mAnnounceTime.setText(dto.getAnnounceTime());
        convImportance(dto.getImportance());
        // Wraps the importance name in corner brackets, so a name X is shown as 【X】.
        mImportance.setText(String.format("【%s】", dto.getImportanceName()));
        mIndicatorName.setText(dto.getIndicatorName());
        mEstimateValue.setText(convValue(dto.getEstimateValue()));
        mLastValue.setText(convValue(dto.getLastValue()));
        mResultValue.setText(convValue(dto.getResultValue()));
    }

    public void setupView() {
        // The context must be the MainActivity, otherwise this cast throws ClassCastException; the
        // theme manager has to be set here before any DTO is bound.
        mThemeManager = ((MainActivity) mContext).getThemeManager();
        // Attaching to this view makes the inflated children its own, so the findViewById lookups
        // below search them.
        LayoutInflater.from(mContext).inflate(R.layout.economic_calendar_item_layout, this, true);
        mGiCurrencyFlagImg = (ImageView) findViewById(R.id.img_economic_calendar_flag_1);
        mCurrencyCode = (TextView) findViewById(R.id.text_currency_code);
        mAnnounceTime = (TextView) findViewById(R.id.text_announcetime);
        mImportance = (TextView) findViewById(R.id.text_importance);
        mIndicatorName = (TextView) findViewById(R.id.text_indicatorname);
        mEstimateValue = (TextView) findViewById(R.id.text_estimatevalue);
        mLastValue = (TextView) findViewById(R.id.text_lastvalue);
        mResultValue = (TextView) findViewById(R.id.text_resultvalue);
    }
}
