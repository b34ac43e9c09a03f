/*
 * Inflates a bar with an edit and a cancel button, styles both through the activity's theme
 * manager with the same settings, and hands them out through getters.
 */
package jp.ralvovik.v2.ui.specified_rate_setting.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;

public class SpecifiedRateSettingTopBarLayout extends LinearLayout {

    private Context mContext; // コンテキスト

    //　編集ボタン
    private Button mBtnEdit;

    //　キャンセルボタン
    private Button mBtnCancel;

    /**
     * The context must be a MainActivity, because setupView casts mContext to reach the theme
     * manager; mContext is therefore assigned before setupView runs.
     */
    public SpecifiedRateSettingTopBarLayout(Context context) {
        super(context);
        mContext=context;
        setupView();
    }

    /**
     * 画面部品のセットアップ
     */
    public void setupView() {
        // レイアウト インフレート
        LayoutInflater.from(getContext()).inflate(R.layout.specified_rate_setting_bottom_bar, this, true);

        //  編集ボタン
        mBtnEdit = (Button) findViewById(R.id.btn_modify);
        // テーマを適用
        ((MainActivity)mContext).getThemeManager().formatBottomBarBtn(mBtnEdit, 3, 1);

        //  キャンセルボタン
        mBtnCancel =(Button) findViewById(R.id.btn_cancel);
        // テーマを適用
        ((MainActivity)mContext).getThemeManager().formatBottomBarBtn(mBtnCancel, 3, 1);
    }

    public Button getEditBtn(){
        return mBtnEdit;
    }

    public Button getCancelBtn(){
        return mBtnCancel;
    }
}
