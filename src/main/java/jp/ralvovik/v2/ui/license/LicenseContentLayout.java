/*
 * Builds a non-interactive list screen that shows the license texts bundled as raw resources.
 * onCreateContentLayout reads each listed resource through getLicenseText, which splits the text
 * into lines. It concatenates all lines into one list, with an empty entry before the first text
 * and after every text. An ArrayAdapter then shows one line per row in small white monospace text,
 * with every row disabled.
 */
package jp.ralvovik.v2.ui.license;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import app.logging.AppLogger;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;

/**
 * ライセンス。<br>
 */
@SuppressLint("ViewConstructor")
public class LicenseContentLayout extends BaseContentGroupLayout {
    /** ログ用タグ。 */
    private static String TAG = LicenseContentLayout.class.getSimpleName();

    /**
     * コンストラクタ。
     * @param mainActivity MainActivity
     */
    public LicenseContentLayout(MainActivity mainActivity) {
        super(mainActivity);
        setEnabledFXService(false);
        setRequireLogin(false);
        setShowSecondBar(false);
        setRootScreenId(27);

        setTitle(R.string.MENUITEM_LICENSE);
    }

    /**
     * リソースに含まれるライセンステキストをロード、行に分けて返す。<br>
     * @param resourceId 対象のリソースID
     * @return 行リスト
     */
    private List<String> getLicenseText(int resourceId) {
        // Reads the resource as UTF-8 line by line; readLine drops the line terminators, so each
        // list entry is one text line.
        InputStream is = getContext().getResources().openRawResource(resourceId);
        List<String> rows = new ArrayList<String>();
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            String line;
            while ((line=br.readLine()) != null) {
                rows.add(line);
            }
        } catch (IOException e) {
            AppLogger.error(TAG,"failed to license file. " + e.toString());
            // On a read error the partly filled list is replaced by an empty one, so a failing
            // resource contributes no lines instead of a truncated text; the caller still adds the
            // blank separator after it.
            rows = new ArrayList<String>();
        } finally {
            // Closing the reader also closes the underlying resource stream; a failure on close is
            // ignored because the lines are already collected.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        return rows;
    }

    /**
     * View生成。
     * @param savedInstanceState 状態復帰用データ
     * @return 内容領域View
     */
    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final ListView layout = (ListView)inflater.inflate(R.layout.list_license, null);
        // Focus is turned off for the list and its items, so the rows behave as plain text.
        layout.setFocusable(false);
        layout.setItemsCanFocus(false);

        //テーマ対応
        getThemeManager().setBgTable(layout);


        List<String> items = new ArrayList<String>();
        // The leading empty row leaves a blank gap at the top; for example, two resources of 3 and
        // 2 lines produce 1 + 3 + 1 + 2 + 1 = 8 rows.
        items.add("");
        // The order of this array is the order in which the texts appear on screen.
        int[] resources = new int[]{
            R.raw.license_menudrawer,
            R.raw.license_newquickaction3d,
            R.raw.license_androidwheel,
            R.raw.license_dragsortlistview,
            R.raw.license_switchbackport,
            R.raw.license_stickylistheader,
            R.raw.license_angular,
            R.raw.license_firebasecrashlytics
        };

        for (int r : resources) {
            items.addAll(getLicenseText(r));
            items.add("");
        }

        {
            final float density = getResources().getDisplayMetrics().density;
            layout.setAdapter(new ArrayAdapter<String>(mMainActivity, android.R.layout.simple_list_item_1, items) {
                @Override
                public boolean areAllItemsEnabled() {
                    // Reporting no item as enabled keeps the list from showing a selection or
                    // accepting clicks on any row.
                    return false;
                }

                @Override
                public boolean isEnabled(int position) {
                    return false;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    final TextView view;
                    // Recycled rows keep the styling applied when they were first created, so only
                    // their text is replaced.
                    if(convertView != null) {
                        view = (TextView)convertView;
                    } else {
                        view = (TextView)super.getView(position, convertView, parent);
                        view.setTextColor(0xFFFFFFFF);

                        // Text size is 7 density-independent pixels, and the horizontal padding is
                        // 5dp converted to pixels; at density 2.0 that is 10 px on each side.
                        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7f);
                        view.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
                        view.setPadding((int)(5*density),0,(int)(5*density),0);

                        // A zero minimum height lets each row shrink to a single text line,
                        // including the blank separator rows.
                        view.setMinHeight(0);
                        view.setMinimumHeight(0);

                        // -1 and -2 mean match-parent width and wrap-content height.
                        view.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
                    }
                    view.setText(getItem(position));
                    return view;
                }
            });

        }
        return layout;
    }
}
