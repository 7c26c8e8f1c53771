/*
 * Sets status-bar layout and text colour for an activity according to the API level. A system too
 * old for a given flag is left unchanged.
 */
package com.rennera.mit.songwuyou.statusBar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status-bar styling. Only window flags and the decor view are touched, so both calls work from
 * setLayout(), before setContentView. Screens that use it draw their layout under the bar and
 * push rl_header down by the status-bar height.
 */
public class StatusBarUtil {

    /**
     * @param layoutBehind      draw the layout behind the status bar (full-screen layout)
     * @param keepBarBackground keep the theme's bar colour; false makes the bar transparent so the
     *                          header shows through it
     */
    public static void setStatusBar(Activity activity, boolean layoutBehind, boolean keepBarBackground) {
        Window window = activity.getWindow();
        // API 21 and up can colour the bar directly. On API 19 and 20 keepBarBackground has no
        // effect, and below 19 neither branch runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (layoutBehind) {
                View decorView = window.getDecorView();
                // OR-ing keeps flags set earlier, such as the light-status-bar flag; LAYOUT_STABLE
                // keeps the insets the same when bars show or hide.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            if (!keepBarBackground) {
                // A translucent-status flag from the theme would draw its own scrim, so it is
                // cleared before the colour is set.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // setStatusBarColor only takes effect while the window draws the system bar
                // backgrounds.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && layoutBehind) {
            // Before API 21 a translucent bar is the only way to draw under it.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * @param lightText true for white status-bar text and icons, false for dark (black) ones.
     *                  Dark text needs API 23; older systems keep white text.
     */
    public static void setStatusTextColor(boolean lightText, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // Starting from the current flags keeps the layout flags that setStatusBar set.
            int flags = decorView.getSystemUiVisibility();
            if (lightText) {
                // Clearing the light flag gives white icons; setting it asks the system for dark
                // ones.
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }
}
