/*
 * Detects one phone maker by comparing Build.MANUFACTURER with a fixed name, ignoring case.
 */
package jalvavio.xtsb.school.frame.util;

import android.os.Build;

public class OSHelper {

    /**
     * 是否小米系统
     */
    public static boolean isMIUI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
