/*
 * Adapts one held object to several callback interfaces: kind tags the value, and each interface
 * method casts value to the type it needs, so an instance must only receive the calls that match
 * what it holds. Menu and hover callbacks act on an ActionMenuView or a CascadingPopup. Task
 * callbacks cancel a ScheduledFuture or read a finished registration task. d refreshes a dialog's
 * icon and text colour, and makeColor swaps a colour's alpha.
 */
package crashlytics.bridge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.MenuHoverListener;
import androidx.biometric.f0_2;
import androidx.biometric.h0_2;
import androidx.lifecycle.u_2;
import androidx.recyclerview.widget.b0_2;

import async.AsyncCallback;

import common.Checks;

import app.font.ObjectFilter;

import insets.InsetsListener;

import instanceid.RegistrationClient;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ScheduledFuture;

import jp.co.okasan_online.activefx.R;

import json.JsonListBuilder;

import menu.CascadingPopup;
import menu.HoverAction;
import menu.MenuCallback;
import menu.MenuEntry;
import menu.MenuModel;
import menu.ShownMenu;

import compat.ColorResolver;

import tasks.BaseTask;
import tasks.Task;
import tasks.TaskCompletionListener;
import tasks.TaskContinuation;
import tasks.TaskFailureException;

import fontconfig.FontFileEntry;

// Shared callback holder; kind selects which wrapped behaviour applies
public final class CallbackAdapter implements MenuHoverListener, MenuCallback, u_2, ObjectFilter, InsetsListener, TaskContinuation, TaskCompletionListener, AsyncCallback {

    public final int kind;    // what function we call
    public final Object value;    // the callback we hold

    public CallbackAdapter(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    // --- Constructors for specific cases:

    // case 3
    public CallbackAdapter(Context context) {
        // Keeps the application context rather than the passed one, so the adapter holds no
        // reference to a shorter-lived context.
        this(3, context.getApplicationContext());
    }

    // case 6
    public CallbackAdapter(Context context, b0_2 callback) {
        this(6, new GestureDetector(context, callback, null));
    }

    @Override
    public final boolean onItemSelected(MenuModel menu, MenuItem menuItem) {
        // The held value must be an ActionMenuView; whether or not its B field is set, the result
        // is false, so a selection is never reported as handled.
        ActionMenuView amv = (ActionMenuView) value;
        if (amv.B != null)
            ((Toolbar) ((JsonListBuilder) amv.B).target).getClass();
        return false;
    }

    @Override
    public final void onModeChange(MenuModel menu) {
        // Forwards to the menu view's w callback and does nothing when that callback is unset.
        MenuCallback callback = ((ActionMenuView) value).w;
        if (callback != null) {
            callback.onModeChange(menu);
        }
    }

    /**
     * Cancels only the delayed actions that were posted with this menu as their token, such as
     * those from onItemHoverEnter.
     */
    @Override
    public final void onItemHoverExit(MenuModel menu, MenuItem menuItem) {
        ((CascadingPopup) value).handler.removeCallbacksAndMessages(menu);
    }

    // Schedules the hover action for the menu that follows the hovered one
    @Override
    public final void onItemHoverEnter(MenuModel menu, MenuEntry item) {
        CascadingPopup popup = (CascadingPopup) value;
        // A null token clears every pending callback on the handler, so an earlier hover's action
        // cannot still fire after this hover.
        popup.handler.removeCallbacksAndMessages(null);
        int size = popup.shownMenus.size();
        int index = -1;
        for (int i = 0; i < size; i++) {
            if (menu == ((ShownMenu) popup.shownMenus.get(i)).menu) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        // The action targets the entry after the hovered menu: hovering the last of 3 shown menus,
        // at index 2, gives next as null; a menu that is not shown gets no action at all.
        index++;
        ShownMenu next = index < popup.shownMenus.size() ? (ShownMenu) popup.shownMenus.get(index) : null;
        HoverAction action = new HoverAction(this, next, item, menu, 0);
        long uptime = SystemClock.uptimeMillis() + 200L;
        // Posting with menu as the token lets onItemHoverExit cancel exactly this action, which
        // runs 200 ms later on the uptime clock.
        popup.handler.postAtTime(action, menu, uptime);
    }

    @Override
    public final void onComplete(BaseTask task) {
        ScheduledFuture future = (ScheduledFuture) value;
        // Passing false lets a run already in progress finish rather than interrupting it.
        future.cancel(false);
    }

    // Updates the fingerprint icon and the help text colour for the new dialog state
    @Override
    public final void d(Object newState) {
        h0_2 fragment = (h0_2) value;
        int state = (int) newState;
        Handler h = fragment.b;
        androidx.activity.LooperThreadBody r = fragment.c;
        // The pending run of c is dropped here and reposted after 2000 ms at the end, so each
        // state change restarts that delay.
        h.removeCallbacks(r);

        if (fragment.g != null && Build.VERSION.SDK_INT >= 23) {
            // d.x holds the last state applied and is rewritten only when a drawable was chosen,
            // so a null context or an unlisted transition leaves it unchanged.
            int oldState = fragment.d.x;
            Drawable icon = null;
            Context context = fragment.getContext();
            if (context != null) {
                // The transitions 0 to 1, 2 to 1 and 1 to 3 pick the fingerprint icon, 1 to 2
                // picks the error icon, and any other pair picks none; only the 1-to-2 and 2-to-1
                // switches also pass the icon to f0_2.a.
                if (oldState == 0 && state == 1) {
                    Object lock = ColorResolver.lock;
                    icon = context.getDrawable(R.drawable.fingerprint_dialog_fp_icon);
                } else if (oldState == 1 && state == 2) {
                    Object lock = ColorResolver.lock;
                    icon = context.getDrawable(R.drawable.fingerprint_dialog_error);
                } else if (oldState == 2 && state == 1
                        || oldState == 1 && state == 3) {
                    Object lock = ColorResolver.lock;
                    icon = context.getDrawable(R.drawable.fingerprint_dialog_fp_icon);
                }
            } else Log.w("FingerprintFragment", "Unable to get asset. Context is null.");

            if (icon != null) {
                fragment.g.setImageDrawable(icon);
                boolean animate = oldState == 1 && state == 2
                        || oldState == 2 && state == 1;
                if (animate) f0_2.a(icon);
                fragment.d.x = state;
            }
        }

        // State 2 takes the colour in e and every other state the one in f, even when the icon
        // step was skipped.
        int color = (state == 2 ? fragment.e : fragment.f);
        TextView tv = fragment.h;
        if (tv != null) tv.setTextColor(color);

        h.postDelayed(r, 2000L);
    }

    @Override
    public final int score(Object criteria) {
        FontFileEntry entry = (FontFileEntry) criteria;
        return entry.weight;
    }

    @Override
    public final boolean matches(Object options) {
        FontFileEntry entry = (FontFileEntry) options;
        return entry.italic;
    }

    @Override
    public final Object then(BaseTask baseTask) throws IOException {
        // Kind 11 ends with null whatever the task's outcome; every other kind reads the finished
        // task as a registration reply.
        switch (kind) {
            case 11:
                return null;

            default:
                ((RegistrationClient) value).getClass();
                Task task = (Task) baseTask;
                Object result;
                // The fields are read under the task's lock for a consistent snapshot; an
                // unfinished task fails the state check, and an IOException failure is rethrown as
                // is while any other failure is wrapped.
                synchronized (task.lock) {
                    Checks.checkState(task.complete, "Task is not yet complete");
                    if (task.canceled) throw new CancellationException("Task is already canceled.");
                    if (IOException.class.isInstance(task.failure))
                        throw IOException.class.cast(task.failure);
                    Exception failure = task.failure;
                    if (failure != null) throw new TaskFailureException(failure);
                    result = task.result;
                }
                Bundle bundle = (Bundle) result;
                if (bundle == null) {
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }
                // registration_id wins, then the unregistered value. With neither, RST becomes
                // INSTANCE_ID_RESET, other error text becomes the message, and no error, like a
                // null bundle, gives SERVICE_NOT_AVAILABLE.
                String registration = bundle.getString("registration_id");
                if (registration == null) {
                    registration = bundle.getString("unregistered");
                    if (registration == null) {
                        String error = bundle.getString("error");
                        if ("RST".equals(error)) {
                            throw new IOException("INSTANCE_ID_RESET");
                        }
                        if (error != null) {
                            throw new IOException(error);
                        }
                        String response = String.valueOf(bundle);
                        int length = response.length();
                        // The capacity adds 21, the length of the fixed prefix, to the length of
                        // the bundle's text.
                        Log.w("FirebaseInstanceId",
                                androidx.activity.SharedHelpers.appendBoth(new StringBuilder(length + 21), "Unexpected response: ",
                                        response), new Throwable());
                        throw new IOException("SERVICE_NOT_AVAILABLE");
                    }
                }
                return registration;
        }
    }

    // --- Support functions

    public static int makeColor(int original, int alpha) {
        // Keeps red, green and blue and replaces alpha, which should be 0 to 255:
        // makeColor(0xFF336699, 0x80) gives 0x80336699.
        int r = Color.red(original);
        int g = Color.green(original);
        int b = Color.blue(original);
        return Color.argb(alpha, r, g, b);
    }
}
