/*
 * Shows a dialog over an activity so that it matches the activity's system UI state, then pushes
 * the activity window's layout attributes back to the window manager.
 */
package com.MelviNo.UnityPlugins.Map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

public class DialogUtils {
    static void ShowDialog(Activity activity, Dialog dialog)
    {
        // The window is non-focusable while it is shown and takes on the activity's system UI
        // visibility, which is only read on API 16 and up; focusability is restored once the
        // dialog is showing.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getWindowSystemUiVisibility());

        dialog.show();

        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        // Reapplies the activity window's current attributes after the dialog has appeared.
        wm.updateViewLayout(activity.getWindow().getDecorView(), activity.getWindow().getAttributes());
    }
}
