/*
 * Shows one news article in a WebView and pages through the surrounding ids held by a
 * NewsContentModel. On open and on each page move, showNewsContent either renders cached content
 * or requests it from the server behind a progress dialog. handleDetailResponse hides that dialog,
 * caches the parsed response under the same "vendor:news" id and calls showNewsContent again so it
 * now renders, while showDetailError hides it and shows an error dialog.
 */
package jp.ralvovik.v2.ui.news;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.task.DispatchTask;
import app.task.PopoverSelectListener;
import app.trading.Amount;
import app.trading.AppConfig;
import app.trading.DateTime;
import app.trading.JsonFieldReader;
import app.trading.NewsSource;
import app.trading.RawResponse;
import app.trading.TradingClient;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.OnPageMoveListener;
import jp.ralvovik.v2.base.ScreenId;

import compat.ColorResolver;

/**
 * ニュース詳細本文画面。
 */
@SuppressLint("ViewConstructor")
public class NewsDetailContentLayout extends BaseContentGroupLayout {

  public interface NewsContent {
    DateTime getAnnounceDate();
    String getHeadLine();
    String getNewsContent();
    String getNewsId();
    Amount getVendorId();
  }

  /**
   * Four %s slots, filled in order by refreshView: text color, headline, date/vendor header, body.
   */
  private String baseHtml =
    "<html><head>" +
    "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, user-scalable=no\" />" +
    "<meta name=\"format-detection\" content=\"telephone=no\" />" + // 電話番号の自動リンクを抑止
    "<meta charset=\"UTF-8\" />" +
    "</head><body style=\"background-color:transparent; color:%s; -webkit-user-select:none;\">" +
    "<h4>%s</h4>" +
    "<div align=\"right\">%s</div>" +
    "<hr />" +
    "%s" +
    "</body></html>";
  private String baseTextColor;
  private NewsContentModel newsContentModel;

  private AlertDialog progressDialog;
  private WebView webView;

  private void getNewsDetail(String vendorId, String newsId) {
    // Any dialog left from an earlier page move is dismissed first, so progressDialog only ever
    // references the newest one.
    hideProgress();
    progressDialog = getMainActivity().showProgress();
    var request = mMainActivity.raptor.createCompanyRequest("/condor-server-ws/services/newsDetailService/getNewsDetail");
    request.body.putString("vendorId", vendorId);
    request.body.putString("newsId", newsId);
    mMainActivity.raptor.startRequest(request).then(new PopoverSelectListener(this, vendorId,
    newsId, 16)).receiver = new NewsCallbacks(4, this);
  }

  private void refreshView(NewsContent newsContent) {
    var dateTime = newsContent.getAnnounceDate();
    // Zero-padded to yyyy/MM/dd HH:mm; in demo mode the header is only this stamp, otherwise the
    // vendor label looked up from the vendor id's numeric value follows after a space.
    var dt = String.format("%04d/%02d/%02d %02d:%02d", dateTime.year, dateTime.month, dateTime.day, dateTime.hour, dateTime.minute);
    var header = !AppConfig.isDemo() ?
      String.format("%s %s", dt, NewsSource.fromCode((int) newsContent.getVendorId().value).label) : dt;
    webView.loadUrl("about:blank");
    // Body newlines become <br /> because HTML ignores plain line breaks.
    webView.loadDataWithBaseURL(null,
      String.format(baseHtml, baseTextColor,
        newsContent.getHeadLine(),
        header,
        newsContent.getNewsContent().replace("\n", "<br />")), "text/html", null, null);
    // Page up is enabled unless the selection is the first id, page down only when another id
    // follows it.
    setEnabledPageUpDown(!newsContentModel.cursor.isHead(), newsContentModel.cursor.hasNext());
  }

  public NewsDetailContentLayout(MainActivity activity, Object extra)
  {
    super(activity, extra);
    setEnabledFXService(false);
    setEnabledTopRightBtn(true);
    setTitle("");
    setShowSecondBar(false);
    setRootScreenId(ScreenId.NEWS);
    setRequireLogin(true);
    setEnabledPageUpDownFeature(true, new OnPageMoveListener() {
      @Override
      public void onPageDown() {
        // Page moves are ignored while a screen transition is running.
        if (isChangingScreen()) return;
        newsContentModel.cursor.forward();
        showNewsContent();
      }

      @Override
      public void onPageUp() {
        if (isChangingScreen()) return;
        newsContentModel.cursor.backward();
        showNewsContent();
      }
    });
    setupModel((Bundle) extra);
  }

  public static void handleDetailResponse(Object response, String vendorCode, String newsId, final NewsDetailContentLayout self) {
    self.hideProgress();
    var p = new JsonFieldReader();
    p.context = self.getMainActivity().raptor;
    p.json = ((RawResponse)response).parseJson();
    // The key is rebuilt in the same vendor:news form that showNewsContent splits, so the
    // showNewsContent call below finds this entry when these values match the selected id; the
    // getters read from the parsed JSON each time they are called.
    self.newsContentModel.setCache(String.format("%s:%s", vendorCode, newsId),
      new NewsContent() {
        @Override
        public Amount getVendorId() {
          return Amount.parse(vendorCode);
        }

        @Override
        public String getNewsId() {
          return newsId;
        }

        @Override
        public DateTime getAnnounceDate() {
          return p.readDateTime("announceDate");
        }

        @Override
        public String getHeadLine() {
          return p.readString("headLine");
        }

        @Override
        public String getNewsContent() {
          return p.readString("newsContent");
        }
      });
    self.showNewsContent();
  }

  public static Object handleDetailResult(Object response, final String vendorCode, final String newsId, NewsDetailContentLayout self) {
    // Returns null after queuing the response through post rather than processing it inline.
    self.post(new DispatchTask(self, response, vendorCode, newsId, 6));
    return null;
  }

  public static void handleDetailRequest(NewsDetailContentLayout self, Object request) {
    self.post(new NewsTask(self, request, 0));
  }

  public static void showDetailError(NewsDetailContentLayout self, Object error) {
    self.hideProgress();
    self.mMainActivity.getHelper().showErrorDialog(
      self.getString(R.string.dialog_title_error), TradingClient.describeError(error), self.getString(R.string.label_ok), null);
  }

  private void hideProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  private void setupModel(final Bundle args) {
    newsContentModel = new NewsContentModel(args.getStringArrayList("id_list"));
    newsContentModel.cursor.initSelectedId(args.getString("id", null));
    showNewsContent();
  }

  private void showNewsContent() {
    var data = newsContentModel.getCache();
    if (data != null) refreshView(data);
    else {
      // The selected id must be non-null and contain a colon; only the first colon splits, so
      // "3:abc:def" requests vendor "3" and news "abc:def".
      var id_list = newsContentModel.cursor.getSelectedId().split(":", 2);
      getNewsDetail(id_list[0], id_list[1]);
    }
  }

  @Override
  public View onCreateContentLayout(Object extra) {
       webView = new WebView(getContext());
       webView.setBackgroundColor(ColorResolver.getColor(getContext(), R.color.background));
       webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
       webView.setWebViewClient(new WebViewClient());
       // Alpha is masked off and six hex digits kept, so a theme color 0xFF336699 becomes
       // "#336699" for the page's CSS color.
       baseTextColor = String.format("#%06X", 0xFFFFFF & getThemeManager().getColorFromKey("BASE_TEXT_COLOR"));
       return webView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Dismissing here keeps a dialog from outliving the screen.
    hideProgress();
  }

  @Override
  public void onPauseScreen() {
    super.onPauseScreen();
    hideProgress();
  }
}
