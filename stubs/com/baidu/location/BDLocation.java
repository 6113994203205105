package com.baidu.location;

import android.location.Location;

/**
 * Stand-in for Baidu's BDLocation (not served): one fix taken from Android's own location.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;

    BDLocation(Location fix) {
        // Only these three types occur in this stub, while Baidu's SDK also reports other result
        // codes such as server errors.
        locType = fix == null ? TypeCriteriaException
                : android.location.LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
        latitude = fix == null ? 0 : fix.getLatitude();
        longitude = fix == null ? 0 : fix.getLongitude();
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
