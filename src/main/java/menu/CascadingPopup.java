package menu;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * A popup menu whose submenus open beside it. shownMenus holds the menus on screen, outermost
 * first; handler runs the delayed hover actions, each posted with its menu as the token.
 */
public final class CascadingPopup {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList shownMenus = new ArrayList();
}
