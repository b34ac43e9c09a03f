/*
 * Shows the logged-in user's specified-rate settings in a list, opens a detail screen to add one,
 * and cancels the selected one on the server. On each resume while logged in,
 * getSpecifiedRateSetting shows a progress dialog and starts a request. Success and error
 * callbacks pass their data through post, and parseSettingList turns the JSON into adapter items
 * and recomputes the buttons. Cancelling sends the selected settingId and, on success, fetches the
 * list again. progressDlg is shared by both request paths, and each path dismisses any earlier
 * dialog before showing a new one.
 */
package jp.ralvovik.v2.ui.specified_rate_setting;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.trading.HttpRequest;
import app.trading.RawResponse;
import app.trading.TradingClient;

import java.util.ArrayList;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.specified_rate_setting.adapter.SpecifiedRateSettingAdapter;
import jp.ralvovik.v2.ui.specified_rate_setting.data.SpecifiedRateSettingData;
import jp.ralvovik.v2.ui.specified_rate_setting.layout.SpecifiedRateSettingDetailContentLayout;
import jp.ralvovik.v2.ui.specified_rate_setting.layout.SpecifiedRateSettingTopBarLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecifiedRateSettingContentLayout extends BaseContentGroupLayout {

	// 登録できる設定の最大件数.
	private final int MAX = 20;

	private View mView;
	private ListView mListView;
	private Button mBtnEdit;
	private Button mBtnDelete;

	/**
	 * Holds the parsed settings and the selected row; the selected row decides whether the delete
	 * button is enabled.
	 */
	private SpecifiedRateSettingAdapter mSpecifiedRateSettingAdapter;

	/**
	 * The one progress dialog currently tracked, or null when none is shown; hideProgress resets
	 * it so later calls do nothing.
	 */
	private AlertDialog progressDlg = null;

	public SpecifiedRateSettingContentLayout(MainActivity mainActivity) {
		super(mainActivity);
		this.mMainActivity = mainActivity;

		// 識別子を設定.
		setRootScreenId(ScreenId.SPECIFIED_RATE_SETTING);

		// レイアウトの初期化.
		setupView();

		// タイトルの設定.
		setTitle(R.string.MENUITEM_SPECIFIED_RATE_SETTING);
		setRootScreenId(ScreenId.SPECIFIED_RATE_SETTING);
		// Marks this screen as needing login; onResumeScreen also checks the logged-in flag before
		// fetching.
		setRequireLogin(true);
		setEnabledFXService(false);
	}

	@Override
	public View onCreateContentLayout(Bundle savedState) {
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.specified_rate_list_layout, null);
		return mView;
	}

	@Override
	public void onResumeScreen() {
		super.onResumeScreen();

		// ログイン中であれば限定レート設定情報の取得を行う.
		if (mMainActivity.raptor.settings.loggedIn) {
			// The list is fetched on every resume, so it is reloaded each time this screen becomes
			// active again.
			getSpecifiedRateSetting();
		}

	}

	@Override
	public void onPauseScreen() {
		super.onPauseScreen();

		// プログレスを削除する.
		hideProgress();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// プログレスを削除する.
		hideProgress();
	}

	/**
	 * レイアウトの初期化.
	 */
	private void setupView() {

		// ヘッダーの設定.
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View headerView = inflater.inflate(R.layout.specified_rate_setting_header, null);
	
		// All six header column labels take the same theme colour, read under the key
		// RECT_BACKGROUND_COLOR.
		int color = getThemeManager().getColorFromKey("RECT_BACKGROUND_COLOR");
		((TextView) headerView.findViewById(R.id.mailaddress)).setTextColor(color);
		((TextView) headerView.findViewById(R.id.registDateTime)).setTextColor(color);
		((TextView) headerView.findViewById(R.id.expireDate)).setTextColor(color);
		((TextView) headerView.findViewById(R.id.symbolCode)).setTextColor(color);
		((TextView) headerView.findViewById(R.id.settingPrice)).setTextColor(color);
		((TextView) headerView.findViewById(R.id.triggerCondition)).setTextColor(color);
		((LinearLayout) findViewById(R.id.layout_list_header)).addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// ボタンの設定.
		SpecifiedRateSettingTopBarLayout rootView = new SpecifiedRateSettingTopBarLayout(getContext());
		// The top bar supplies both action buttons; the edit button opens the detail screen and
		// the cancel button deletes the selected setting.
		addLayoutToRightSecondBar(rootView);
		mBtnEdit = rootView.getEditBtn();
		mBtnEdit.setOnClickListener(view -> openDetailScreen(view));
		mBtnDelete = rootView.getCancelBtn();
		mBtnDelete.setOnClickListener(view -> onCancelButtonClick(view));

		// リストビューにアダプタを設定.
		mSpecifiedRateSettingAdapter = new SpecifiedRateSettingAdapter(getContext());
		mListView = (ListView) findViewById(R.id.listview);
		// The empty view replaces the list whenever the adapter has no items, including after a
		// failed parse.
		mListView.setEmptyView(findViewById(R.id.empty_view));

		mListView.setClickable(true);
		mListView.setFocusable(true);
		mListView.setFocusableInTouchMode(true);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// A tap stores the row in the adapter rather than relying on the ListView's own selection,
		// then redraws the rows and re-enables the delete button.
		mListView.setOnItemClickListener((parent, view, position, id) -> {

			// ボタンの表示を変更する.
			mSpecifiedRateSettingAdapter.setSelectedPosition(position);
			mSpecifiedRateSettingAdapter.notifyDataSetChanged();
			setButtonCondition();

		});
        
		mListView.setAdapter(mSpecifiedRateSettingAdapter);

	}

	/**
	 * 事象リスナ ：　編集ボタン選択時
	 * 
	 * @param view
	 */
	private void openDetailScreen(View view) {

		// 現在の設定件数を渡して詳細画面を開く.
		openNextScreen(new SpecifiedRateSettingDetailContentLayout(getMainActivity(), mSpecifiedRateSettingAdapter.getCount()), null);
	}

	/**
	 * 事象リスナ ：　削除ボタン選択時
	 * 
	 * @param view
	 */
	private void onCancelButtonClick(View view) {

		// リストで選択されている情報を取得する.
		Object selectedItem = mSpecifiedRateSettingAdapter.getItem(mSpecifiedRateSettingAdapter.getSelectedPosition());
		// Only a SpecifiedRateSettingData leads to a cancel request; any other result from
		// getItem, including null, does nothing.
		if (selectedItem instanceof SpecifiedRateSettingData) {

			// 選択した設定を取り消す.
			cancelSetting(((SpecifiedRateSettingData) selectedItem).getSettingId());

		}

	}

	/**
	 * The error text comes from TradingClient.describeError applied to whatever the failed request
	 * delivered; the OK button has no listener.
	 */
	private void showErrorDialog(Object errorData) {
		mMainActivity.getHelper().showErrorDialog(getString(R.string.dialog_title_error),
				TradingClient.describeError(errorData), getString(R.string.label_ok), null);
	}

	private void getSpecifiedRateSetting() {

		// プログレスを削除する.
		hideProgress();

		// プログレスを表示する.
		progressDlg = mMainActivity.showProgress();

		HttpRequest request = mMainActivity.raptor.createCompanyRequest("/condor-server-ws/services/specifiedRateSettingService/getSpecifiedRateSetting");
		// The success handler is given to then, and the error handler is assigned to the receiver
		// field of the object that then returns.
		mMainActivity.raptor.startRequest(request)
		.then(data -> forwardResult(data))
		.receiver = data -> forwardError(data);

	}

	/**
	 * The returned null is only the callback's value; the parsing itself runs later through post.
	 */
	private Object forwardResult(Object data) {
		post(() -> parseSettingList(data));
		return null;
	}

	private void forwardError(Object data) {
		post(() -> onGetSettingError(data));
	}

	/**
	 * On a failed fetch the adapter keeps its previous items.
	 */
	private void onGetSettingError(Object data) {
		showErrorDialog(data);
		hideProgress();
	}

	// 限定レート設定情報の取得のレスポンス
	private void parseSettingList(Object data) {

		// リスト内の情報.
		ArrayList<SpecifiedRateSettingData> settingList = new ArrayList<SpecifiedRateSettingData>();
		JSONArray responseArray = null;

		// A JSONException ends the loop, but the items added so far are still shown. For example,
		// if the third entry lacks settingId, the first two rows appear.
		try {

			// リストを取り出す.
			RawResponse rawRsponse = (RawResponse) data;
			responseArray = rawRsponse.parseJson().getJSONArray("specifiedRateSettingDtos");

			for (int i = 0; i < responseArray.length(); i++) {

				JSONObject mailObject = responseArray.getJSONObject(i);

				SpecifiedRateSettingData settingData = new SpecifiedRateSettingData();
				settingData.setMailAddress(mailObject.getString("mailAddress"));
				settingData.setRegistDateTime(mailObject.getString("registDateTime"));
				settingData.setExpireDate(mailObject.getString("expireDate"));
				settingData.setSettingPrice(mailObject.getString("settingPrice"));
				settingData.setSettingId(mailObject.getString("settingId"));
				settingData.setSymbolCode(mailObject.getString("symbolCode"));
				// The display name comes from the symbol table, looked up by symbolCode read as an
				// integer.
				settingData.setSymbolText(mMainActivity
						.raptor.symbolTable.getById(Integer.parseInt(mailObject.getString("symbolCode"))).symbolText);
				settingData.setTriggerCondition(mailObject.getString("triggerCondition"));
				settingList.add(settingData);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The adapter's items are replaced even when parsing stopped early; with zero items the
		// empty view appears.
		mSpecifiedRateSettingAdapter.setItems(settingList);
		mSpecifiedRateSettingAdapter.notifyDataSetChanged();

		setButtonCondition();
		hideProgress();

	}

	private void cancelSetting(String settingId) {

		// プログレスを削除する.
		hideProgress();

		// プログレスを表示する.
		progressDlg = mMainActivity.showProgress();

		// The request body becomes {"specifiedRateSettingDto":{"settingId":...}}, holding only the
		// id of the selected row.
		HttpRequest request = mMainActivity.raptor.createCompanyRequest("/condor-server-ws/services/specifiedRateSettingService/cancelSetting");
		JSONObject dtoJson = new JSONObject();
		try {
			dtoJson.put("settingId", settingId);
		} catch (JSONException e) {
		}

		try {
			request.body.json.put("specifiedRateSettingDto", dtoJson);
		} catch (JSONException e) {
		}

		mMainActivity.raptor.startRequest(request)
		.then(data -> forwardCancelResult(data))
		.receiver = data -> forwardCancelError(data);

	}

	private Object forwardCancelResult(Object data) {
		post(() -> onCancelSettingSuccess());
		return null;
	}

	private void forwardCancelError(Object data) {
		post(() -> onCancelSettingError(data));
	}

	private void onCancelSettingError(Object data) {
		showErrorDialog(data);
		hideProgress();
	}

	/**
	 * After a successful cancel the whole list is fetched again, so the deleted row disappears
	 * from the server's response rather than being removed locally.
	 */
	private void onCancelSettingSuccess() {

		// リストを更新する.
		getSpecifiedRateSetting();
		hideProgress();

	}

	// ボタンの表示状態を設定する.
	private void setButtonCondition() {

		// 編集ボタンの状態を設定する
		if (mSpecifiedRateSettingAdapter.getCount() < MAX) {

			// 編集ボタンを有効化する.
			mBtnEdit.setEnabled(true);
			mBtnEdit.setTextColor(Color.WHITE);

		} else {

			// 編集ボタンを無効化する.
			mBtnEdit.setEnabled(false);
			mBtnEdit.setTextColor(Color.DKGRAY);

		}

		// 削除ボタンの状態を設定する
		if (mSpecifiedRateSettingAdapter.getSelectedPosition() >= 0) {

			// 削除ボタンを有効化する.
			mBtnDelete.setEnabled(true);
			mBtnDelete.setTextColor(Color.WHITE);

		} else {

			// 削除ボタンを無効化する.
			mBtnDelete.setEnabled(false);
			mBtnDelete.setTextColor(Color.DKGRAY);

		}

	}

	/**
	 * Safe to call repeatedly. The pause, destroy, error and finish paths all call it, and after
	 * the first dismissal the field is null.
	 */
	private void hideProgress() {
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

}
