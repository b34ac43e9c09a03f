/*
 * Builds two dialog fragments in code, one for an about menu and one for a log viewer.
 * MenuDialogFragment shows the app name and version, binds a switch to the stored net-watcher
 * notify setting, and its log button stops the logger worker, opens LogDialogFragment, closes
 * itself and restarts logging. LogDialogFragment reads every log file on a new thread and posts
 * the lines back to the UI thread into a list. From there the lines can be copied to the
 * clipboard, or the files can be zipped and attached to a mail intent. Static on... methods
 * forward to the private instance methods, and buttons and threads are given helper objects built
 * with a kind number and the fragment.
 */
package jp.ralvovik.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import app.logging.AppLogger;
import app.settings.AppSettings;
import app.trading.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.ui.common.CustomSwitchButton;
import jp.ralvovik.v2.ui.common.CustomToast;

public class VersionMenu {

  /**
   * メニューダイアログ
   */
  public static class MenuDialogFragment extends DialogFragment {

    /**
     * Created in onCreateDialog and read in onStart, so onStart relies on the dialog having been
     * built first. Its change listener is attached only in onStart.
     */
    private CustomSwitchButton switchNetWatcher;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      // Density converts dp to pixels, and each margin below is dp times density cast to int. For
      // example, 10 dp at density 2.0 gives 20 px, and 5 dp at 1.5 gives 7 px after truncation.
      float density = getResources().getDisplayMetrics().density;
      // レイアウト
      LinearLayout layout = new LinearLayout(getActivity());
      layout.setOrientation(LinearLayout.VERTICAL);

      layout.setBackground(getResources().getDrawable(R.drawable.bg_dialog));
      TextView titleTextView = new TextView(getActivity());
      titleTextView.setTextColor(Color.WHITE);
      // The title resource is filled with the configured applicationName, or an empty string when
      // that key is absent.
      titleTextView.setText(getActivity().getString(R.string.MENUSECTION_ABOUT,
          AppConfig.getStringOrDefault("applicationName", "")));
      titleTextView.setPadding(0, 0, 0,
          (int) (10.0f * density));
      layout.addView(titleTextView);

      // バージョン
      LinearLayout versionLayout = new LinearLayout(getActivity());

      TextView versionTextView1 = new TextView(getActivity());
      versionTextView1.setTextColor(Color.WHITE);
      versionTextView1.setText("バージョン");
      // Width 0 with weight 1.0 gives the label all spare width, which pushes the version text to
      // the right edge.
      LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0,
          LayoutParams.WRAP_CONTENT, 1.0f);
      params1.setMargins(
          (int) (5.0f * density), (int) (5.0f * density), 0,
          (int) (10.0f * density));
      versionLayout.addView(versionTextView1, params1);

      TextView versionTextView2 = new TextView(getActivity());
      versionTextView2.setTextColor(Color.WHITE);
      try {
        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        // The text is versionName, then versionCode in parentheses. For example, name 1.2 and code
        // 12 show as "1.2 (12)".
        versionTextView2.setText(
            String.format("%s (%d)", packageInfo.versionName, packageInfo.versionCode));
      } catch (PackageManager.NameNotFoundException e) {
        // If the package lookup fails, the version text stays empty and the dialog is still built.
        AppLogger.errorWithThrowable("VersionMenu", "get version error.", e);
      }

      LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
          LayoutParams.WRAP_CONTENT);
      params2.setMargins(0, (int) (5.0f * density), (int) (5.0f * density),
          (int) (10.0f * density));
      versionLayout.addView(versionTextView2, params2);
      layout.addView(versionLayout);

      LinearLayout netWatcherLayout = new LinearLayout(getActivity());
      netWatcherLayout.setGravity(Gravity.RIGHT);

      TextView netWatcherTextView = new TextView(getActivity());
      netWatcherTextView.setTextColor(Color.WHITE);
      netWatcherTextView.setText("Wi-Fi・モバイル切り替えの検知");
      // Weight 1.0 lets the label take the remaining width, leaving the switch at the right end of
      // the row.
      LinearLayout.LayoutParams paramsNet1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
          LayoutParams.WRAP_CONTENT, 1.0f);
      paramsNet1.setMargins(
          (int) (5.0f * density), 0, 0, 0);
      netWatcherLayout.addView(netWatcherTextView, paramsNet1);

      switchNetWatcher = new CustomSwitchButton(getActivity());

      LinearLayout.LayoutParams paramsNet2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
          LayoutParams.WRAP_CONTENT);
      paramsNet2.setMargins((int) (0.0f * density), (int) (2.0f * density), (int) (1.0f * density), (int) (20.0f * density));
      netWatcherLayout.addView(switchNetWatcher, paramsNet2);

      layout.addView(netWatcherLayout);

      // ログボタン
      AppCompatButton logButton = new AppCompatButton(getActivity(),
          null);
      logButton.setText("ログ");
      // Kind 1 matches the log button in the componentID note above onStart.
      logButton.setOnClickListener(new ClickDelegate(1, this));
      layout.addView(logButton);

      builder.setView(layout);
      return builder.create();
    }

    /**
     * componentID
     * 1 ログボタン
     */
    @Override
    public void onStart() {
      super.onStart();
      // The width is set on each start because the dialog window only exists after creation.
      // onConfigurationChanged repeats it after rotation.
      setWindowLayout();
      // transparent background
      Dialog dialog = getDialog();
      if (dialog != null) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      }

      // This assumes the host activity is a MainActivity; any other host makes this cast throw.
      MainActivity parentActivity = (MainActivity) getActivity();
      AppSettings settings = parentActivity.getFXManager().getAppSettings();
      boolean isNetWatcherNotifyMode = settings.getBoolean("is_net_watcher_notify_mode", false);
      // setChecked runs before the listener is attached, so showing the stored value neither
      // writes it back nor changes the net watcher.
      switchNetWatcher.setChecked(isNetWatcherNotifyMode);

      // A toggle does two things: it saves the setting and changes the live net watcher's
      // retryPending, so it takes effect without a restart.
      switchNetWatcher.setOnCheckedChangeListener((v, isChecked) -> {
        settings.putValue(isChecked, "is_net_watcher_notify_mode");

        parentActivity.getNetWatcher().retryPending = isChecked;
      });
    }

    /**
     * Forwards the log button click to the private openLogDialog.
     */
    public static void onLogButtonClick(MenuDialogFragment fragment, View view) {
      fragment.openLogDialog(view);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      setWindowLayout();
    }

    private void setWindowLayout() {
      Dialog dialog = getDialog();
      if (dialog != null) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The dialog takes 95% of the screen width: a 1080 px screen gives 1026 px. The height
        // wraps the content.
        int width = (int) (displayMetrics.widthPixels * 0.95);
        dialog.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
      }
    }

    private void openLogDialog(View view) {
      // Loggerのワーカースレッドを停止
      androidx.appcompat.widget.LogWriter worker = AppLogger.worker;
      // The worker's state is changed while holding the queue's lock, and notifyAll wakes any
      // thread waiting on that queue so it can see the disposing state. Clearing AppLogger.worker
      // afterwards means a second call finds no worker and skips this block.
      if (worker != null) {
        LinkedList queue = AppLogger.queue;
        synchronized (queue) {
          worker.state = "disposing";
          queue.notifyAll();
        }
        AppLogger.worker = null;
      }

      // ログダイアログの表示
      DialogFragment fragment = new LogDialogFragment();
      // Not cancelable, so back presses and outside taps do not dismiss it; closeDialog is its way
      // out.
      fragment.setCancelable(false);
      fragment.show(getFragmentManager(), "dialog");
      // The menu is dismissed only after the log dialog has been shown, and logging restarts last.
      getDialog().dismiss();

      AppLogger.restart();
    }
  }

  /**
   * ログリスト表示用ダイアログ
   */
  public static class LogDialogFragment extends DialogFragment {

    private static final String TAG = LogDialogFragment.class.getSimpleName();

    /**
     * These views are built in onCreateDialog and used by onStart, onPause and the button
     * handlers, so all of those rely on the dialog having been created.
     */
    private ListView listView;
    private AppCompatButton buttonCopy;
    private AppCompatButton buttonMail;
    private AppCompatButton buttonClose;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      float density = getResources().getDisplayMetrics().density;
      // レイアウト
      LinearLayout layout = new LinearLayout(getActivity());
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.setBackground(getResources().getDrawable(R.drawable.bg_dialog));

      // タイトル
      TextView titleTextView = new TextView(getActivity());
      titleTextView.setTextColor(Color.WHITE);
      titleTextView.setText("ログ");
      titleTextView.setPadding(0, 0, 0, (int) (10.0f * density));
      layout.addView(titleTextView);

      // リスト
      listView = new ListView(getActivity());
      ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
          new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
              LayoutParams.WRAP_CONTENT));
      // The list has a fixed height of 150 dp (300 px at density 2.0), so long logs scroll inside
      // it rather than growing the dialog.
      params.height = (int) (150.0f * density);
      params.setMargins(0, 0, 0, (int) (10.0f * density));
      listView.setLayoutParams(params);
      listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
      layout.addView(listView);

      // ボタン
      LinearLayout buttonLayout = new LinearLayout(getActivity());
      buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

      // コピーボタン
      buttonCopy = new AppCompatButton(getActivity(), null);
      buttonCopy.setText("  コピー  ");
      // Kinds 0, 1 and 2 mark copy, mail and close, as in the component ID note further down.
      buttonCopy.setOnClickListener(new LogDialogClickListener(this, 0));
      // Copy starts disabled; populateLogList enables it only when at least one line was read.
      buttonCopy.setEnabled(false);
      buttonLayout.addView(buttonCopy);

      // メールで送るボタン
      buttonMail = new AppCompatButton(getActivity(), null);
      buttonMail.setText("  メールで送る  ");
      buttonMail.setOnClickListener(new LogDialogClickListener(this, 1));
      ViewGroup.MarginLayoutParams paramsMail = new ViewGroup.MarginLayoutParams(
          new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      paramsMail.setMargins((int) (5.0f * density), 0, 0, 0);
      buttonMail.setLayoutParams(paramsMail);
      buttonLayout.addView(buttonMail);

      // フィラー
      TextView filler = new TextView(getActivity());
      // Weight 1.0 lets this empty view absorb the spare width, which pushes the close button to
      // the right end.
      LinearLayout.LayoutParams paramsFiller = new LinearLayout.LayoutParams(
          LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
      filler.setLayoutParams(paramsFiller);
      buttonLayout.addView(filler);

      // 閉じるボタン
      buttonClose = new AppCompatButton(getActivity(), null);
      buttonClose.setText("  閉じる  ");
      buttonClose.setOnClickListener(new LogDialogClickListener(this, 2));
      // Close also starts disabled, so the dialog cannot be closed until loading finishes.
      buttonClose.setEnabled(false);
      buttonLayout.addView(buttonClose);

      layout.addView(buttonLayout);

      builder.setView(layout);
      return builder.create();
    }

    public static void onCopyButtonClick(LogDialogFragment fragment, View view) {
      fragment.copyLogToClipboard(view);
    }

    public static void onNoMailAccount(LogDialogFragment fragment) {
      fragment.showNoMailAccount();
    }

    public static void onLogLoadError(LogDialogFragment fragment) {
      fragment.showLogLoadError();
    }

    public static void onLogFilesLoaded(LogDialogFragment fragment, List<String> list) {
      fragment.populateLogList(list);
    }

    public static void onMailButtonClick(LogDialogFragment fragment, View view) {
      fragment.sendLogByMail(view);
    }

    public static void onCloseButtonClick(LogDialogFragment fragment, View view) {
      fragment.closeDialog(view);
    }

    public static void onLoadLogFiles(LogDialogFragment fragment) {
      fragment.loadLogFiles();
    }

    /**
     * コンポーネントID
     * 0 コピーボタン
     * 1 メールで送るボタン
     * 2 閉じるボタン
     */

    @Override
    public void onStart() {
      super.onStart();
      setWindowLayout();

      // transparent background
      Dialog dialog = getDialog();
      if (dialog != null) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      }

      // Each start disables copy and close and drops any previous adapter, then reloads the files.
      // This means a dialog returning from the background shows fresh lines.
      buttonCopy.setEnabled(false);
      buttonClose.setEnabled(false);

      ListAdapter adapter = listView.getAdapter();
      if (adapter != null) {
        listView.setAdapter(null);
      }
      // Reading happens on a new thread started here, not on the UI thread.
      Thread thread = new Thread(new LogDialogRunnable(0, this));
      thread.start();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      setWindowLayout();
    }

    @Override
    public void onPause() {
      super.onPause();
      // The buttons stay off from pause until the next load completes.
      buttonCopy.setEnabled(false);
      buttonClose.setEnabled(false);
    }

    private void setWindowLayout() {
      Dialog dialog = getDialog();
      if (dialog != null) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = (int) (displayMetrics.widthPixels * 0.95);
        dialog.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
      }
    }

    /**
     * Appends the lines of every listed log file, in list order, to one list. A file that fails
     * part way keeps the lines already read, posts a LogDialogRunnable of kind 1 to the UI thread,
     * logs the error and moves on to the next file.
     */
    private void loadLogFiles() {
      final ArrayList<String> stringList = new ArrayList<>();
      for (File file : AppLogger.listLogFiles()) {
        BufferedReader reader = null;
        try {
          reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
          String line;
          while ((line = reader.readLine()) != null) {
            stringList.add(line);
          }
        } catch (Exception e) {
          // getActivity() is called from this worker thread. If the fragment has been detached by
          // then it returns null, and this call throws.
          getActivity().runOnUiThread(new LogDialogRunnable(1, this));
          AppLogger.errorWithThrowable(TAG, "read error. file=" + file.getName(), e);
        } finally {
          try {
            // reader is still null when opening the file failed. The NullPointerException from
            // close is swallowed here along with any real close failure.
            reader.close();
          } catch (Exception e) {
            // NOP
          }
        }
      }
      // The collected lines, possibly empty, are posted to the UI thread even after read errors.
      getActivity().runOnUiThread(new DeferredRunnable(2, this, stringList));
    }

    private void populateLogList(List<String> stringList) {
      ArrayAdapter<String> adapter = new ArrayAdapter<String>(
          getActivity(), android.R.layout.simple_list_item_1, stringList) {

        // Every row reports itself disabled, so the lines are shown but cannot be selected or
        // clicked.
        @Override
        public boolean areAllItemsEnabled() {
          return false;
        }

        @Override
        public boolean isEnabled(int position) {
          return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          TextView textView;
          // A recycled row already has the styling, so only its text is replaced. A new row from
          // the base adapter gets white 8 dp monospace text, and its minimum heights are cleared
          // so lines pack tightly.
          if (convertView != null) {
            textView = (TextView) convertView;
          } else {
            textView = (TextView) super.getView(position, convertView, parent);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
            textView.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
            textView.setMinHeight(0);
            textView.setMinimumHeight(0);
            textView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
          }
          textView.setText(getItem(position));
          return textView;
        }
      };
      listView.setAdapter(adapter);
      // The selection is moved to the list size so the view goes to the end of the list.
      listView.setSelection(stringList.size());
      // Copy is enabled only for a non-empty list, while close is enabled either way.
      buttonCopy.setEnabled(!stringList.isEmpty());
      buttonClose.setEnabled(true);
    }

    private void copyLogToClipboard(View view) {
      String message = "クリップボードにコピーしました";
      try {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
            Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
          StringBuilder stringBuilder = new StringBuilder();
          // Rebuilds the text from the adapter, ending each line with a newline. Three lines a, b
          // and c give "a\nb\nc\n".
          for (int i = 0; i < listView.getAdapter().getCount(); ++i) {
            stringBuilder.append(listView.getAdapter().getItem(i).toString()).append("\n");
          }
          ClipData clipData = ClipData.newPlainText("", stringBuilder.toString());
          clipboard.setPrimaryClip(clipData);
        }
      } catch (Exception e) {
        message = "クリップボードのコピーに失敗しました";
        AppLogger.errorWithThrowable(TAG, "failed to copy log to clipboard.", e);
      } finally {
        // The toast always shows. If no clipboard service is found, nothing is copied, yet the
        // success text still shows; only an exception switches it to the failure text.
        CustomToast.showToastShort(getActivity(), message);
      }
    }

    private void sendLogByMail(View view) {
      // The zip is written to one fixed path in the app's files directory, so each send overwrites
      // the previous archive.
      String zipFileName = getActivity().getFilesDir() + "/log.zip";
      File[] fileArray = AppLogger.listLogFiles().toArray(new File[0]);
      // A 1 MiB buffer copies each file into the archive in chunks.
      byte[] buf = new byte[1024 * 1024];

      try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFileName))) {
        for (File file : fileArray) {
          try (FileInputStream fis = new FileInputStream(file)) {
          // Entries use only the file name. A repeated name makes putNextEntry throw ZipException,
          // which is an IOException and lands in the error branch below.
          ZipEntry ze = new ZipEntry(file.getName());
          zos.putNextEntry(ze);

          int len;
          while ((len = fis.read(buf)) != -1) {
            zos.write(buf, 0, len);
          }

          fis.close();
          }
          zos.closeEntry();
        }
        zos.close();
      } catch (FileNotFoundException e) {
        // Zip errors are printed and reported to the user, and no mail intent is sent.
        e.printStackTrace();
        // Any zip failure returns before the intent is built, so no partial archive is offered to
        // a mail app.
        showLogLoadError();
        return;
      } catch (IOException e) {
        e.printStackTrace();
        showLogLoadError();
        return;
      }

      File file = new File(zipFileName);
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_SEND);
      intent.setType("message/rfc822");
      intent.putExtra(Intent.EXTRA_EMAIL,
          new String[]{AppConfig.getString("mailAddressForSendLog")});
      intent.putExtra(Intent.EXTRA_SUBJECT, "");
      intent.putExtra(Intent.EXTRA_TEXT, "");
      // The zip is shared through a FileProvider whose authority is the package name plus
      // ".fileprovider". That authority must match a provider the app declares, or getUriForFile
      // throws.
      Uri fileURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file);
      intent.putExtra(Intent.EXTRA_STREAM, fileURI);

      // If no installed app handles the send intent, a LogDialogRunnable of kind 2 is posted to
      // the UI thread instead of starting an activity.
      if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
        getActivity().startActivity(intent);
      } else {
        getActivity().runOnUiThread(new LogDialogRunnable(2, this));
      }
    }

    private void showNoMailAccount() {
      CustomToast.showToastShort(getActivity(), "メールアカウントが設定されていません。");
    }

    private void showLogLoadError() {
      CustomToast.showToastShort(getActivity(), "ログファイルの読み込みに失敗しました");
    }

    private void closeDialog(View view) {
      // This is the only way the non-cancelable dialog closes, and the close button is enabled
      // only after the log list has been populated.
      getDialog().dismiss();
    }
  }
}
