/*
 * A single callback object that serves as both a response-mapping step and a listener for
 * SecuritySettingContentLayout. The kind chosen at construction decides which of the layout's
 * static handlers each call is sent to, and the layout is passed along with the received object.
 */
package jp.ralvovik.v2.ui.security_setting;

import app.trading.Listener;
import app.trading.Transformer;

public final class SecuritySettingCallback implements Transformer, Listener {
    public final int kind;
    public final SecuritySettingContentLayout layout;

    public SecuritySettingCallback(SecuritySettingContentLayout securitySettingContentLayout, int i) {
        this.kind = i;
        this.layout = securitySettingContentLayout;
    }

    /**
     * kind 0 maps with mapFirstResponse. Any other kind maps with mapSecondResponse.
     */
    @Override
    public final Object onResolve(Object obj) {
        switch (this.kind) {
            case 0:
                SecuritySettingContentLayout securitySettingContentLayout = this.layout;
                return SecuritySettingContentLayout.mapFirstResponse(securitySettingContentLayout, obj);
            default:
                SecuritySettingContentLayout securitySettingContentLayout2 = this.layout;
                return SecuritySettingContentLayout.mapSecondResponse(securitySettingContentLayout2, obj);
        }
    }

    /**
     * kind 1 goes to acceptSecondResponse and every other kind to acceptFirstResponse. A kind of 2
     * would therefore map with the second handler but accept with the first.
     */
    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 1:
                SecuritySettingContentLayout securitySettingContentLayout = this.layout;
                SecuritySettingContentLayout.acceptSecondResponse(securitySettingContentLayout, obj);
                return;
            default:
                SecuritySettingContentLayout securitySettingContentLayout2 = this.layout;
                SecuritySettingContentLayout.acceptFirstResponse(securitySettingContentLayout2, obj);
                return;
        }
    }
}
