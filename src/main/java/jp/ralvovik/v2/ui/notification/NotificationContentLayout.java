/*
 * Shows the notice list when logged in. On the first logged-in resume it builds the adapter, then
 * fetches the all-member notices and the personal notices one after the other, merges them, sorts
 * them newest first and hands them to the list on the view's queue. Each record's ID joins the
 * type code and the server's informationId with a colon, and the detail screen splits it again.
 * Tapping a row opens the detail screen with that ID and the de-duplicated ID list, and a throttle
 * gate holds back further taps until that screen returns. A progress dialog covers the search and
 * is dismissed on success, error, pause or destroy.
 */
package jp.ralvovik.v2.ui.notification;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.SharedHelpers;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.core.graphics.ColorUtils;

import app.settings.ThrottleGate;

import app.trading.Amount;
import app.trading.EventRelay;
import app.trading.JsonFieldReader;
import app.trading.Promise;
import app.trading.RawResponse;
import app.trading.DateTime;
import app.trading.TradingClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.adapter.BaseListAdapter;
import jp.ralvovik.v2.ui.common.layout.CustomListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationContentLayout extends BaseContentGroupLayout{

    /**
     * The codes 0 and 1 are the prefixes written into record IDs and parsed back by the detail
     * screen.
     */
    public static enum InformationType {
        ALLCUSTOMER(0), PERSONAL(1);

        public final int code;

        InformationType(int code) {
            this.code = code;
        }

        /**
         * Linear match on code; any other number gives null.
         */
        public static InformationType getByCode(int code) {
            for (InformationType value : InformationType.values()) {
                if (value.code == code) {
                    return value;
                }
            }
            return null;
        }

        /**
         * Text that is not a number also gives null, so callers see null for both bad and unknown
         * codes.
         */
        public static InformationType parse(String code) {
            try {
                return getByCode(Integer.parseInt(code));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        public static String getText(InformationType type, MainActivity ma) {
            switch (type) {
            case ALLCUSTOMER:
                return "会員の皆様へ";
            case PERSONAL:
                // The personal label is built from the customerName held in the client settings,
                // followed by a fixed suffix.
                return SharedHelpers.appendBoth(new StringBuilder(), ma.raptor.settings.customerName, "様へのお知らせ");
            default:
                return "";
            }
        }
    }

    /**
     * Interface of Records
     */
    public static interface Information {

        /**
         * The key used by the list and detail screens; the records built here prefix it with the
         * type code, so the same informationId can appear under both types.
         */
        String getId();

        DateTime getDisplayStartDateTime();

        String getHeadLine();

        Amount getChannel();

        String getInformationId();

        InformationType getInformationType();
    }

    private CustomListView listView;

    // 項目タップの多重発火を防ぐ
    private final ThrottleGate fireControlTimer = new ThrottleGate();

    /**
     * Shared by search start, success, error, pause and destroy; hideProgress dismisses it at most
     * once and then clears the field.
     */
    private AlertDialog progressDialog;

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Created once, on the first logged-in resume; because it is then non-null, later resumes do
     * not search again.
     */
    private InformationListPagingAdapter adapter;

    @Override
    public void onBackFromNextScreen(Object data) {
        // Reopens the tap gate that onItemClick closed, once the detail screen has returned.
        fireControlTimer.blocked = false;
    }

    @Override
    public void onResumeScreen() {
        super.onResumeScreen();

        if (getMainActivity().raptor.settings.loggedIn) {
            // Only the first logged-in resume builds the adapter and searches; later resumes keep
            // the list already loaded.
            if (adapter == null) {
                // アダプタを定義
                adapter = new InformationListPagingAdapter(getMainActivity());
                // アダプタにリスナーを設定
                adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Taps that arrive while the gate is throttled are dropped, so a double
                        // tap opens only one detail screen.
                        if (fireControlTimer.isThrottled()) {
                            return;
                        }
                        fireControlTimer.blocked = true;

                        Information information = adapter.getItem(position);

                        Bundle bundle = new Bundle();
                        bundle.putString("id", information.getId());

                        // The detail screen pages through these IDs in this order.
                        List<Information> items = adapter.getItems();
                        int size = items.size();

                        String[] itemArray = new String[size];

                        for (int i = 0; i < size; i++) {
                            itemArray[i] = items.get(i).getId();
                        }

                        // 重複を省いたItemArrayを用意する
                        Set<String> distinctItemSet = new LinkedHashSet<String>(Arrays.asList(itemArray));
                        // LinkedHashSet drops repeats but keeps first-seen order; for example,
                        // [0:A, 1:B, 0:A] becomes [0:A, 1:B].
                        ArrayList<String> distinctItemArray = new ArrayList<String>(distinctItemSet);

                        bundle.putStringArrayList("id_list", distinctItemArray);

                        // The keys "id", "id_list" and "rootScreenId" are the ones the detail
                        // screen reads back.
                        bundle.putInt("rootScreenId", getRootScreenId());
                        openNextScreen(new NotificationDetailContentLayout(getMainActivity(), bundle), null);
                    }
                });
                // The adapter is attached before the search starts, so the result only has to be
                // pushed into it.
                listView.setAdapter(adapter);
                searchInformation();
            }
        }
    }

    public NotificationContentLayout(MainActivity context) {
        super(context);
        setRootScreenId(ScreenId.INFORMATION_ALL);
        setTitle(R.string.SCREENNAME_INFORMATION_ALL);
        setRequireLogin(true);
        setEnabledFXService(false);
        setShowSecondBar(false);

        setupView();
    }

    // jsonobjectを変換
    private Information convertJsonToInformation(final TradingClient raptor, final JSONObject json, final NotificationContentLayout.InformationType infoType) {
        // Every field is read once here, and the returned record keeps those values.
        final JsonFieldReader fields = new JsonFieldReader();
        fields.context = raptor;
        fields.json = json;

        final String infoId = fields.readString("informationId");
        final DateTime startDateTime = fields.readDateTime("displayStartDateTime");
        final String headLine = fields.readString("headLine");
        final Amount channel = fields.readValue("channel");
        return new Information() {

            @Override
            public String getId() {
                // For example, type PERSONAL with informationId "123" gives "1:123"; the detail
                // screen splits it at the first colon.
                return getInformationType().code + ":" + infoId;
            }

            @Override
            public DateTime getDisplayStartDateTime() {
                return startDateTime;
            }

            @Override
            public String getHeadLine() {
                return headLine;
            }

            @Override
            public Amount getChannel() {
                return channel;
            }

            @Override
            public String getInformationId() {
                return infoId;
            }

            @Override
            public NotificationContentLayout.InformationType getInformationType() {
                return infoType;
            }
        };
    }

    // お知らせ一覧を検索
    private void searchInformation() {

        // Dismisses any dialog left from an earlier search before showing a new one.
        hideProgress();
        // プログレスダイアログ表示
        progressDialog = getMainActivity().showProgress();

        // リスナー登録、各コールバック
        ArrayList<Information> infos = new ArrayList<Information>();

        // The list infos is shared by both steps. chainPersonalSearch appends the all-member
        // records and returns the personal search's promise. mergeAndSort then appends the records
        // it receives and sorts them. The receiver set at the end of the chain hands errors to
        // postSearchError.
        loadCustomerData(InformationType.ALLCUSTOMER).then(results -> chainPersonalSearch(infos, results)).then(results -> mergeAndSort(infos, results)).receiver = error -> postSearchError(error);

    }

    // お知らせをサーバから取得
    private Promise loadCustomerData(final InformationType infoType) {
        final EventRelay informationsPromise = new EventRelay();
        String path;
        // Any type other than ALLCUSTOMER uses the customer-specific service path.
        if (infoType == InformationType.ALLCUSTOMER) {
            path = "/condor-server-ws/services/informationSearchService/searchInformation";
        } else {
            path = "/condor-server-ws/services/customerInformationSearchService/searchInformation";
        }
        // The parsed result and any request error both go to the same relay, so callers get one
        // promise per type.
        getMainActivity().raptor.startRequest(getMainActivity().raptor.createCompanyRequest(path)).then(result -> parseInformations(infoType, informationsPromise, result)).receiver = error -> passError(informationsPromise, error);

        return informationsPromise.queue;
    }

    Object parseInformations(InformationType infoType, EventRelay promise, Object result) {
        RawResponse response = (RawResponse) result;
        JSONObject json = response.parseJson();
        // optJSONArray gives null when the array is missing, and the loop condition then lets an
        // empty list be posted.
        JSONArray informations = json.optJSONArray("informationDtos");
        ArrayList<Information> infoList = new ArrayList<Information>();
        for (int index = 0; informations != null && index < informations.length(); index++) {
            JSONObject jsonObject = informations.optJSONObject(index);
            Information convertedJson = convertJsonToInformation(getMainActivity().raptor, jsonObject, infoType);
            infoList.add(convertedJson);
        }

        // Resolves the relay with the parsed list, which the next step chained in
        // searchInformation receives.
        promise.post(infoList);

        return null;
    }

    static void passError(EventRelay promise, Object error) {
        promise.postNow(error);
    }

    Object chainPersonalSearch(List<Information> infoList, Object results) {
        // Unchecked cast that relies on parseInformations having posted an ArrayList of
        // Information.
        List<Information> results1 = (List<Information>) results;
        infoList.addAll(results1);

        // The personal search's promise becomes this step's result in the chain.
        return loadCustomerData(InformationType.PERSONAL);
    }

    private void updateAdapter(List<Information> infoList) {
        // プログレス消去（UI同期）
        hideProgress();
        // set replaces the adapter's rows with a copy of infoList, and the notify call makes the
        // list redraw.
        adapter.set(infoList);
        adapter.notifyDataSetChanged();
    }

    Object mergeAndSort(List<Information> infoList, Object results) {
        List<Information> list = (List<Information>) results;
        infoList.addAll(list);

        // Sorts infos in place; afterwards the adapter receives this same list and copies it.
        Collections.sort(infoList, new Comparator<Information>() {

            @Override
            public int compare(Information leftInfo, Information rightInfo) {
                // Comparing right against left puts the newest start time first. Equal times fall
                // back to informationId in descending string order, so "9" comes before "10"
                // because the comparison is textual.
                int dateTime = rightInfo.getDisplayStartDateTime().compareMillis(leftInfo.getDisplayStartDateTime());
                if (dateTime != 0) {
                    return dateTime;
                }

                // 同時刻だったらお知らせIDで降順ソート
                return rightInfo.getInformationId().compareTo(leftInfo.getInformationId());
            }
        });

        // 降順ソートして、UI同期
        post(() -> updateAdapter(infoList));
        return null;
    }

    private void handleSearchError(Object error) {
        // プログレス削除
        hideProgress();
        // The message text comes from TradingClient.describeError, and the dialog has only a close
        // button.
        showErrorDialog(null, TradingClient.describeError(error), getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
    }

    void postSearchError(Object error) {
        // Goes through post so that dismissing the dialog and showing the error run on the view's
        // queue.
        post(() -> handleSearchError(error));
    }

    /**
     * Keeps its own copy of the records; getItems returns that live list, which the tap handler
     * reads to build the ID list.
     */
    public class InformationListPagingAdapter extends BaseListAdapter {

        private AdapterView.OnItemClickListener listener;

        private MainActivity mainActivity;

        private List<Information> list = new ArrayList<Information>();

        public InformationListPagingAdapter(MainActivity mainActivity) {
            super(mainActivity);
            this.mainActivity = mainActivity;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Information getItem(int position) {
            return list.get(position);
        }

        public List<Information> getItems() {
            return list;
        }

        @Override
        public View getView(final int position, View convertView) {
            // Rows are reused through convertView, so setItem and the click listener are applied
            // again on every bind, and each listener keeps the position of its own bind.
            InformationListPagingItemLayout ret;
            if (convertView == null) {
                ret = new InformationListPagingItemLayout(mainActivity);

                ret.setClickable(true);
                ret.setFocusable(true);
            } else {
                ret = (InformationListPagingItemLayout) convertView;
            }

            ret.setItem(getItem(position));
            if (listener != null) {
                View.OnClickListener clickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Calls the item listener with no AdapterView, and the position also
                        // serves as the row id.
                        listener.onItemClick(null, v, position, position);
                    }
                };
                ret.setOnClickListener(clickListener);
            }

            return ret;
        }

        /**
         * Copies data, so later changes to the caller's list do not show until set is called
         * again.
         */
        public void set(List<Information> data) {

            list.clear();
            list.addAll(data);
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.listener = listener;
        }
    }

    public class InformationListPagingItemLayout extends LinearLayout {

        private TextView textDisplayStartDateTime;

        private TextView textInformationType;

        private TextView textHeadLine;

        private View itemView;

        public InformationListPagingItemLayout(MainActivity mainActivity) {
            super(mainActivity);
            setupView();
        }

        public void setItem(Object record) {
            // 192 out of 255 is about 75% opacity.
            final int defaultAlpha = 192;
            // setAlphaComponent replaces the alpha instead of scaling it, so reading back a color
            // this method already set gives the same result on reused rows.
            int baseTextColor = textDisplayStartDateTime.getTextColors().getDefaultColor();
            int informationFontColor = ColorUtils.setAlphaComponent(baseTextColor, defaultAlpha);
            int yellowColor = ColorUtils.setAlphaComponent(Color.YELLOW, defaultAlpha);

            // The colors above are computed even for an argument that is not a record; such an
            // argument leaves the row unchanged.
            if (!(record instanceof NotificationContentLayout.Information)) {
                return;
            }
            Information infoRecord = (Information) record;

            // お知らせタイトル
            textHeadLine.setText(infoRecord.getHeadLine());

            // お知らせ時間
            DateTime date = infoRecord.getDisplayStartDateTime();
            // Zero-padded year/month/day hour:minute, taken from the DateTime fields.
            textDisplayStartDateTime.setText(String.format("%04d/%02d/%02d %02d:%02d", date.year, date.month, date.day, date.hour, date.minute));

            textDisplayStartDateTime.setTextColor(informationFontColor);

            // お知らせタイプ
            textInformationType.setText(InformationType.getText(infoRecord.getInformationType(), getMainActivity()));
            // Personal notices get the yellow variant of the type label color.
            if (infoRecord.getInformationType() == InformationType.ALLCUSTOMER) {
                textInformationType.setTextColor(informationFontColor);
            } else {
                textInformationType.setTextColor(yellowColor);
            }
        }

        public void setupView() {

            // With attachToRoot set to true, inflate returns this layout, so the lookups below
            // search its newly inflated children.
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.notification_list_item, this, true);
            textHeadLine = itemView.findViewById(R.id.text_notification_title);
            textDisplayStartDateTime = itemView.findViewById(R.id.text_notification_date);
            textInformationType = itemView.findViewById(R.id.text_notification_type);
        }

    }

    @Override
    public View onCreateContentLayout(Bundle arguments) {
        // rate_base supplies the list_rate and empty_view that setupView looks up.
        return LayoutInflater.from(getContext()).inflate(R.layout.rate_base, null);
    }

    private void setupView() {
        listView = findViewById(R.id.list_rate);

        // empty view for list view
        AppCompatTextView emptyView = (AppCompatTextView) findViewById(R.id.empty_view);
        // The list view shows this text whenever the adapter has no rows.
        emptyView.setText("現在お知らせはありません");
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this dismissal, a later success or error finds no dialog to hide.
        hideProgress();
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
        // Pausing dismisses the dialog; a search still running will call hideProgress again later,
        // which does nothing.
        hideProgress();
    }
}
