/*
 * Shows one executed contract's details as label and value rows in a list, and lets the user page
 * to neighbouring contracts. The constructor sets screen flags and hooks page up and down. It then
 * binds the list to a ConfirmContentAdapter and builds a ContractModel from the JSON strings in
 * the Bundle extra, selecting the entry named by exec_id. Each page move shifts the model's
 * cursor, after which refreshView rebuilds every row from contractModel.getCache() and enables
 * paging according to the cursor position.
 */
package jp.ralvovik.v2.ui.dealing_history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.trading.ExecutionType;

import java.util.ArrayList;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.OnPageMoveListener;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.adapter.ConfirmContentAdapter;
import jp.ralvovik.v2.ui.common.layout.CustomListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view is created only with an activity and an extra rather than the standard View
 * constructors, so the lint check for those constructors is silenced.
 */
@SuppressLint("ViewConstructor")
public class DealingHistoryDetailContentLayout extends BaseContentGroupLayout {
    private CustomListView listView;
    private ConfirmContentAdapter adapter;
    /**
     * Holds the parsed contracts and the cursor that picks the one on screen; the page listeners
     * and refreshView read it after setupModel assigns it.
     */
    private ContractModel contractModel;

    public DealingHistoryDetailContentLayout(MainActivity activity, Object extra) {
        super(activity, extra);

        setShowSecondBar(false);
        setRequireLogin(true);
        setEnabledFXService(false);
        setTitle(R.string.SCREENNAME_TRADE_HISTORY_DETAIL);
        setRootScreenId(ScreenId.DEALING_HISTORY);

        // A page move is ignored while a screen change is in progress. Otherwise the cursor steps,
        // down moving forward and up moving backward, and the view is redrawn from the model's
        // current entry.
        setEnabledPageUpDownFeature(true, new OnPageMoveListener() {
            @Override
            public void onPageDown() {
                if (isChangingScreen()) {
                    return;
                }
                contractModel.cursor.forward();
                refreshView(contractModel.getCache());
            }

            @Override
            public void onPageUp() {
                if (isChangingScreen()) {
                    return;
                }
                contractModel.cursor.backward();
                refreshView(contractModel.getCache());
            }
        });

        // setupView must come before setupModel, because setupModel ends with refreshView, which
        // fills the adapter created here.
        setupView();
        // extra is cast to Bundle, so the caller must pass a Bundle holding contract_list and,
        // optionally, exec_id.
        setupModel((Bundle) extra);
    }

    @Override
    public View onCreateContentLayout(Object o) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout parameters on the XML root are not applied at
        // this point.
        View view = inflater.inflate(R.layout.rate_base, null);
        return view;
    }

    private void setupView() {
        // Looks the list up by id, so a view containing list_rate must already be reachable when
        // the constructor calls this.
        listView = findViewById(R.id.list_rate);
        adapter = new ConfirmContentAdapter(getContext());
        listView.setAdapter(adapter);
    }

    private void setupModel(Bundle extra) {
        ArrayList<DealingHistoryContentLayout.Contract> contracts = new ArrayList<>();
        // A JSONException ends the loop: contracts converted before the bad string are kept and
        // the rest are dropped. For example, with three strings where the second is malformed, the
        // model gets only the first.
        try {
            List<String> list = extra.getStringArrayList("contract_list");
            for (String jsonString : list) {
                JSONObject json = new JSONObject(jsonString);
                DealingHistoryContentLayout.Contract contract =
                        DealingHistoryContentLayout.convertJsonToContract(getMainActivity().raptor, json);
                contracts.add(contract);
            }
        } catch (JSONException e) {
        }
        contractModel = new ContractModel(contracts);
        // exec_id selects the starting contract and defaults to null when the key is absent.
        contractModel.cursor.initSelectedId(extra.getString("exec_id", null));

        refreshView(contractModel.getCache());
    }

    /**
     * Rebuilds the whole list, one row per field, with some rows pairing two fields left and
     * right. Dates, rates and amounts that are null print as empty strings.
     */
    private void refreshView(DealingHistoryContentLayout.Contract contract) {
        // Clearing first stops rows from the previous contract from piling up across page moves.
        adapter.clearItem();

        // 注文ID
        adapter.addItem(new ConfirmContentAdapter.ConfirmContentItem()
                            .setLeftItem(getString(R.string.DETAILVIEW_ORDER_ID), contract.getOrderId()));
        // 銘柄,売買
        adapter.addItem(new ConfirmContentAdapter.ConfirmContentItem()
                .setLeftItem(getString(R.string.DETAILVIEW_SYMBOL_TEXT), contract.getSymbolCode().symbolText)
                .setRightItem(getString(R.string.DETAILVIEW_BUY_OR_SELL), contract.getSide().label));
        // 新規・決済,注文種別
        adapter.addItem(new ConfirmContentAdapter.ConfirmContentItem()
                .setLeftItem(getString(R.string.DETAILVIEW_SETTLE_TYPE), contract.getSettleType().label)
                .setRightItem(getString(R.string.DETAILVIEW_ORDER_TYPE), ExecutionType.detailLabel(contract.getOrderSubId(), contract.getOrderType(), contract.getSide())));

        // 約定数量
        adapter.addItem(new ConfirmContentAdapter.ConfirmContentItem()
                .setLeftItem(getString(R.string.DETAILVIEW_POSITION_QTY), contract.getExecQty().formatWithCommas()));
        // 新規日時
        adapter.addItem(new ConfirmContentAdapter.ConfirmContentItem()
                .setLeftItem(getString(R.string.DETAILVIEW_NEW_EXEC_DATETIME), contract.getNewExecDate() != null ? contract.getNewExecDate().toDateTimeString() : ""));
        // 決済日時
        adapter.addItem(new ConfirmContentAdapter.ConfirmContentItem()
                .setLeftItem(getString(R.string.DETAILVIEW_SETTLE_EXEC_DATETIME), contract.getSettleExecDate() != null ? contract.getSettleExecDate().toDateTimeString() : ""));

        // 新規約定レート
        // 決済約定レート
        adapter.addItem(new ConfirmContentAdapter.ConfirmContentItem()
                .setLeftItem(getString(R.string.DETAILVIEW_NEW_EXEC_RATE), contract.getNewExecRate() != null ? contract.getNewExecRate().formatGrouped() : "")
                .setRightItem(getString(R.string.DETAILVIEW_SETTLE_EXEC_RATE), contract.getSettleExecRate() != null ? contract.getSettleExecRate().formatGrouped() : ""));
        // 円換算レート
        // Pips損益
        adapter.addItem(new ConfirmContentAdapter.ConfirmContentItem()
                .setLeftItem(getString(R.string.DETAILVIEW_YEN_CONVERT_RATE), contract.getYenConvertRate() != null ? contract.getYenConvertRate().formatGrouped() : "")
                .setRightItem(getString(R.string.DETAILVIEW_PIP_PROFIT_LOSS), contract.getPipProfitLoss() != null ? contract.getPipProfitLoss().formatGrouped() : ""));
        // 建玉損益
        adapter.addItem(new ConfirmContentAdapter.ConfirmContentItem()
                .setLeftItem(getString(R.string.DETAILVIEW_TRADE_PROFIT_LOSS), contract.getTotalProfitLoss() != null ? contract.getTotalProfitLoss().formatWithCommas() : ""));
        // 建玉手数料
        adapter.addItem(new ConfirmContentAdapter.ConfirmContentItem()
                .setLeftItem(getString(R.string.DETAILVIEW_TRADE_COMMISSION), contract.getCommission() != null ? contract.getCommission().formatWithCommas() : ""));
        // 建玉スワップ損益
        adapter.addItem(new ConfirmContentAdapter.ConfirmContentItem()
                .setLeftItem(getString(R.string.DETAILVIEW_TRADE_SWAP_PROFIT_LOSS), contract.getSwapProfitLoss() != null ? contract.getSwapProfitLoss().formatWithCommas() : ""));
        // 決済損益
        adapter.addItem(new ConfirmContentAdapter.ConfirmContentItem()
                .setLeftItem(getString(R.string.DETAILVIEW_SETTLE_PROFIT_LOSS), contract.getSettleProfitLoss() != null ? contract.getSettleProfitLoss().formatWithCommas() : ""));

        // チャネル
        adapter.addItem(new ConfirmContentAdapter.ConfirmContentItem()
                .setLeftItem("\u30c1\u30e3\u30cd\u30eb", contract.getChannelName()));

        // Without this notification the list keeps showing the previous rows.
        adapter.notifyDataSetChanged();

        // The first flag is off at the cursor's head and the second is on only when a next entry
        // exists. This matches onPageUp moving backward and onPageDown moving forward, so on the
        // first contract only forward paging is possible.
        setEnabledPageUpDown(!contractModel.cursor.isHead(), contractModel.cursor.hasNext());
    }

}
