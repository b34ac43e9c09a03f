/*
 * Collects stateless UI helpers: an HSV brightness shift used for gradient stops, a two-option
 * action sheet dialog, a garbage-collection request and a root check that tries file and command
 * probes in turn.
 */
package jp.ralvovik.v2.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import java.io.File;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.theme.ThemeManager;

public class UIUtils {
    private static final String TAG = "UIUtils";

    /**
     * Adds amount - 1 to the HSV value instead of scaling it, then clamps the result to 0..1 and
     * keeps the alpha. An amount of 1.4 lifts a value of 0.7 to 1.1, which is clamped to 1, while
     * an amount of 1 adds nothing.
     */
    public static int adjustBrightness(int color, float amount) {
        float[] hsv = new float[3];
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        Color.RGBToHSV(red, green, blue, hsv);
        hsv[2] += amount - 1f;
        if (hsv[2] > 1f) {
            hsv[2] = 1f;
        }
        if (hsv[2] < 0f) {
            hsv[2] = 0f;
        }

        color = Color.HSVToColor(Color.alpha(color), hsv);
        return color;
    }

    /**
     * Returns true when the command runs and ends with exit status 0, whatever its output.
     */
    private static boolean canExecuteCommand(String command) {
        boolean executedSuccesfully;
        try {
            Process process = Runtime.getRuntime().exec(command);
            // waitFor blocks the caller until the process exits; any failure to start or wait,
            // such as a missing binary, counts as false.
            executedSuccesfully = process.waitFor() == 0;
            process.destroy();
        } catch (Exception e) {
            executedSuccesfully = false;
        }
        return executedSuccesfully;
    }

    public static AlertDialog createActionSheet(Context context, final String[] items,
                                                final DialogInterface.OnClickListener itemClickEvent, ThemeManager themeManager) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_with_button, null);
        Button btn1 = (Button) view.findViewById(R.id.btn1);
        Button btn2 = (Button) view.findViewById(R.id.btn2);
        Button btnCancel = (Button) view.findViewById(R.id.btn3);

        themeManager.formatRedButtonDialog(btn1);
        themeManager.formatRedButtonDialog(btn2);
        themeManager.formatCancelButtonDialog(btnCancel);

        // An empty array leaves the first button with its layout text. Only the first two items
        // are used, and the second button is hidden when there is no second item.
        if (items.length > 0) {
            btn1.setText(items[0]);
        }
        if (items.length > 1) {
            btn2.setText(items[1]);
        } else {
            btn2.setVisibility(View.GONE);
        }

        final AlertDialog mDialog = new AlertDialog.Builder(context).create();
        // The dialog is not cancelable, so only the three buttons close it.
        mDialog.setCancelable(false);
        mDialog.setView(view);
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each option dismisses the dialog before notifying the listener with its
                // position, 0 or 1; cancel dismisses without any callback.
                mDialog.dismiss();
                if (itemClickEvent != null) {
                    itemClickEvent.onClick(mDialog, 0);
                }
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (itemClickEvent != null) {
                    itemClickEvent.onClick(mDialog, 1);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        return mDialog;
    }


    public static void gc() {
        Runtime.getRuntime().gc();
    }


    /**
     * Checks run from cheapest to costliest and stop at the first hit: test-keys in the build
     * tags, then a Superuser.apk file, then which su at two fixed paths and on the PATH. The which
     * command exits with 0 only when it finds su.
     */
    public static boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys"))
            return true;
        try {
            if (new File("/system/app/Superuser.apk").exists()) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return canExecuteCommand("/system/xbin/which su")
                || canExecuteCommand("/system/bin/which su")
                || canExecuteCommand("which su");
    }
}
