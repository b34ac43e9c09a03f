package jp.ralvovik.v2.ui.order.close;

import app.trading.Listener;
import app.trading.TextValue;
import app.trading.Transformer;

import jp.ralvovik.ui.CheckableImageView;
import jp.ralvovik.ui.CheckedChangeListener;

/**
 * One object fills three callback roles for the layout: the checkbox toggle, result transformation
 * and result consumption. A result with order history shows that dialog, any other result the plain
 * result dialog; both hide the progress dialog.
 */
public final class CloseOrderSTOCallbackListener implements CheckedChangeListener, Transformer, Listener {

    public final CloseOrderSTOPropertiesLayout structure;

    public CloseOrderSTOCallbackListener( final CloseOrderSTOPropertiesLayout structure ) {
        this.structure = structure;
    }

    @Override
    public void onCheckedChanged( final CheckableImageView v, final boolean isChecked ) {
        structure.mIsCancelOther = isChecked;
    }

    @Override
    public Object onResolve( final Object input ) {
        structure.showOrderResultDialogWithOrderHistory((TextValue) input);
        structure.hideProgress();
        return null;
    }

    @Override
    public void accept( final Object reacts ) {
        structure.showOrderResultDialog((TextValue) reacts);
        structure.hideProgress();
    }
}
