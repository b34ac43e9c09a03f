package jp.ralvovik.v2.ui.notification;

import app.trading.Transformer;

import java.util.ArrayList;
import java.util.List;

/**
 * kind 0 chains the personal search and any other value merges and sorts. Every call reuses the
 * same layout and list.
 */
public final class NotificationTransform
        implements Transformer {

    /** 0: chainPersonalSearch, other: mergeAndSort. */
    public final int kind;
    public final NotificationContentLayout layout;
    public final List list;

    /**
     * The list reference is stored, not copied, so later changes by the caller are seen by
     * onResolve.
     */
    public NotificationTransform(final NotificationContentLayout layout, final ArrayList list, final int kind) {
        this.kind = kind;
        this.layout = layout;
        this.list = list;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Object onResolve(final Object obj) {
        final Object result;
        switch (this.kind) {
        case 0:
            result = this.layout.chainPersonalSearch(this.list, obj);
            break;
        default:
            result = this.layout.mergeAndSort(this.list, obj);
        }
        return result;
    }
}
