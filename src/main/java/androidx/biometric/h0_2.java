package androidx.biometric;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * The fingerprint dialog: g shows the fingerprint or error icon, h the help text in colour f, or
 * e for an error. d.x is the state the icon shows (0 none, 1 waiting for a finger, 2 error,
 * 3 authenticated). c, posted on b, puts the dialog back after a message has been shown.
 */
public class h0_2 extends DialogFragment {
    /** The state the dialog's icon shows. */
    public static final class State {
        public int x;
    }

    public final Handler b = new Handler(Looper.getMainLooper());
    public androidx.activity.LooperThreadBody c;
    public final State d = new State();
    public int e;
    public int f;
    public ImageView g;
    public TextView h;
}
