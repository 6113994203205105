/*
 * Reports the active network's connection state and type, and whether the GPS location provider is
 * enabled. Both read system services from the given Context. hasNetwork reuses getNetworkType, so
 * 0 is the only value it treats as offline.
 */
package jalvavio.xtsb.school.frame.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络与 GPS 状态
 */
public class NetUtil {

    /**
     * @return 0 无网络，1 WIFI，2 其他网络
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that exists but is not connected, both count as offline.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Every connected type other than WIFI, such as mobile data, maps to 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static boolean hasNetwork(Context context) {
        return getNetworkType(context) != 0;
    }

    /**
     * GPS 是否开启
     */
    public static boolean getGpsStatu(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider, so network-based location alone reports false.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
