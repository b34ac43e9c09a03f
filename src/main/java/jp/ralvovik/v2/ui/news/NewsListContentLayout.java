/*
 * Screen listing news headlines for the vendors chosen in a condition header, fetched page by page
 * from the news search service. searchNews builds the request from the header's condition and a
 * page index. handleSearchResult turns each returned JSON entry into a lazily read HeadLine and
 * hands them, with the paging info, to the adapter. Failures go through NewsCallbacks and NewsTask
 * to showSearchError. Tapping a headline that has details opens NewsDetailContentLayout with the
 * keys of all detail-bearing items, and a footer requests the next page. The condition is saved to
 * app settings on pause and on destroy.
 */
package jp.ralvovik.v2.ui.news;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.settings.AppSettings;
import app.settings.ThrottleGate;

import app.trading.Amount;
import app.trading.AppConfig;
import app.trading.DateTime;
import app.trading.JsonArrayWrapper;
import app.trading.JsonBuilder;
import app.trading.JsonFieldReader;
import app.trading.NewsSource;
import app.trading.RawResponse;
import app.trading.HttpRequest;
import app.trading.TradingClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ConditionHeaderView;
import jp.ralvovik.ui.DeferredActionRunner;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.adapter.PagingAdapter;
import jp.ralvovik.v2.ui.common.layout.CustomListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ニュース一覧
 *
 * newsSearchService/searchNewsRequiredVendorId
 */
@SuppressLint("ViewConstructor")
public class NewsListContentLayout extends BaseContentGroupLayout {
    /**
     * Set when a tap starts opening details; cleared when the tapped item has no detail, or by
     * onBackFromNextScreen when the user returns from the opened screen.
     */
    private final ThrottleGate fireControlTimer = new ThrottleGate();

    @Override
    public void onBackFromNextScreen(Object data) {
        fireControlTimer.blocked = false;
    }

    /**
     * One headline entry. The implementation from convertJsonToHeadLine reads vendorId and newsId
     * once, and reads every other field from the JSON on each call.
     */
    public interface HeadLine {
        String getId();

        String getNewsId();

        Amount getVendorId();

        boolean getDetailExistFlg();

        DateTime getAnnounceDate();

        DateTime getRegistrationDateTime();

        DateTime getCorrectionDateTime();

        String getHeadLine();
    }

    /**
     * Package-private, together with conditionHeader, because NewsListConditionListener reads and
     * writes both.
     */
    AppSettings appSettings;
    /**
     * At most one dialog is held; hideProgress dismisses and clears it before a new one is shown.
     */
    private AlertDialog progressDialog;

    ConditionHeaderView conditionHeader;
    private CustomListView listView;
    private NewsListPagingAdapter adapter;

    public NewsListContentLayout(MainActivity activity, Bundle params) {
        super(activity);
        // Assigned before setupView because the initial condition is built from the saved vendor
        // selection.
        this.appSettings = getMainActivity().getFXManager().getAppSettings();
        setRequireLogin(true);
        setEnabledFXService(false);
        setShowSecondBar(false);
        setRootScreenId(ScreenId.NEWS);
        setTitle(R.string.MENUITEM_NEWS);
        Map map = activity.getFXManager().getAppSettings().getViewSettings("NEWS");
        setupView(map);
    }

    // 各コンポーネント（例えばリスナ軍）の結線・設定
    private void setupView(Map map) {
        LinearLayout headerLayout = (LinearLayout) findViewById(R.id.layout_list_header);
        NewsListConditionHeaderView.ConditionForNewsList condition = new NewsListConditionHeaderView.ConditionForNewsList(
                (NewsSource[]) AppConfig.get("informationVendor"),
                appSettings.getNewsSelectedVendors(),
                map
        );
        conditionHeader = new NewsListConditionHeaderView(getContext(), condition);
        conditionHeader.setConditionHeaderListener(new NewsListConditionListener(this));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the full width and
        // takes its own height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        headerLayout.addView(conditionHeader, layoutParams);
        listView = (CustomListView) findViewById(R.id.list_rate);
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.rate_base, null);
    }

    @Override
    public void onResumeScreen() {
        super.onResumeScreen();
        TradingClient client = getMainActivity().raptor;
        // Nothing is built or fetched until the user is logged in. The adapter is created only
        // once, so only the first logged-in resume triggers the initial search, and later resumes
        // keep the pages already loaded.
        if (!client.settings.loggedIn) {
            return;
        }
        if (adapter == null) {
            adapter = new NewsListPagingAdapter(getContext());
            adapter.setOnItemClickListener(
                (parent, view, position, id) -> {
                    if (fireControlTimer.isThrottled()) {
                        return;
                    }
                    // The flag is set before any work and released here only when there is nothing
                    // to open; otherwise onBackFromNextScreen releases it.
                    fireControlTimer.blocked = true;
                    HeadLine headLine = adapter.getItem(position);
                    if (!headLine.getDetailExistFlg()) {
                        fireControlTimer.blocked = false;
                        return;
                    }
                    Bundle bundle = new Bundle();
                    String id2 = headLine.getId();
                    bundle.putString("id", id2);
                    Iterable<HeadLine> itemsIterable = adapter.getItems();
                    // Only items with details go into the id list the detail screen receives, so
                    // the tapped item, which passed the same check, is among them.
                    ArrayList items = new ArrayList();
                    for (HeadLine item : itemsIterable) {
                        if (NewsListContentLayout.hasDetailFlag(item)) {
                            items.add(item);
                        }
                    }
                    int itemsSize = items.size();
                    String[] itemIds = new String[itemsSize];
                    for (int i = 0; i < itemsSize; i++) {
                        String itemKey = NewsListContentLayout.buildItemKey((HeadLine) items.get(i));
                        itemIds[i] = itemKey;
                    }
                    // LinkedHashSet drops repeated keys while keeping list order; the keys 1:a,
                    // 2:b, 1:a become 1:a, 2:b.
                    Set itemList = new LinkedHashSet(Arrays.asList(itemIds));
                    bundle.putStringArrayList("id_list", new ArrayList(itemList));
                    NewsDetailContentLayout detailLayout = new NewsDetailContentLayout(getMainActivity(), bundle);
                    openNextScreen(detailLayout, null);
                });
            listView.setAdapter(adapter);
            searchNews();
        }
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
        // The condition is saved on both pause and destroy, so the vendor selection is stored on
        // either path.
        NewsListConditionHeaderView.ConditionForNewsList condition = (NewsListConditionHeaderView.ConditionForNewsList) conditionHeader.getCondition();
        condition.saveCondition(appSettings);
        hideProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NewsListConditionHeaderView.ConditionForNewsList condition = (NewsListConditionHeaderView.ConditionForNewsList) conditionHeader.getCondition();
        condition.saveCondition(appSettings);
        hideProgress();
    }

    final void searchNews() {
        // New searches start at page 1, which handleSearchResult treats as a fresh list: no
        // duplicate filtering against old items, and the list scrolls back to the top.
        searchNews(1);
    }

    private void searchNews(int page) {
        hideProgress();
        progressDialog = getMainActivity().showProgress();
        TradingClient client = getMainActivity().raptor;
        HttpRequest body = client.createSessionRequest("/condor-server-ws/services/newsSearchService/searchNewsRequiredVendorId");
        JSONObject paging = new JSONObject();
        int pageRowCount = 20;
        // Request shape: headLineSearchConditionDto holds vendorIds, plus tableResultConditionDto
        // with pageRowSize and pageIndex as strings. With vendors coded 3 and 5 on page 2, it
        // carries vendorIds ["3","5"], pageRowSize "20" and pageIndex "2". A JSONException from
        // any put is ignored, leaving that field out.
        try {
            paging.put("pageRowSize", Integer.toString(pageRowCount));
        } catch (JSONException jSONException) {
        }
        try {
            paging.put("pageIndex", Integer.toString(page));
        } catch (JSONException jSONException) {
        }
        JSONObject params = new JSONObject();
        JsonArrayWrapper vendorIds = new JsonArrayWrapper();
        NewsListConditionHeaderView.ConditionForNewsList condition2 = (NewsListConditionHeaderView.ConditionForNewsList) conditionHeader.getCondition();
        Iterator vendorIterator = condition2.getSelectedVendors().iterator();
        while (vendorIterator.hasNext()) {
            NewsSource vendor = (NewsSource) vendorIterator.next();
            addVendorId(vendorIds, vendor);
        }
        try {
            params.put("vendorIds", vendorIds.json);
        } catch (JSONException jSONException) {
        }
        try {
            params.put("tableResultConditionDto", paging);
        } catch (JSONException jSONException) {
        }
        JsonBuilder requestParams = body.body;
        try {
            requestParams.json.put("headLineSearchConditionDto", params);
        } catch (JSONException jSONException) {
        }
        // On success, a DeferredActionRunner carrying the page and the response is handed to the
        // layout's post. The receiver is a NewsCallbacks of kind 7, whose accept takes the default
        // branch into postSearchError.
        client.startRequest(body).then(
            res -> {
                Runnable action = new DeferredActionRunner(this, page, res, 2);
                post(action);
                return null;
            }
        ).receiver = new NewsCallbacks(7, this);
    }

    public class NewsListPagingItemLayout extends LinearLayout {
        private TextView textHeadLine;
        private TextView textAnnounceDate;

        public NewsListPagingItemLayout(MainActivity activity) {
            super(activity);
            setupView();
        }

        public void setupView() {
            View root = LayoutInflater.from(getContext()).inflate(R.layout.new_list_item, this, true);
            textHeadLine = (TextView) root.findViewById(R.id.text_new_title);
            textAnnounceDate = (TextView) root.findViewById(R.id.text_new_date);
        }

        public void setItem(Object object) {
            // Objects other than HeadLine leave the row untouched, so a recycled row keeps its
            // previous text.
            if (!(object instanceof HeadLine headLine)) {
                return;
            }
            String headLineStr = headLine.getHeadLine();
            textHeadLine.setText(headLineStr);
            DateTime date = headLine.getAnnounceDate();
            // Zero-padded year/month/day hour:minute built from the DateTime fields.
            String announceDate = String.format(
                "%04d/%02d/%02d %02d:%02d",
                date.year,
                date.month,
                date.day,
                date.hour,
                date.minute);
            // Outside demo mode, the vendor label follows the date after a space. An unknown
            // vendor code gives an empty label, which leaves a trailing space.
            if (!AppConfig.isDemo()) {
                NewsSource vendor = NewsSource.fromCode((int) headLine.getVendorId().value);
                String vendorName = vendor != null ? vendor.label : "";
                textAnnounceDate.setText(String.format("%s %s", announceDate, vendorName));
                return;
            }
            textAnnounceDate.setText(announceDate);
        }
    }

    public class NewsListPagingAdapter extends PagingAdapter<HeadLine> {
        private AdapterView.OnItemClickListener listener;

        public NewsListPagingAdapter(Context context) {
            super(context);
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public View getView(int position, View view) {
            NewsListPagingItemLayout itemLayout;
            // A new row is built only when no view is offered for reuse; otherwise the offered
            // view is cast to NewsListPagingItemLayout.
            if (view == null) {
                itemLayout = new NewsListPagingItemLayout(mainActivity);
                itemLayout.setClickable(true);
                itemLayout.setFocusable(true);
            } else {
                itemLayout = (NewsListPagingItemLayout) view;
            }
            Object item = getItem(position);
            itemLayout.setItem(item);
            // The click listener is reattached on every bind so that it captures the current
            // position. That position is passed as both position and id, with a null parent.
            if (listener != null) {
                itemLayout.setOnClickListener(
                    v -> {
                        listener.onItemClick(
                            null,
                            v,
                            position,
                            position);
                    });
            }
            return itemLayout;
        }

        @Override
        public void removeReadMore() {
            listView.removeFooter();
        }

        @Override
        public void addReadMore() {
            // Only one footer is kept; a call while one is present does nothing.
            if (listView.getFooterViewsCount() > 0) {
                return;
            }
            listView.addFooter(
                v -> {
                    // Requests the page after the adapter's current index, e.g. index 2 asks for
                    // page 3. handleSearchResult then drops any news ids already shown.
                    int nextPage = getPageIndex() + 1;
                    searchNews(nextPage);
                });
            listView.setAdapter(adapter);
        }
    }

    /**
     * Appends the vendor code as a decimal string, e.g. code 7 becomes "7". Used by searchNews and
     * by NewsCallbacks.onEvent.
     */
    public static void addVendorId(JsonArrayWrapper vendorIds, NewsSource vendor) {
        int code = vendor.code;
        String codeStr = Integer.toString(code);
        String str2 = codeStr;
        vendorIds.json.put(str2);
    }

    public static boolean hasDetailFlag(HeadLine headLine) {
        return headLine.getDetailExistFlg();
    }

    /**
     * Collects news ids (without vendor) so handleSearchResult can skip entries already listed.
     */
    public static void addNewsId(Set ids, HeadLine headLine) {
        String newsId = headLine.getNewsId();
        ids.add(newsId);
    }

    /**
     * Can be called with no dialog showing; clearing the field makes a second call do nothing.
     */
    private void hideProgress() {
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Merges one page of results into the adapter. For pages after the first, news ids already in
     * the adapter are collected and matching response entries are dropped: existing A and B with a
     * response of A and C pass only C on. The comparison uses newsId alone, so the same news id
     * under a different vendor also counts as a repeat. The remaining headlines and
     * pagingResultDto go to adapter.rebuild, and page 1 also scrolls to the top.
     */
    public static void handleSearchResult(NewsListContentLayout newsListContentLayout, int page, Object res) {
        newsListContentLayout.hideProgress();
        HashSet newsIds = new HashSet();
        if (page > 1) {
            Iterable<HeadLine> itemsIterable = newsListContentLayout.adapter.getItems();
            for (HeadLine oldHeadLine : itemsIterable) {
                addNewsId(newsIds, oldHeadLine);
            }
        }
        ArrayList headerLayoutList = new ArrayList();
        JSONObject body = ((RawResponse) res).parseJson();
        String headLineDtosKey = "headLineDtos";
        JSONArray headLineDtos = body.optJSONArray(headLineDtosKey);
        int headLineDtosLength = headLineDtos.length();
        for (int i = 0; i < headLineDtosLength; i++) {
            JSONObject data = headLineDtos.optJSONObject(i);
            TradingClient client = newsListContentLayout.getMainActivity().raptor;
            HeadLine headLine = newsListContentLayout.convertJsonToHeadLine(client, data);
            String newsId = headLine.getNewsId();
            if (!newsIds.contains(newsId)) {
                headerLayoutList.add(headLine);
            }
        }
        String paging = "pagingResultDto";
        JSONObject pagingJson = body.optJSONObject(paging);
        NewsListPagingAdapter adapter = newsListContentLayout.adapter;
        adapter.rebuild(pagingJson, headerLayoutList);
        newsListContentLayout.adapter.notifyDataSetChanged();
        if (page == 1) {
            newsListContentLayout.listView.setSelection(0);
        }
    }

    /**
     * vendorId and newsId are read once and captured. The returned object keeps the reader, so the
     * other getters read the JSON again on every call.
     */
    private HeadLine convertJsonToHeadLine(TradingClient client, JSONObject rawJson) {
        JsonFieldReader reader = new JsonFieldReader();
        reader.context = client;
        reader.json = rawJson;
        String vendorIdKey = "vendorId";
        Amount vendorId = reader.readValue(vendorIdKey);
        String newsIdKey = "newsId";
        String newsId = reader.readString(newsIdKey);
        return new HeadLine() {
            public String getId() {
                int vendorIdVal = (int) vendorId.value;
                Object[] formatArgs = new Object[]{
                    vendorIdVal,
                    newsId
                };
                // The key combines vendor and news id, e.g. vendor 12 and news N1 give "12:N1";
                // the vendor value is truncated to int.
                return String.format("%d:%s", formatArgs);
            }

            public String getNewsId() {
                return newsId;
            }

            public Amount getVendorId() {
                return vendorId;
            }

            public boolean getDetailExistFlg() {
                String detailExistFlgKey = "detailExistFlg";
                Amount detailExistFlg = reader.readValue(detailExistFlgKey);
                // Only a value of exactly 1 counts as having details.
                int val = (int) detailExistFlg.value;
                return val == 1;
            }

            public DateTime getAnnounceDate() {
                String announceDateKey = "announceDate";
                return reader.readDateTime(announceDateKey);
            }

            public DateTime getRegistrationDateTime() {
                String registrationDateTimeKey = "registrationDateTime";
                return reader.readDateTime(registrationDateTimeKey);
            }

            public DateTime getCorrectionDateTime() {
                String correctionDateTimeKey = "correctionDateTime";
                return reader.readDateTime(correctionDateTimeKey);
            }

            public String getHeadLine() {
                String headLineKey = "headLine";
                return reader.readString(headLineKey);
            }
        };
    }

    public static String buildItemKey(HeadLine headLine) {
        return headLine.getId();
    }

    /**
     * Deferred through a NewsTask of kind 1, whose run takes the default branch into
     * showSearchError.
     */
    public static void postSearchError(NewsListContentLayout newsListContentLayout, Object res) {
        Runnable action = new NewsTask(newsListContentLayout, res, 1);
        newsListContentLayout.post(action);
    }

    /**
     * Closes the progress dialog, then shows the text from TradingClient.describeError with a
     * single close button.
     */
    public static void showSearchError(NewsListContentLayout newsListContentLayout, Object res) {
        newsListContentLayout.hideProgress();
        String errorText = TradingClient.describeError(res);
        String closeLabel = newsListContentLayout.getString(R.string.ALERTVIEW_BUTTON_CLOSE);
        newsListContentLayout.showErrorDialog(null, errorText, closeLabel, null);
    }
}
