package androidx.recyclerview.widget;

import android.view.GestureDetector;

/**
 * The gesture listener a list's touch helper gives its GestureDetector; the helper's own subclass
 * reacts to the gestures it needs.
 */
public abstract class b0_2 extends GestureDetector.SimpleOnGestureListener {
}
