package cn.finalteam.toolsfinal;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for toolsfinal's ManifestUtils (not served by any registry): the installed versionName.
 */
public class ManifestUtils {
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
