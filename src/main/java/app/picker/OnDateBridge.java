package app.picker;

import com.isb_vietnam.lib.picker.CustomWheelView;
import com.isb_vietnam.lib.picker.OnWheelClickedListener;

/**
 * Registered as a wheel's clicking listener: a tapped row rolls to the middle and becomes the
 * selection.
 */
public final class OnDateBridge implements OnWheelClickedListener {
    @Override
    public void onItemClicked(CustomWheelView wheel, int itemIndex) {
        wheel.setCurrentItem(itemIndex, true);
    }
}
