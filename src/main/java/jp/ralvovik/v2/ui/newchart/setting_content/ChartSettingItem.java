/*
 * Holds the state of one checkable row in a chart settings list: a title, a tag, a checked flag
 * and a show-button flag. Once the item is bound to a RoundedTableItem, setCheck keeps the flag
 * and the row's check image in step. setChecked and the other setters change only fields.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.view.View;
import android.widget.ImageView;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.ui.common.RoundedTableItem;

public class ChartSettingItem {

    private boolean mChecked;
    private String mTitle;
    private boolean mShowButton;
    private String mTag;

    private RoundedTableItem mTableItem;

    public ChartSettingItem(boolean checked, String title, boolean showButton, String tag) {
        mChecked = checked;
        mTitle = title;
        mShowButton = showButton;
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public boolean isShowButton() {
        return mShowButton;
    }

    /**
     * Updates the flag and shows or hides img_check in the bound row. It needs setTableItem to
     * have run first, because mTableItem is otherwise null.
     */
    public void setCheck(boolean checked) {
        mChecked = checked;

        ImageView imgCheck = (ImageView) mTableItem.getView().findViewById(R.id.img_check);
        imgCheck.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public void setShowButton(boolean showButton) {
        mShowButton = showButton;
    }

    /**
     * Binding re-applies the stored flag, so an item created as checked shows its image straight
     * away.
     */
    public void setTableItem(RoundedTableItem tableItem) {
        mTableItem = tableItem;

        setCheck(mChecked);
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
