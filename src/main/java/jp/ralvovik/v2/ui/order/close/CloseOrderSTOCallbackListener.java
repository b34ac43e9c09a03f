package jp.ralvovik.v2.ui.order.close;

import app.trading.Listener;
import app.trading.Transformer;

import jp.ralvovik.ui.CheckableImageView;
import jp.ralvovik.ui.CheckedChangeListener;

/**
 * One object fills three callback roles for the layout: the checkbox toggle, result transformation
 * and result consumption. Each call goes to a static method on the layout.
 */
public final class CloseOrderSTOCallbackListener implements CheckedChangeListener, Transformer, Listener {

    public final CloseOrderSTOPropertiesLayout structure;

    public CloseOrderSTOCallbackListener( final CloseOrderSTOPropertiesLayout structure ) {
        this.structure = structure;
    }

    @Override
    public void onCheckedChanged( final CheckableImageView v, final boolean isChecked ) {
        CloseOrderSTOPropertiesLayout.setCancelOther(structure, v, isChecked);
    }

    @Override
    public Object transform2( final Object input ) {
        // The layout handler's return value is passed back unchanged as the transformed result.
        return CloseOrderSTOPropertiesLayout.handleOrderResultWithHistory(structure, input);
    }

    @Override
    public void accept( final Object reacts ) {
        CloseOrderSTOPropertiesLayout.handleOrderResult(structure, reacts);
    }
}
