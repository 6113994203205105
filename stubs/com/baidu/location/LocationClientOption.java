package com.baidu.location;

/**
 * Stand-in for Baidu's LocationClientOption (not served): the options, kept as set.
 */
public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    /**
     * Apart from scanSpan, these options are only stored in this stub and change nothing, whereas
     * Baidu's client acts on them, for example adding addresses.
     */
    public LocationMode locationMode = LocationMode.Hight_Accuracy;
    public String coorType = "gcj02";
    public int scanSpan;
    public int priority;
    public boolean isNeedAddress, isNeedLocationDescribe, isNeedLocationPoiList, isNeedAltitude,
            needDeviceDirect, locationNotify, ignoreKillProcess = true, ignoreCacheException, openGps;

    public void setLocationMode(LocationMode mode) { locationMode = mode; }
    public void setCoorType(String type) { coorType = type; }
    public void setScanSpan(int span) { scanSpan = span; }
    public void setPriority(int p) { priority = p; }
    public void setIsNeedAddress(boolean b) { isNeedAddress = b; }
    public void setIsNeedLocationDescribe(boolean b) { isNeedLocationDescribe = b; }
    public void setIsNeedLocationPoiList(boolean b) { isNeedLocationPoiList = b; }
    public void setIsNeedAltitude(boolean b) { isNeedAltitude = b; }
    public void setNeedDeviceDirect(boolean b) { needDeviceDirect = b; }
    public void setLocationNotify(boolean b) { locationNotify = b; }
    public void setIgnoreKillProcess(boolean b) { ignoreKillProcess = b; }
    public void SetIgnoreCacheException(boolean b) { ignoreCacheException = b; }
    public void setOpenGps(boolean b) { openGps = b; }
}
