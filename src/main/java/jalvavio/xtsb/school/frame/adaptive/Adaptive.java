/*
 * Switches the status bar to dark icons by setting a system UI flag on the window's decor view.
 */
package jalvavio.xtsb.school.frame.adaptive;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏适配
 */
public class Adaptive {

    /**
     * 状态栏深色图标
     */
    public static void DarkStatusBar(Activity activity) {
        // The light-status-bar flag exists only from API 23, so older devices are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // OR-ing keeps every flag already set on the decor view.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
