/*
 * Builds a settings screen where the user reorders menu screens by dragging and switches up to six
 * of them on as shortcuts. onCreateContentLayout connects a RecyclerView to
 * ShortcutSettingAdapter, whose list starts from the order and names saved in AppSettings. It also
 * attaches an ItemTouchHelper that moves entries in that list, and a popup whose single item
 * rebuilds the list from defaults. The list exists only in the adapter until saveSettings writes
 * it back, which happens on going back and on destroy; pausing only closes the popup.
 */
package jp.ralvovik.v2.ui.shortcut_setting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.AppSettings;

import app.widget.CheckableText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.menu.MenuAdapter;
import jp.ralvovik.v2.menu.MenuItemInfo;
import jp.ralvovik.v2.ui.common.CustomSwitchButton;
import jp.ralvovik.v2.ui.common.CustomToast;

import org.json.JSONArray;

/**
 * ショートカット設定画面
 */
public class ShortcutSettingContentLayout extends BaseContentGroupLayout {
    /**
     * Created in onCreateContentLayout; the lifecycle callbacks at the end of the class use it
     * without a null check, so they rely on the content layout having been built first.
     */
    private ShortcutSettingAdapter shortcutSettingAdapter;
    /**
     * Kept in a field so each row's drag handle can start a drag on its own holder; rows check it
     * for null before use.
     */
    private ItemTouchHelper itemTouchHelper;

    //メニュー用ポップアップ
    private PopupWindow popupWindow;

    // コンストラクタ
    public ShortcutSettingContentLayout(MainActivity mainScreen) {
        super(mainScreen);
        setEnabledFXService(false);
        setRootScreenId(ScreenId.APP_INIT_SETTING);
        setTitle(R.string.SCREENNAME_SHORTCUT_SETTING);
        setEnabledTopRightBtn(false);
        setShowSecondBar(false);

    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {

        // Inflated without a parent, so the root's layout params from the XML are not applied
        // here.
        View lay = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_setting_shortcut, null);

        RecyclerView recyclerView = (RecyclerView) lay.findViewById(R.id.list_setting_shortcut);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(/* context = */ getMainActivity());
        recyclerView.setLayoutManager(layoutManager);

        getThemeManager().setBgTable(recyclerView);

        MainActivity context = getMainActivity();
        // Rows are separated by the app's own divider drawable instead of the default list
        // divider.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        Resources res = getResources();
        Drawable drawable = res.getDrawable(R.drawable.divider, null);
        dividerItemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Only vertical drags are allowed and the swipe directions are 0, so onSwiped is never
        // triggered and rows cannot be swiped away.
        ItemTouchHelper.SimpleCallback callback =
                new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {

                    @Override
                    public boolean isLongPressDragEnabled(){
                        // Long-press dragging is off; drags begin only when a row's drag handle
                        // receives ACTION_DOWN, as set up in onBindViewHolder.
                        return false;
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                          RecyclerView.ViewHolder target) {
                        // Each move reported by the helper is applied to the adapter list at once,
                        // so the list order matches the screen and is what saveSettings writes;
                        // returning true tells the helper the move was accepted.
                        final int fromPos = viewHolder.getAdapterPosition();
                        final int toPos = target.getAdapterPosition();
                        shortcutSettingAdapter.moveItem(fromPos, toPos);
                        return true;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

                    @Override
                    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                        // While a row is being dragged, its background is tinted black at alpha 86
                        // of 255, about a third opacity; clearView restores full transparency when
                        // the drag ends.
                        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                            ((ShortcutSettingAdapter.ViewHolder) viewHolder).setBackgroundAlpha(86);
                        }
                    }

                    @Override
                    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                        // The default clearView resets the row's drag state first, then the tint
                        // is removed.
                        super.clearView(recyclerView, viewHolder);
                        ((ShortcutSettingAdapter.ViewHolder) viewHolder).setBackgroundAlpha(0);
                    }
                };
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        itemTouchHelper = touchHelper;
        itemTouchHelper.attachToRecyclerView(recyclerView);

        shortcutSettingAdapter = new ShortcutSettingAdapter();
        // Stable ids come from getItemId, which returns each item's screenId, so screenIds must
        // differ between items for moves and rebinds to keep the right views.
        shortcutSettingAdapter.setHasStableIds(true);
        recyclerView.setAdapter(shortcutSettingAdapter);

        // ポップアップの生成
        popupWindow = createPopupWindow();

        // メニューアイコンのセットアップ
        Context context2 = getContext();

        // アイコンの設定
        ImageView menuButton = new ImageView(context2);
        menuButton.setImageResource(R.drawable.baseline_more_vert_white_24);
        // A 32dp minimum size, converted with dp2px, keeps the icon a usable touch target at any
        // density.
        menuButton.setMinimumWidth(dp2px(32));
        menuButton.setMinimumHeight(dp2px(32));
        menuButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // クリックリスナーの登録
        menuButton.setOnClickListener(new ShortcutClickListener(this, menuButton, 0));

        addLayoutToRightTopBar(menuButton);

        return lay;
    }

    /**
     * ポップアップの生成
     */
    private PopupWindow createPopupWindow() {
        // The same PopupWindow instance is both returned and passed to the reset item's listener,
        // so that listener dismisses the very window stored in popupWindow.
        PopupWindow popupWindow = new PopupWindow(getMainActivity());

        LinearLayout layout = new LinearLayout(getMainActivity());
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        layout.setOrientation(LinearLayout.VERTICAL);
        // Example: at density 2.0, 20dp and 10dp become 40px of horizontal and 20px of vertical
        // padding.
        int padding = dp2px(20);
        int smallPadding = dp2px(10);
        layout.setPadding(padding, smallPadding, padding, smallPadding);

        // 既定値に戻すメニュー項目
        TextView resetMenuItem = new TextView(getMainActivity());
        resetMenuItem.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        resetMenuItem.setText("既定値に戻す");
        resetMenuItem.setTextColor(Color.WHITE);
        resetMenuItem.setTextSize(16);
        // Action code 1 makes ShortcutClickListener call resetFromPopup with this window.
        resetMenuItem.setOnClickListener(new ShortcutClickListener(this, popupWindow, 1));
        layout.addView(resetMenuItem);

        popupWindow.setContentView(layout);
        // Being focusable and touchable outside lets a tap outside the popup close it, so the menu
        // can be left without choosing reset.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return popupWindow;
    }

    /**
     * 既定値に戻すメニュー項目のクリック処理
     */
    public static void resetFromPopup(ShortcutSettingContentLayout layout, PopupWindow window, View view) {
        // Reset only rebuilds the in-memory list from defaults; nothing is written to AppSettings
        // until saveSettings runs on going back or on destroy.
        layout.shortcutSettingAdapter.reset();
        if (window.isShowing()) {
            window.dismiss();
        }
    }

    /**
     * メニューアイコンのクリック処理（ポップアップを表示する）
     */
    public static void showPopupMenu(ShortcutSettingContentLayout layout, ImageView anchor, View view) {
        // The popup opens just below the menu icon; its window is created once in
        // onCreateContentLayout and reused on every click.
        layout.popupWindow.showAsDropDown(anchor);
    }

    /**
     * DensityからPixel変換
     */
    private int dp2px(int dp) {
        // The cast truncates toward zero: at density 2.75, 32dp gives 88px and 10dp gives 27px
        // (27.5 truncated).
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * AdapterクラスはRecyclerView.Adapterを継承する
     */
    public class ShortcutSettingAdapter extends RecyclerView.Adapter<ShortcutSettingAdapter.ViewHolder> {
        /**
         * Holds every shortcut-capable menu item in display order along with its checked state; an
         * item's position here is both its row position and its saved order.
         */
        private final List<ShortcutItem> shortcutItemList;

        public ShortcutSettingAdapter() {
            shortcutItemList = new ArrayList<>();
            // Passing false makes the initial contents follow the saved order and names instead of
            // the defaults.
            shortcutItemList.addAll(buildShortcutItemList(false));

        }
        /**
         * Returns the checked items in current list order, which is the order saveSettings writes
         * their activity names; the result is empty if none are checked.
         */
        private List<ShortcutItem> getCheckedItems() {
            ArrayList<ShortcutItem> destination = new ArrayList<>();
            for (ShortcutItem shortcutItem : shortcutItemList) {
                if (shortcutItem.isChecked) {
                    destination.add(shortcutItem);
                }
            }
            return destination;
        }
        /**
         * layout_setting_shortcut_item.xmlの部品を保持する
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private View view;
            private TextView screenName;
            private CustomSwitchButton switchSelector;
            private ImageView dragHandle;

            public ViewHolder(View v) {
                super(v);
                view = v;
                screenName = (TextView) v.findViewById(R.id.text_screen_name);
                switchSelector = (CustomSwitchButton) v.findViewById(R.id.switch_selector);
                dragHandle = (ImageView) v.findViewById(R.id.drag_handle);
            }

            /**
             * Only the alpha varies and the colour is always black, so 0 leaves the row background
             * fully transparent.
             */
            public void setBackgroundAlpha(int alpha) {
                view.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
            }
        }

        public class ShortcutItem {
            private final String label;
            private final String activityName;
            private final int screenId;
            /**
             * Mutable because the row's switch writes its new state here through the
             * checked-change listener; the other fields fix the item's identity.
             */
            private boolean isChecked;
            public ShortcutItem(String label, String activityName, int screenId, boolean isChecked) {
                this.label = label;
                this.activityName = activityName;
                this.screenId = screenId;
                this.isChecked = isChecked;
            }
        }

        /**
         * Adapterの生成時に呼ばれるメソッド
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup v, int i) {
            // 自作のxmlと連携する
            View v1 = LayoutInflater.from(v.getContext()).inflate(R.layout.layout_setting_shortcut_item, v, false);

            return new ViewHolder(v1);
        }

        /**
         * 各部品にデータを設定するメソッド
         * @param i：上から何行目か
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            final ShortcutItem item = shortcutItemList.get(i);
            viewHolder.screenName.setText(item.label);

            // The listener is cleared before setChecked so that a recycled holder's previous
            // listener cannot copy this item's state into the item it was last bound to.
            viewHolder.switchSelector.setOnCheckedChangeListener(null);
            viewHolder.switchSelector.setChecked(item.isChecked);
            // Consuming ACTION_DOWN by returning true keeps the switch from toggling. The cap
            // applies only when turning a switch on: with six items already checked, a seventh is
            // refused with a toast, while unchecking is always allowed. Every other case returns
            // false, so the switch handles the touch normally.
            viewHolder.switchSelector.setOnTouchListener(
                    (v, ev) -> {
                        if (ev.getAction() == MotionEvent.ACTION_DOWN){
                            final CheckableText csb = (CheckableText) v;
                            // 6個以上は選択できないようにする
                            if (!csb.isChecked()) {
                                List<ShortcutItem> checkedItems = getCheckedItems();
                                if (checkedItems.size() >= 6) {
                                    // チェックを変えずに抜ける
                                    CustomToast.showToastShort(
                                            getMainActivity(),
                                            getMainActivity().getString(R.string.SETTING_MESSAGE_SHORTCUT_OVER_CAPACITY, 6));

                                    return true;
                                }
                            }
                        }
                        return false;
                    });
            // Writes the toggle straight into the item, so getCheckedItems and saveSettings see it
            // without any refresh.
            viewHolder.switchSelector.setOnCheckedChangeListener(
                    (v, isChecked) -> item.isChecked = isChecked);

            // ドラッグハンドルのタッチリスナーを設定
            viewHolder.dragHandle.setOnTouchListener((v, event) -> {
                // Starting the drag on ACTION_DOWN is what makes rows draggable, since long-press
                // dragging is turned off; returning false leaves the touch to other handlers.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // ドラッグ開始
                    if (itemTouchHelper != null) {
                        itemTouchHelper.startDrag(viewHolder);
                    }
                }
                return false;
            });
        }

        /**
         * メニュー項目を並び替える
         * @param fromPos 移動元
         * @param toPos   移動先
         */
        public void moveItem(int fromPos, int toPos) {
            // Equal positions return without notifying. Example: for items [A, B, C], moving 0 to
            // 2 removes A to give [B, C], then inserts at index 2 to give [B, C, A].
            if (fromPos == toPos) {
                return;
            }
            ShortcutItem fromItem = shortcutItemList.get(fromPos);
            shortcutItemList.remove(fromPos);
            shortcutItemList.add(toPos, fromItem);
            notifyItemMoved(fromPos, toPos);
        }

        @Override
        public int getItemCount() {
            // リストのアイテム数を返す
            return shortcutItemList.size();
        }

        @Override
        public long getItemId(int position) {
            // positionからそのデータを一意に表すidを返す
            long id = -1;
            // On an empty list -1 is returned; otherwise the item's screenId serves as its stable
            // id.
            if (!shortcutItemList.isEmpty()) {
                id = shortcutItemList.get(position).screenId;
            }
            return id;
        }

        /**
         * 設定を保存する
         */
        public void saveSettings() {
            // Writes two keys: shortcut_orders gets the screenId of every item in current order,
            // and shortcut_array gets the activity names of the checked items only, also in
            // current order.
            AppSettings appSettings = getMainActivity().getFXManager().getAppSettings();

            // screenIdの配列に変換
            int[] screenIdArray = new int[shortcutItemList.size()];
            for (int i = 0; i < screenIdArray.length; i++) {
                ShortcutItem item = shortcutItemList.get(i);
                screenIdArray[i] = item.screenId;
            }

            List<Integer> orderList;
            {
                orderList = new ArrayList<>();
                for (int screenId : screenIdArray) {
                    orderList.add(screenId);
                }
            }
            // 並び順をJSON配列にして保存する
            JSONArray orderArray = new JSONArray();
            for (Integer screenId : orderList) {
                orderArray.put(screenId.intValue());
            }
            appSettings.putValue(orderArray, "shortcut_orders");

            // 選択されている項目のactivityNameを設定する
            List<ShortcutItem> shortcutItemList = getCheckedItems();
            String[] activityNames = new String[shortcutItemList.size()];
            for (int i = 0; i < shortcutItemList.size(); i++) {
                ShortcutItem item = shortcutItemList.get(i);
                activityNames[i] = item.activityName;
            }

            List<String> nameList;
            {
                nameList = new ArrayList<>();
                for (String name : activityNames) {
                    nameList.add(name);
                }
            }

            appSettings.putInt(0, "shortcut_array");
            JSONArray nameArray = new JSONArray();
            for (String name : nameList) {
                nameArray.put(name);
            }
            appSettings.putValue(nameArray, "shortcut_array");
        }

        /**
         * メニューデータから指定したリスト形式でデータを構築する（ショートカット設定用）
         * @param reset リセットするかどうか
         * @return データ
         */
        private List<ShortcutItem> buildShortcutItemList(boolean reset) {
            // Example with reset true: orders is null, so unchecked items keep their menu order
            // and the checked ones move to the front in the order of the default names.
            ArrayList<ShortcutItem> destination = new ArrayList<>();

            // メニューデータの取得
            MenuAdapter adapter = new MenuAdapter(getMainActivity());

            // ショートカット無効の項目をここでふるい分け
            ArrayList<MenuItemInfo> allItems = new ArrayList<>();

            // Items flagged as not allowed as shortcuts are dropped first, so they never appear in
            // the list even if saved settings name them.
            for (int i = 0; i < adapter.getCount(); i++) {
                MenuItemInfo info = (MenuItemInfo) adapter.getItem(i);
                if (!info.isDisableShortcut()) {
                    allItems.add(info);
                }
            }

            AppSettings appSettings = getMainActivity().getFXManager().getAppSettings();

            // 前回保存したデータを読み込む
            List<Integer> orders = reset ? null : appSettings.getShortcutOrders();
            ArrayList<String> names = reset ? new ArrayList<>(Arrays.asList(
                    "Rate",
                    "Chart",
                    "PositionList",
                    "OrderList",
                    "QuickOrder",
                    "OpenOrder")) : appSettings.getShortcutNames();

            // Saved-order path: each saved screenId is matched to a remaining menu item and
            // appended, and ids with no match are skipped. Removing each match from allItems means
            // a repeated id adds its item only once, and only unmatched items remain for the next
            // loop.
            if (orders != null) {
                for (int screenId : orders) {
                    MenuItemInfo targetMenuItem = null;
                    for (MenuItemInfo info : allItems) {
                        if (info.getScreenId() == screenId) {
                            targetMenuItem = info;
                            break;
                        }
                    }

                    if (targetMenuItem != null) {
                        ShortcutItem newItem = new ShortcutItem(targetMenuItem.getLabel(), targetMenuItem.getActivityName(), targetMenuItem.getScreenId(), names.contains(targetMenuItem.getActivityName()));
                        destination.add(newItem);
                        allItems.remove(targetMenuItem);
                    }
                }

                // Menu items absent from the saved order are appended after the saved ones, in
                // menu order.
                for (MenuItemInfo info : allItems){
                    ShortcutItem newItem = new ShortcutItem(info.getLabel(), info.getActivityName(), info.getScreenId(), names.contains(info.getActivityName()));
                    destination.add(newItem);
                }

            } else {
                // No saved order: checked items are collected apart, sorted by their position in
                // names and put before the unchecked items. Example: names [Rate, Chart] with menu
                // order Chart, X, Rate yields Rate, Chart, X.
                ArrayList<ShortcutItem> checkedItems = new ArrayList<>();
                for (MenuItemInfo info : allItems){
                    ShortcutItem newItem = new ShortcutItem(info.getLabel(), info.getActivityName(), info.getScreenId(), names.contains(info.getActivityName()));
                    if (newItem.isChecked) {
                        checkedItems.add(newItem);
                        continue;
                    }
                    destination.add(newItem);
                }
                // チェック済みの項目をnamesの順序に従ってソートして先頭に登録する
                Collections.sort(
                        checkedItems, new ActivityOrderComparator(names));
                destination.addAll(0, checkedItems);
            }

            Objects.toString(appSettings.getShortcutOrders());
            appSettings.getShortcutNames().toString();
            return destination;
        }

        // activityOrder内の位置で比較する
        public static int compareByActivityOrder(List<String> activityOrder, ShortcutItem item1, ShortcutItem item2) {
            // indexOf gives -1 for a name missing from the list, which sorts such an item first;
            // otherwise the item earlier in activityOrder sorts first. Example: Rate at 0 and
            // Chart at 1 give 0 - 1 = -1, placing Rate first.
            int index1 = activityOrder.indexOf(item1.activityName);
            int index2 = activityOrder.indexOf(item2.activityName);
            return index1 - index2;
        }

        public void reset() {
            // The list is cleared and rebuilt from defaults, and notifyDataSetChanged then redraws
            // every row, since positions and checked states can all change.
            shortcutItemList.clear();
            shortcutItemList.addAll(buildShortcutItemList(true));
            notifyDataSetChanged();
        }
    }

    // --------------------------------------------------
    // BaseContentGroupLayout_onBackToPreviousScreen
    // --------------------------------------------------
    @Override
    public void onBackToPreviousScreen() {
        // The settings are saved before the popup is closed, and this happens each time the user
        // goes back.
        shortcutSettingAdapter.saveSettings();
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Writes the same state as onBackToPreviousScreen, so changes are kept even when the
        // screen is destroyed without going back.
        shortcutSettingAdapter.saveSettings();
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onPauseScreen() {
        // Pausing only closes the popup; the list is not saved here.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
