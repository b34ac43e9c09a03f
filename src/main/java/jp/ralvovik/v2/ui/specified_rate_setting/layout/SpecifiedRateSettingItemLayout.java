/*
 * Shows one saved target-price mail alert as a row of text views, turning the stored values into
 * display text: the registration time is reformatted, the expiry gets a day label and the trigger
 * code becomes a sentence.
 */
package jp.ralvovik.v2.ui.specified_rate_setting.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.ui.specified_rate_setting.data.SpecifiedRateSettingData;

/**
 * 指値メール一覧の1件分の表示
 */
public class SpecifiedRateSettingItemLayout extends LinearLayout {

    private Context mContext; // コンテキスト

    //　ターゲットメール
    private TextView mMailAddress;

    //　登録日時
    private TextView mRegistDateTime;

    //　有効期限
    private TextView mExpireDate;

    //　通貨ペア
    private TextView mSymbolCode;

    //　指値値段
    private TextView mSettingPrice;

    //　指値条件
    private TextView mTriggerCondition;

    /**
     * setupView inflates the row into this view, so the text fields are ready once the constructor
     * returns.
     */
    public SpecifiedRateSettingItemLayout(Context context) {
        super(context);
        mContext=context;
        setupView();
    }

    public void setSpecifiedRateSettingItemLayoutData(SpecifiedRateSettingData data) {
        // A null item returns early and leaves the texts from any earlier call in place.
        if (data == null) return;
        // The registration time is read in dotted year.month.day.hour.minute.second form and shown
        // with slashes between date parts, a space, then colons between time parts.
        DateFormat sifm  = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
        DateFormat ofm   = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date tempDate=null;

        //　ターゲットメール
        mMailAddress.setText(data.getMailAddress());

        //　登録日時を表示する。色を変更する。
        mRegistDateTime.setTextColor(Color.WHITE);
        
        try {
            // On a parse failure the stack trace is printed and tempDate stays null, so the raw
            // string is shown unchanged.
            tempDate = sifm.parse(data.getRegistDateTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mRegistDateTime.setText(tempDate != null ? ofm.format(tempDate) : data.getRegistDateTime());

        //　有効期限を表示する。色を変更する。
        mExpireDate.setTextColor(Color.WHITE);
        // An expiry of "0" shows as 当日; any other value gets 日 appended, so "5" shows as 5日.
        if(data.getExpireDate().equals("0")){
            mExpireDate.setText("当日");

        }else{
            mExpireDate.setText(data.getExpireDate()+"日");

        }

        //　通貨ペアを表示する。色を変更する。
        mSymbolCode.setTextColor(Color.WHITE);
        mSymbolCode.setText(data.getSymbolText());

        //　指値値段を表示する。色を変更する。
        mSettingPrice.setTextColor(Color.WHITE);
        mSettingPrice.setText(data.getSettingPrice());

        //　指値条件を表示する。色を変更する。
        mTriggerCondition.setTextColor(Color.WHITE);
        String triggerConditionStr=null;
        // Codes 1 to 6 match the trigger codes sent by the add screen; any other code leaves the
        // string null, which setText shows as empty.
        switch(data.getTriggerCondition()){
            case "1":
                triggerConditionStr="指値値段以上になったら";
                break;
            case "2":
                triggerConditionStr="指値値段以下になったら";
                break;
            case "3":
                triggerConditionStr="前日高値以上になったら";
                break;
            case "4":
                triggerConditionStr="前日高値以下になったら";
                break;
            case "5":
                triggerConditionStr="前日安値以上になったら";
                break;
            case "6":
                triggerConditionStr="前日安値以下になったら";
                break;
        }

        mTriggerCondition.setText(triggerConditionStr);

        invalidate();
    }

    /**
     * 画面部品のセットアップ
     */
    public void setupView() {
        // レイアウト インフレート
        LayoutInflater.from(mContext).inflate(R.layout.specified_rate_setting_item_layout, this, true);

        // ターゲットメール のテキスト
        mMailAddress = (TextView)findViewById(R.id.targetaddress);

        // 登録日時 のテキスト
        mRegistDateTime = (TextView)findViewById(R.id.registDateTime);

        // 有効期限 のテキスト
        mExpireDate = (TextView)findViewById(R.id.expireDate);

        // 通貨ペア のテキスト
        mSymbolCode = (TextView) findViewById(R.id.symbolCode);

        // 指値値段 のテキスト
        mSettingPrice = (TextView) findViewById(R.id.settingPrice);

        // 指値条件 のテキスト
         mTriggerCondition = (TextView) findViewById(R.id.triggerCondition);
    }
}
