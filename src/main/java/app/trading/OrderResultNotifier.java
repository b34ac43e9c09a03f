/*
 * Runnable that reports the outcome of an order submission both to an OrderLog line and as a
 * TextValue message posted through an EventRelay. The outcome code is 1 when any order executed, 2
 * when none executed but some were rejected, and 3 otherwise, and ModeUtil.classify turns it into
 * the branch taken. Kind 0 also words batches of several orders with counts, while any other kind
 * always uses single-order wording.
 */
package app.trading;

import androidx.activity.SharedHelpers;

import mode.ModeUtil;

public final class OrderResultNotifier implements Runnable {
    public final EventRelay callback;
    public final OrderLog view;
    public final OrderSummary result;
    public final String name;
    public final int kind;

    public OrderResultNotifier(OrderSummary result, OrderLog view, EventRelay callback, String name, int kind) {
        this.kind = kind;
        this.result = result;
        this.view = view;
        this.callback = callback;
        this.name = name;
    }

    @Override
    public final void run() {
        EventRelay relay = this.callback;
        OrderLog view = this.view;
        OrderSummary batchResult = this.result;
        String name = this.name;
        switch (this.kind) {
            case 0:
                // For example, 0 executed and 2 rejected gives code 2, and 0 of each gives 3.
                int outcome = batchResult.executedCount > 0 ? 1 : batchResult.rejectedCount > 0 ? 2 : 3;
                switch (ModeUtil.classify(outcome)) {
                    case 0:
                        String priceRange = batchResult.priceRangeText();
                        // A single order reports only the price range text returned by
                        // priceRangeText.
                        if (batchResult.orderCount == 1) {
                            view.logOk(priceRange + "で成立");
                            relay.post(new TextValue(name + "が" + priceRange + "で成立しました", 0));
                            break;
                        } else {
                            String textStr = "";
                            // A partial fill shows both totals, so 5 orders with 3 executed reads
                            // "5件中、3", while a full fill shows just "5".
                            if (batchResult.orderCount > batchResult.executedCount) {
                                textStr = String.format("%d件中、%d", new Object[]{Integer.valueOf(batchResult.orderCount), Integer.valueOf(batchResult.executedCount)});
                            } else {
                                textStr = String.format("%d", new Object[]{Integer.valueOf(batchResult.orderCount)});
                            }
                            view.logOk(textStr + "件が" + priceRange + "で成立");
                            relay.post(new TextValue(textStr + "件の" + name + "が" + priceRange + "で成立しました", 0));
                        }
                        break;
                    case 1:
                        view.logOk("不成立");
                        // Only the not-executed case uses postNow; the other outcomes go through
                        // post.
                        relay.postNow(new TextValue(SharedHelpers.concat(name, "が成立しませんでした"), 0));
                        break;
                    case 2:
                        view.logOk("送信完了");
                        relay.post(new TextValue(SharedHelpers.concat(name, "の送信が完了しました\n注文履歴で注文・約定状況をご確認ください"), 0));
                        break;
                    default:
                        break;
                }
                break;
            default:
                // Same outcome computation as kind 0, but orderCount is never consulted.
                int outcome1 = batchResult.executedCount > 0 ? 1 : batchResult.rejectedCount > 0 ? 2 : 3;
                switch (ModeUtil.classify(outcome1)) {
                    case 0:
                        String priceRange1 = batchResult.priceRangeText();
                        view.logOk(priceRange1 + "で成立");
                        relay.post(new TextValue(name + "が" + priceRange1 + "で成立しました", 0));
                        break;
                    case 1:
                        view.logOk("不成立");
                        relay.postNow(new TextValue(SharedHelpers.concat(name, "が成立しませんでした"), 0));
                        break;
                    case 2:
                        view.logOk("送信完了");
                        relay.post(new TextValue(SharedHelpers.concat(name, "の送信が完了しました\n注文履歴で注文・約定状況をご確認ください"), 0));
                        break;
                    default:
                        break;
                }
                break;
        }
    }
}
