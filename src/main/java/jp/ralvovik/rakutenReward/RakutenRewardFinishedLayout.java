/*
 * A fixed screen with no service and no login: the constructor sets the base layout's flags, root
 * screen id and title, and onCreateContentLayout returns a padded vertical layout that holds one
 * centred, theme-styled message.
 */
package jp.ralvovik.rakutenReward;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;

/**
 * Screen 103: tells that the reward program (the menu's "reward" items) has ended.
 */
@SuppressLint("ViewConstructor")
public class RakutenRewardFinishedLayout extends BaseContentGroupLayout {

    public RakutenRewardFinishedLayout(MainActivity mainActivity) {
        super(mainActivity);
        // The base layout's flags are all set here, before any content is built, so the screen
        // opens with no service, no login and no second bar.
        setEnabledFXService(false);
        setRequireLogin(false);
        setShowSecondBar(false);
        setRootScreenId(ScreenId.RAKUTEN_REWARD_FINISHED);
        setTitle(R.string.MENUITEM_RAKUTEN_REWARD_FINISHED);
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        // 16 scaled by mScale, with the int cast dropping any fraction: mScale 2.0 gives 32
        // pixels, and 1.33 gives 21.
        int padding = (int) (16 * mScale);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(getContext());
        getThemeManager().formatTextLabel(message);
        message.setGravity(Gravity.CENTER_HORIZONTAL);
        message.setText("リワードのサービスは終了しました。\nご利用いただきありがとうございました。");
        // Full width lets CENTER_HORIZONTAL centre each line across the padded width, not inside a
        // box only as wide as the text.
        layout.addView(message, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
