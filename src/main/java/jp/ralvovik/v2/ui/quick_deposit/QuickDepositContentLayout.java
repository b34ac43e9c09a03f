/*
 * Shows a screen with a message and a button, and starts a request to the company server for a
 * one-time deposit URL, which is then opened in a browser. handleSetupClick calls
 * getOneTimeUrlDeposit, which shows a progress dialog and starts the request with two
 * RequestCallback objects bound to this layout. The static on* methods are entry points taking the
 * layout as their first argument. The response and failure paths post a ResponseCallback back to
 * the layout, while the error path and handleOneTimeUrl dismiss the dialog held in progressDialog.
 */
package jp.ralvovik.v2.ui.quick_deposit;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.trading.AppConfig;
import app.trading.HttpRequest;
import app.trading.RawResponse;
import app.trading.TradingClient;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ViewClickDispatcher;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;

import app.webjs.RequestCallback;
import callbacks.ResponseCallback;

@SuppressLint("ViewConstructor")
public class QuickDepositContentLayout extends BaseContentGroupLayout {
   /**
    * The progress dialog for the request in flight, or null when none is shown. hideProgress
    * clears it so a dialog is dismissed only once.
    */
   private AlertDialog progressDialog;

   private void getOneTimeUrlDeposit() {
      // Dismisses any earlier dialog first, so a repeated tap does not leave an older dialog open
      // behind the new one.
      this.hideProgress();
      this.progressDialog = this.mMainActivity.showProgress();
      HttpRequest request = this.mMainActivity.raptor.createCompanyRequest("/condor-server-ws/services/oneTimeService/getOneTimeUrlDeposit");
      // then() gets one RequestCallback, and the receiver field of the object it returns is set to
      // a second one. Both hold this layout.
      this.mMainActivity.raptor.startRequest(request).then(new RequestCallback(this)).receiver = new RequestCallback(this);
   }

   /**
    * Marks the screen as login-required, with the FX service and second bar off, and sets its root
    * id and title before setupView wires the views.
    */
   public QuickDepositContentLayout(MainActivity activity) {
      super(activity);
      this.setEnabledFXService(false);
      this.setRequireLogin(true);
      this.setRootScreenId(ScreenId.QUICK_DEPOSIT);
      this.setTitle(this.getString(R.string.MENUITEM_QUICK_DEPOSIT));
      this.setShowSecondBar(false);
      this.setupView();
   }

   public static void onSetupClick(final QuickDepositContentLayout layout, final View view) {
      layout.handleSetupClick(view);
   }

   public static Object onUrlRequestResponse(final QuickDepositContentLayout layout, final Object value) {
      // Returns null at once. The response is handled later, when the posted ResponseCallback with
      // kind 0 runs.
      return layout.postUrlResponse(value);
   }

   public static void onUrlRequestError(final QuickDepositContentLayout layout, final Object value) {
      layout.showUrlRequestError(value);
   }

   public static void onUrlRequestFailure(final QuickDepositContentLayout layout, final Object value) {
      layout.postUrlFailure(value);
   }

   public static void onUrlReceived(final QuickDepositContentLayout layout, final Object value) {
      layout.handleOneTimeUrl(value);
   }

   private void hideProgress() {
      if (this.progressDialog != null) {
         this.progressDialog.dismiss();
         this.progressDialog = null;
      }
   }

   // Opens the one-time deposit URL in the browser and returns to the menu.
   private void handleOneTimeUrl(final Object value) {
      this.hideProgress();
      // Parses the response body as JSON and reads only its oneTimeURL field.
      String url = ((RawResponse) value).parseJson().optString("oneTimeURL");
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      this.getContext().startActivity(intent);
      // The menu opens right after the browser intent is started, not after the browser closes.
      this.openMenu();
   }

   private Object postUrlResponse(final Object value) {
      this.post(new ResponseCallback(this, value, 0));
      return null;
   }

   private void showUrlRequestError(final Object error) {
      this.hideProgress();
      // TradingClient.describeError turns the error object into the dialog message.
      this.mMainActivity.getHelper()
            .showErrorDialog(this.getString(R.string.dialog_title_error), TradingClient.describeError(error), this.getString(R.string.label_ok), null);
   }

   private void postUrlFailure(final Object value) {
      // Kind 1 tells ResponseCallback that this is the failure path rather than the response path
      // of kind 0.
      this.post(new ResponseCallback(this, value, 1));
   }

   private void handleSetupClick(final View view) {
      this.getOneTimeUrlDeposit();
   }

   @Override
   public View onCreateContentLayout(Bundle bundle) {
      LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View rootView = inflater.inflate(R.layout.quick_deposit, null);
      return rootView;
   }

   public void setupView() {
      // Each view is looked up by id and used only when found. The result is kept as Object, so
      // every use casts it again.
      Object helpLabel = (TextView)this.findViewById(R.id.quick_deposit_message);
      if (helpLabel != null) {
         this.getThemeManager().formatTextLabel((TextView)helpLabel);
         ((TextView)helpLabel).setText(this.getString(R.string.LAUNCH_BROWSER, AppConfig.getStringOrDefault("applicationName", "")));
      }

      Object setupButton = (Button)this.findViewById(R.id.launch_browser_button);
      // The button is styled, labelled, and given a ViewClickDispatcher built with 21 and this
      // layout as its click listener.
      if (setupButton != null) {
         this.getThemeManager().formatCurrencyPairSelectButton((Button)setupButton);
         ((Button)setupButton).setText(R.string.ALERTVIEW_BUTTON_PROCEES);
         ((Button)setupButton).setOnClickListener(new ViewClickDispatcher(21, this));
      }

   }
}
