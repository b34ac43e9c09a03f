/*
 * Shows one notice in a WebView and pages through the ID list handed over by the list screen. The
 * cursor's current ID is split into a type code and an informationId to pick the detail service.
 * The response is wrapped as an InformationContent, cached in InformationContentModel under that
 * ID, and rendered by filling baseHtml. Page moves shift the cursor and call
 * showInformationContent, which renders from the cache or fetches first, so notices already loaded
 * are shown again without a new request. Links inside the content open in the external browser.
 */
package jp.ralvovik.v2.ui.notification;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.trading.DateTime;
import app.trading.HttpRequest;
import app.trading.JsonFieldReader;
import app.trading.RawResponse;
import app.trading.TradingClient;

import java.util.ArrayList;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.OnPageMoveListener;

import org.json.JSONObject;

import compat.ColorResolver;

@SuppressLint("ViewConstructor")
public class NotificationDetailContentLayout extends BaseContentGroupLayout {

    private WebView webview;

    // htmlのベース（日付・タイプ・タイトル・本文を埋め込む）
    private String baseHtml =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, user-scalable=no\" /><meta name=\"format-detection\" content=\"telephone=no\" /><meta charset=\"UTF-8\" /></head><body style=\"background-color:transparent; color:%s; -webkit-user-select:none;\">" + "<div>" + "<table>" + "<tr><td style=\"color:%s; vertical-align:text-top; white-space:nowrap;\">%s</td><td style=\"color:%s; vertical-align:text-top; padding-left:20px;\">%s</td></tr>" + "</table>" + "<h4 align=\"left\">%s</h4>" + "<hr />" + "%s" + "</div></body></html>";

    // 親のthemeにあるBASE_TEXT_COLORを保持
    private String baseTextColor;

    private AlertDialog progressDialog;

    /**
     * Built in setupModel from the bundle's ID list and initial ID.
     */
    private InformationContentModel informationContentModel;

    public interface InformationContent {
        DateTime getDisplayStartDateTime();

        NotificationContentLayout.InformationType getInformationType();

        String getInformationContent();

        String getInformationId();

        String getHeadLine();
    }

    /**
     * Parses the cursor's current ID, not key; key only travels along to label the cached result.
     * Splitting at the first colon with limit 2 keeps any later colons in the informationId, so
     * "1:A:B" gives type code "1" and id "A:B".
     */
    private void getInformationDetail(String key) {
        String[] keys = informationContentModel.cursor.getSelectedId().split(":", 2);

        // A code other than 0 parses to PERSONAL or null, and both take the customer-specific path
        // below.
        NotificationContentLayout.InformationType informationType = NotificationContentLayout.InformationType.parse(keys[0]);
        String informationId = keys[1];

        // プログレスダイアログ表示
        hideProgress();
        // A dialog left from a previous page move is dismissed before the new one opens.
        progressDialog = getMainActivity().showProgress();

        String detailPath = "";

        if (informationType == NotificationContentLayout.InformationType.ALLCUSTOMER) {
            detailPath = "/condor-server-ws/services/informationDetailService/getInformationDetail";
        } else {
            detailPath = "/condor-server-ws/services/customerInformationDetailService/getInformationDetail";
        }

        // リクエストボディ詰める
        HttpRequest request = mMainActivity.raptor.createCompanyRequest(detailPath);
        request.body.putString("informationId", informationId);
        request.body.putString("informationDataType", "1");
        // Success goes to onDetailReceived together with key and the parsed type; errors go to
        // postDetailError.
        mMainActivity.raptor.startRequest(request).then(result -> onDetailReceived(result, key, informationType)).receiver = error -> postDetailError(error);

    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    Object onDetailReceived(final Object result, final String id, final NotificationContentLayout.InformationType infoType) {

        // The work runs later through post, and null is returned straight away.
        this.post(new Runnable() {

            @Override
            public void run() {
                hideProgress();
                RawResponse response = (RawResponse) result;

                final JsonFieldReader fields = new JsonFieldReader();
                fields.context = getMainActivity().raptor;

                final JSONObject json = response.parseJson();
                // The headline, ID and start time are read from this informationDto sub-object.
                fields.json = json.optJSONObject("informationDto");

                // The getters read the JSON again on each call, except the type, which comes from
                // the ID. The body text is taken from the top-level object, not from
                // informationDto.
                InformationContent content = new InformationContent() {

                    @Override
                    public DateTime getDisplayStartDateTime() {
                        return fields.readDateTime("displayStartDateTime");
                    }

                    @Override
                    public NotificationContentLayout.InformationType getInformationType() {
                        return infoType;
                    }

                    @Override
                    public String getInformationContent() {
                        return json.optString("informationContent");
                    }

                    @Override
                    public String getInformationId() {
                        return fields.readString("informationId");
                    }

                    @Override
                    public String getHeadLine() {
                        return fields.readString("headLine");
                    }
                };

                // Stored under the ID that was selected when the request began.
                // showInformationContent then reads the cursor's current ID, so it finds this
                // entry unless the cursor has moved in the meantime.
                informationContentModel.setCache(id, content);
                showInformationContent();
            }
        });

        return null;
    }

    private void showDetailError(Object error) {
        hideProgress();
        // エラーダイアログ表示
        mMainActivity.getHelper().showErrorDialog(
                getString(R.string.dialog_title_error),
                TradingClient.describeError(error),
                getString(R.string.label_ok),
                null);
    }

    void postDetailError(Object error) {
        // Goes through post so that the dismissal and the error dialog run on the view's queue.
        post(() -> showDetailError(error));
    }

    private void setupModel(Bundle bundle) {

        // "id_list" and "id" are put into the bundle by the list screen's tap handler.
        ArrayList<String> data = bundle.getStringArrayList("id_list");

        informationContentModel = new InformationContentModel(data);
        informationContentModel.cursor.initSelectedId(bundle.getString("id", null));
        showInformationContent();
    }

    /**
     * A cache hit renders at once. A miss requests the detail, and onDetailReceived calls back
     * here once the entry is stored, which then hits.
     */
    private void showInformationContent() {
        InformationContent content = informationContentModel.getCache();
        if (content != null) {
            refreshView(content);
        } else {
            getInformationDetail(informationContentModel.cursor.getSelectedId());
        }
    }

    private void refreshView(InformationContent content) {
        String formattedDateTime;

        // お知らせ時間をセット
        DateTime dateTime = content.getDisplayStartDateTime();
        formattedDateTime = String.format("%04d/%02d/%02d %02d:%02d", dateTime.year, dateTime.month, dateTime.day,
                dateTime.hour, dateTime.minute);

        // お知らせタイプをセット
        String informationType = NotificationContentLayout.InformationType.getText(content.getInformationType(),
                getMainActivity());

        // 色をセット
        String informationTypeColor =
                content.getInformationType() == NotificationContentLayout.InformationType.ALLCUSTOMER
                ? "rgba(255, 255, 255, 0.7)"
                : "rgba(255,255,0,0.7)";

        // The seven placeholders in baseHtml are filled in order: page text color, date color,
        // date, type color, type label, headline and body. Newlines in the body become <br />
        // tags.
        String body = String.format(baseHtml, baseTextColor,
                "rgba(255, 255, 255, 0.7)",
                formattedDateTime, informationTypeColor, informationType,
                content.getHeadLine(), content.getInformationContent().replace("\n", "<br />"));
        // Loading about:blank first clears the previous notice before the new HTML arrives.
        webview.loadUrl("about:blank");
        webview.loadDataWithBaseURL(null, body, "text/html", null, null);
        // Previous is enabled unless the cursor is at the head; next is enabled only when a
        // following ID exists.
        setEnabledPageUpDown(!informationContentModel.cursor.isHead(),
                informationContentModel.cursor.hasNext());
    }

    public NotificationDetailContentLayout(MainActivity context, Object arguments) {
        super(context, arguments);
        setEnabledFXService(false);
        setEnabledTopRightBtn(true);
        setTitle("");

        setShowSecondBar(false);
        setRequireLogin(true);

        setEnabledPageUpDownFeature(true, new OnPageMoveListener() {
            @Override
            public void onPageUp() {
                // Page moves are ignored while a screen transition is running.
                if (isChangingScreen()) {
                    return;
                }
                informationContentModel.cursor.backward();
                showInformationContent();
            }

            @Override
            public void onPageDown() {
                if (isChangingScreen()) {
                    return;
                }
                informationContentModel.cursor.forward();
                showInformationContent();
            }
        });

        Bundle bundle = (Bundle) arguments;
        setRootScreenId(bundle.getInt("rootScreenId"));
        // setupModel already shows the initial notice from within the constructor.
        setupModel(bundle);
    }

    @Override
    public View onCreateContentLayout(Object arguments) {
        webview = new WebView(getContext());
        webview.setBackgroundColor(ColorResolver.getColor(getContext(), R.color.background));

        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // リンクをブラウザで表示
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    // Any non-null URL opens in the external browser, and returning true keeps the
                    // WebView from navigating itself.
                    mMainActivity.getHelper().openUrlInBrowser(url);
                    return true;

                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        // コンテンツのベーステーマ色を取得
        baseTextColor = String.format("#%06X", 0xFFFFFF & getThemeManager().getColorFromKey("BASE_TEXT_COLOR"));
        // The baseTextColor set above keeps only the RGB bits of the theme color, so 0xFF336699
        // becomes "#336699" for the CSS in baseHtml.
        return webview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still open from a pending detail request.
        hideProgress();
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
        // Pausing dismisses the dialog; a later response or error then finds none to hide.
        hideProgress();
    }
}
