package jp.ralvovik.v2.ui.order.common;

/**
 * Told by the order confirmation (OrderConfirmLayout) what the user chose, so the order screen
 * sends its order.
 */
public interface OrderListener {

    enum ACTION_TYPES {
        /** The order was confirmed and is to be sent. */
        E_ACTION_EXECUTE_ORDER_WITH_CONFIRM
    }

    void doAction(ACTION_TYPES action, Object value);
}
