/*
 * Runnable that shows a deferred error on the layout it holds. Kind 0 calls
 * NewsDetailContentLayout.showDetailError, and any other kind calls
 * NewsListContentLayout.showSearchError, so the layout must be of the matching subclass or the
 * cast fails. postSearchError creates it with kind 1.
 */
package jp.ralvovik.v2.ui.news;

import jp.ralvovik.v2.base.BaseContentGroupLayout;

public final class NewsTask implements Runnable {
    public final int kind;
    public final BaseContentGroupLayout layout;
    public final Object data;

    public NewsTask(BaseContentGroupLayout layout, Object data, int kind) {
        this.kind = kind;
        this.layout = layout;
        this.data = data;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object data = this.data;
        BaseContentGroupLayout layout = this.layout;
        switch (kind) {
            case 0:
                NewsDetailContentLayout.showDetailError((NewsDetailContentLayout) layout, data);
                return;
            default:
                NewsListContentLayout.showSearchError((NewsListContentLayout) layout, data);
                return;
        }
    }
}
