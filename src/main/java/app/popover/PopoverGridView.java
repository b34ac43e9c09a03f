/*
 * Lays out a popover's grid of string items with an optional title and an optional always-use
 * checkbox, inflated into this LinearLayout. The constructors store the items and settings in
 * fields before initViews reads them to fill the adapter, column count, title and checkbox. The
 * width and height setters rebuild the main layout's parameters. The click listener, checkbox and
 * owning popover are read by the item click handler on each click.
 */
package app.popover;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import f3.PopoverGridAdapter;

import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;

/**
 * アイテムを選択して受信するグリッドレイアウトを作成します。
 */
public final class PopoverGridView extends LinearLayout {
    public Context context = null;

    public GridView gridView = null;

    /**
     * Target of setWidth and setHeight. It is assigned in initViews, which each constructor runs
     * first.
     */
    public LinearLayout mainLayout;

    /**
     * Read on each item click to report the always-use state, and reset to unchecked in initViews.
     */
    public AppCompatCheckBox alwaysUseCheckBox;

    public final String checkBoxText;

    public StateListDrawable[] itemBackgrounds;

    /**
     * グリッドのアイテムをクリックした時のリスナー
     */
    public OnGridItemClickListener gridItemClickListener = null;

    /**
     * Starts empty, so a null list in the list constructor yields an empty grid.
     */
    public String[] items = new String[0];

    public int itemSpacing;

    /**
     * The number of columns to show in the grid.
     */
    public int columns = 1;

    /**
     * The title of the grid.
     */
    public String title = null;

    /**
     * グリッドを囲むポップオーバー
     */
    public Popover popover = null;

    /**
     * 内蔵するコンテナーのデフォルト幅
     */
    public int width = -1;

    /**
     * 内蔵するコンテナーの高さ。
     */
    public int height = -2;

    /**
     * グリッドの最大高さ
     */
    public int heightLimit = -1;

    /**
     * Copies the list into a new array of the same size. Every field that initViews reads is set
     * before it is called.
     */
    public PopoverGridView(MainActivity context, String title, List itemList, int numColumns, String checkBoxText) {
        super(context);
        this.context = context;
        if(itemList != null){
            items = new String[itemList.size()];
            itemList.toArray(items);
        }
        this.columns = numColumns;
        this.title = title;
        this.checkBoxText = checkBoxText;

        initViews();
    }

    public PopoverGridView(MainActivity context, String title, String[] items, int numColumns) {
        super(context);
        this.context = context;
        this.items = items;
        this.columns = numColumns;
        this.title = title;
        this.checkBoxText = null;

        initViews();
    }

    /**
     * Set by Popover right after construction; the item click handler dismisses this popover after
     * each click.
     */
    public void setPopover(Popover pop) {
        this.popover = pop;
    }

    /**
     * Both setters build new LayoutParams from width and height together. The defaults -1 and -2
     * are MATCH_PARENT and WRAP_CONTENT.
     */
    public void setWidth(int width) {
        this.width = width;
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(this.width,
                                                                 this.height));
    }

    public void setHeight(int height) {
        this.height = height;
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(this.width,
                                                                 this.height));
    }

    public int getHeightLimit() {
        return heightLimit;
    }

    public void setHeightLimit(int heightLimit) {
        this.heightLimit = heightLimit;
    }

    public final void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates into this view, so the ids below are found among its children.
        inflater.inflate(R.layout.grid_popover_layout, this);

        mainLayout = (LinearLayout)this.findViewById(R.id.grid_popover_main_layout);

        // 初期グリッドの設定
        gridView = (GridView)this.findViewById(R.id.grid_view);
        // The adapter receives this view, through which each cell's click handler reaches the
        // listener, checkbox and popover.
        PopoverGridAdapter adapter = new PopoverGridAdapter(this,
                                                            items);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(columns);

        // タイトルの設定
        TextView titleText = (TextView)this.findViewById(R.id.title);
        // The title shows only when it is non-null and non-empty; Popover.showAtSide uses the same
        // test when it counts a title row.
        if (title != null && ! title.equalsIgnoreCase("")) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        } else {
            titleText.setVisibility(View.GONE);
        }

        // チェックボックスの設定
        alwaysUseCheckBox = (AppCompatCheckBox)this.findViewById(R.id.popover_use_always_checkbox);
        alwaysUseCheckBox.setChecked(false);
        // A null or empty text hides the checkbox, which is unchecked either way.
        if (checkBoxText != null && checkBoxText.length() > 0) {
            alwaysUseCheckBox.setText(checkBoxText);
            alwaysUseCheckBox.setVisibility(View.VISIBLE);
        } else {
            alwaysUseCheckBox.setVisibility(View.GONE);
        }
    }

    public GridView getGridView() {
        return gridView;
    }

    public void setOnGridItemClickListener(OnGridItemClickListener listener) {
        gridItemClickListener = listener;
    }

    public void setTitleColor(int color) {
        ((TextView)findViewById(R.id.title)).setTextColor(color);
    }
}
