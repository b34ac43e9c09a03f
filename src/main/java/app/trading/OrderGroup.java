/*
 * Holds up to three orders in fixed slots that are meant to be filled in the order first, second,
 * third. orderCount counts filled slots from the front and stops at the first null, so a gap hides
 * the later slots from validate. validate checks every counted order and returns a message Amount
 * or null. getOrder maps positions 1 to 3 onto the slots.
 */
package app.trading;

/**
 * 最大3件の注文をまとめて扱う型
 */
public final class OrderGroup {
    public OrderData first = null;
    public OrderData second = null;
    public OrderData third = null;
    public boolean hasOrders = false;

    /**
     * 内部にある注文情報群に対してバリデーションを行い、該当するメッセージIDを返す
     * 該当しない場合はnullを返す
     *   バリデーション項目：1. 全注文が「変更可能」であること
     *                        2. 全注文の種別が有効であり、先頭注文がIFO1・IFD1・IFDSTR・IFOSTRの指定注文でない場合は、
     *                           注文の組み合わせを確認する
     */
    public final Amount validate() {
        boolean testB = false;
        boolean canUserChange = false;

        // 1. 注文が「変更可能」ステータスであること
        switch(orderCount()) {
            case 0:
                canUserChange = false;
                break;
            case 1:
                canUserChange = ((int)first.getCorrectableFlag().value == 1);
                break;
            case 2:
                canUserChange = ((int)first.getCorrectableFlag().value == 1 && (int)second.getCorrectableFlag().value == 1);
                break;
            case 3:
                canUserChange = ((int)first.getCorrectableFlag().value == 1 && (int)second.getCorrectableFlag().value == 1
                        && (int)third.getCorrectableFlag().value == 1);
                break;
        }

        if(!canUserChange) {
            return new Amount(2131689477L);
        }

        // 2. 全注文の種別が有効であること
        switch(orderCount()) {
            case 0:
                canUserChange = false;
                break;
            case 1:
                canUserChange = first.getOrderType().isActive;
                break;
            case 2:
                canUserChange = first.getOrderType().isActive && second.getOrderType().isActive;
                break;
            case 3:
                canUserChange = first.getOrderType().isActive && second.getOrderType().isActive && third.getOrderType().isActive;
        }

        if(canUserChange) {
            // A first order of sub-type IFO1, IFD1, IFDSTR or IFOSTR whose type isSpecified also
            // skips the combination check and returns the second message.
            if (!((first.getOrderSubId() == OrderSubType.IFO1 || first.getOrderSubId() == OrderSubType.IFD1 || first.getOrderSubId() == OrderSubType.IFDSTR || first.getOrderSubId() == OrderSubType.IFOSTR)
                                && first.getOrderType().isSpecified)) {
                // With one order testB stays false and null is returned; with two, the second
                // message is returned only if the first is OCOA or IFO2A with a specified type;
                // with three, only if the second or third type is specified.
                switch (orderCount()) {
                    case 2:
                        testB = first != null && ((first.getOrderSubId() == OrderSubType.OCOA || first.getOrderSubId() == OrderSubType.IFO2A) && first.getOrderType().isSpecified);
                        break;
                    case 3:
                        testB = second != null && third != null && (second.getOrderType().isSpecified || third.getOrderType().isSpecified);
                }
                if (!testB)
                    return null;
            }
        }

        return new Amount(2131689623L);
    }

    /**
     * Example: first and second set with third null gives 2; first null gives 0 even if later
     * slots are set.
     */
    public final int orderCount() {
        if(first == null)  return 0;
        if(second == null) return 1;
        if(third == null)  return 2;
        return 3;
    }

    /**
     * Positions are 1-based; 0, negatives and anything above 3 give null.
     */
    public final OrderData getOrder(int order) {
        switch(order) {
            case 1: return first;
            case 2: return second;
            case 3: return third;
        }
        return null;
    }

    /**
     * 最初の注文IDを返す
     */
    public final String getFirstOrderId() {
        // Requires the first slot to be set; on an empty group this call throws
        // NullPointerException.
        return first.getOrderId();
    }
}
