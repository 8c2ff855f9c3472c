package com.MelviNo.UnityPlugins.Map;

import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class WindowUtils {
    /**
     * Places the window at the given rectangle of the screen, measured from its top-left corner.
     */
    static void ResizeWindow(Window window, int xpos, int ypos, int width, int height)
    {
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = xpos;
        params.y = ypos;
        params.width = width;
        params.height = height;
        window.setAttributes(params);
    }
}
