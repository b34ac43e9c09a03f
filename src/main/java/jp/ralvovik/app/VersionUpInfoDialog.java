/*
 * Shows a one-off version-up notice after a version comparison. showDialogIfNeeded stops when
 * version checks are turned off, when the installed versionName cannot be read, or when
 * latest.compareWith(current) is zero or more. Otherwise it shows this fragment only if the
 * installed version compares below 3.79.9, passing a fixed body text in its arguments.
 * onCreateDialog builds a light-themed dialog with a centered title, the body in a scroll view
 * below it, and a close button.
 */
package jp.ralvovik.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.logging.AppLogger;
import app.logging.Version;
import app.settings.AppSettings;

/**
 * アプリバージョンアップダイアログ
 */
public class VersionUpInfoDialog extends DialogFragment {

  public static void showDialogIfNeeded(MainActivity parent) {
    // アップデートの告知機能
    AppSettings settings = parent.getFXManager().getAppSettings();
    // When the noVersionCheck setting is on, nothing is compared and no dialog appears.
    if (settings.noVersionCheck) {
      return;
    }

    // バージョン比較
    Version current;
    try {
      PackageManager packageManager = parent.getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(parent.getPackageName(), 0);
      // The installed versionName is parsed into a Version so it can be compared with the stored
      // latest value.
      current = Version.parse(packageInfo.versionName);
    } catch (PackageManager.NameNotFoundException e) {
      AppLogger.errorWithThrowable("VersionUpInfoDialog", "exception happend.", e);
      return;
    }
    // The latest version comes from settings and is logged next to the installed one before
    // comparing.
    Version latest = settings.latestVersion;
    AppLogger.info("VersionCheck", "latest=" + latest + "  now=" + current);
    // The method continues only when latest.compareWith(current) is negative; every other result
    // ends it here.
    if (0 <= latest.compareWith(current))
    {
      return;
    }

    // Past the first check, the notice appears only while the installed version compares below
    // 3.79.9; otherwise the method ends silently.
    if (current.compareWith(Version.parse("3.79.9")) < 0) {
      // ver3.79.9 より前だったらダイアログを表示する
      Bundle bundle = new Bundle();
      // The body travels in the arguments Bundle, which the fragment keeps when it is recreated,
      // and onCreateDialog reads it from there.
      bundle.putString("body", "～　ver3.79の変更内容　～\n"
          + "●機能改善を行いました。\n");
      VersionUpInfoDialog dialog = new VersionUpInfoDialog();
      dialog.setArguments(bundle);
      dialog.show(parent.getSupportFragmentManager(), "verupinfo");
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
        android.R.style.Theme_DeviceDefault_Light_Dialog);
    float density = getResources().getDisplayMetrics().density;
    // The 20 dp margin becomes 40 px at density 2.0 and pads the title on all sides and the body
    // on left and right.
    int margin = (int) (20.0f * density);
    AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

    // タイトル
    RelativeLayout layout = new RelativeLayout(ctw);
    {
      // メインタイトル
      TextView titleView = new TextView(ctw);
      titleView.setGravity(Gravity.CENTER_HORIZONTAL);
      titleView.setText("バージョンアップのお知らせ");
      titleView.setPadding(margin, margin, margin, margin);
      // Id 1 lets the scroll view below anchor under this title with RelativeLayout.BELOW.
      titleView.setId(1);
      RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT
      );
      viewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      viewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      layout.addView(titleView, viewParams);

      // 説明
      TextView infoView = new TextView(ctw);
      // Falls back to an empty body when the arguments hold no body string.
      infoView.setText(getArguments().getString("body", ""));

      ScrollView scrollView = new ScrollView(ctw);
      scrollView.setPadding(margin, 0, margin, 0);
      scrollView.addView(infoView, new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT
      ));

      viewParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT
      );
      // Placing the scroll view below id 1 keeps a long body under the title, where it scrolls
      // without covering the title.
      viewParams.addRule(RelativeLayout.BELOW, 1);
      viewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      viewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      layout.addView(scrollView, viewParams);
    }

    builder.setView(layout);
    builder.setPositiveButton("閉じる",
        (DialogInterface dialogInterface, int i) -> dialogInterface.dismiss());
    return builder.create();
  }
}
