/*
 * Forwards focus changes to a static handler chosen by type. Types 0, 1 and 2 treat the stored
 * view as a CreateDemoAccountContentLayout and call its name, amount and mail handlers. Any other
 * type treats the view as an ImeSwitchableEditText and forwards to forwardFocusChange. The focused
 * view and focus flag pass through unchanged.
 */
package jp.ralvovik.v2.ui.login;

import android.view.View;

import jp.ralvovik.v2.ui.common.ImeSwitchableEditText;

public final class FocusChangeDispatcher implements View.OnFocusChangeListener {
    public final int type;
    public final View view;

    public FocusChangeDispatcher(final int type, View view) {
        this.type = type;
        this.view = view;
    }

    @Override
    public final void onFocusChange(View focusedView, boolean hasFocus) {
        switch(this.type) {
            case 0:
                CreateDemoAccountContentLayout nameLayout =(CreateDemoAccountContentLayout) view;
                CreateDemoAccountContentLayout.onNameFocusChange(nameLayout, focusedView, hasFocus);
                break;
            case 1:
                CreateDemoAccountContentLayout amountLayout =(CreateDemoAccountContentLayout) view;
                CreateDemoAccountContentLayout.onAmountFocusChange(amountLayout, focusedView, hasFocus);
                break;
            case 2:
                CreateDemoAccountContentLayout mailLayout =(CreateDemoAccountContentLayout) view;
                CreateDemoAccountContentLayout.onMailFocusChange(mailLayout, focusedView, hasFocus);
                break;
            // In this case the stored view is the edit text itself, not the screen layout.
            default:
                ImeSwitchableEditText editText =(ImeSwitchableEditText) this.view;
                ImeSwitchableEditText.forwardFocusChange(editText, focusedView, hasFocus);
        }

    }
}
