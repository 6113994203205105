/*
 * Keeps one shared Baidu LocationClient and fans each location fix out to every callback held in a
 * static map. startup() must run first: it creates the client and the single MyListener that reads
 * that map, and until then startLocation and stopLocation only log and return. startLocation
 * stores a callback and either starts the client or asks a running client for a fresh fix, while
 * stopLocation removes a callback and stops the client once the map is empty. startLocationService
 * requests runtime permissions and launches LocationService only when fine location is granted and
 * GPS is on, and getOption1 and getOption2 build option presets to pass to startLocation.
 */
package jalvavio.xtsb.school.frame.util.location;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jalvavio.xtsb.school.app.MyApplication;
import jalvavio.xtsb.school.frame.systemService.loaction.service.LocationService;
import jalvavio.xtsb.school.frame.util.NetUtil;
import jalvavio.xtsb.school.frame.util.SimpleStore;
import jalvavio.xtsb.school.frame.util.ToastUtil;
import jalvavio.xtsb.school.frame.util.location.inteface.MyLocationListener;

public class LocationManager {
    private static LocationClient mLocationClient = null;

    /**
     * Keyed by the callback's hashCode as a string, so a callback with hashCode 12345 is stored
     * under "12345"; adding the same callback twice keeps one entry, and two callbacks with equal
     * hash codes overwrite each other.
     */
    private static Map<String,MyLocationListener> receiver = new HashMap<>();//监听集合
    private static MyListener listener = null;

    private static final String COORD_TYPE = "bd09ll";

    private static String TAG = "[from:LocationManager]";

    public static void startup(){
        mLocationClient = new LocationClient(MyApplication.getContext());
        listener = new MyListener();
        mLocationClient.registerLocationListener(listener);
    }

    public static void startLocation (LocationClientOption option, MyLocationListener callBack){
        // Returning here also drops the callback, so a caller that starts before startup() never
        // receives fixes.
        if (mLocationClient == null){Log.e(TAG,"定位服务未启动");return;}

        if (option != null){
            mLocationClient.setLocOption(option);
        }

        if (callBack != null){
            receiver.put(""+callBack.hashCode(),callBack);
        }

        // A running client only gets an extra requestLocation, so a new caller shares the option
        // set already in force unless it passed its own; a stopped client needs the listener
        // re-registered because stopLocation unregistered it.
        if (mLocationClient.isStarted()){
            mLocationClient.requestLocation();
        }else {
            mLocationClient.registerLocationListener(listener);//stopLocation 注销过监听，重新注册
            mLocationClient.start();
        }
    }

    public static void stopLocation (MyLocationListener callBack){
        if (mLocationClient == null){Log.e(TAG,"定位服务未启动");return;}

        if (callBack != null){
            receiver.remove(""+callBack.hashCode());
        }

        // The client keeps running while any other callback remains; a null callback with an empty
        // map still stops it.
        if (receiver.size() == 0){
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(listener);
        }
    }

    public static void startLocationService(final Activity context) {
        RxPermissions rxPermission = new RxPermissions(context);
        rxPermission.requestEach(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // requestEach emits one Permission per requested name, so the other four
                        // results are ignored and only the fine-location result decides what
                        // happens.
                        if (!Manifest.permission.ACCESS_FINE_LOCATION.equals(permission.name)) {
                            return;
                        }
                        if (permission.granted) {
                            // With GPS off the same prompt shows whether or not the stored
                            // isForceLocation flag is "1"; the service starts only when GPS is on.
                            if (!NetUtil.getGpsStatu(MyApplication.getContext())&& "1".equals(SimpleStore.getData("isForceLocation"))) {
                                ToastUtil.toast("需要开启GPS开关哦");
                            } else if (!NetUtil.getGpsStatu(MyApplication.getContext())){
                                ToastUtil.toast("需要开启GPS开关哦");
                            }else{
                                ToastUtil.toast("开启定位");
                                Intent intents = new Intent(MyApplication.getContext(),
                                        LocationService.class);
                                context.startService(intents);

                            }
                        } else {
                            // A denial marked "don't ask again" has no rationale flag, so it ends
                            // silently with no toast.
                            if (permission.shouldShowRequestPermissionRationale) {
                                ToastUtil.toast("需要开启定位权限哦");
                            }
                        }
                    }
                });
    }

    public static class MyListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Iterates over a copy so a callback may call stopLocation from inside
            // onReceiveLocation without changing the map being walked.
            for (MyLocationListener callBack : new ArrayList<>(receiver.values())){
                callBack.onReceiveLocation(location);
            }
        }
    }

    /**
     * Single-shot preset: a scan span of 0 yields one fix per start, with address and description
     * and no coordinate type set.
     */
    public static LocationClientOption getOption2() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
        option.setScanSpan(0);//可选，设置发起定位请求的间隔，int类型，单位ms，默认单次定位
        option.setIsNeedLocationDescribe(true);//可选，设置是否需要地址描述，默认不需要
        option.setOpenGps(true);// 打开GPS
        option.setIsNeedAddress(true);// 需要地址信息
        return option;
    }

    /**
     * Periodic preset: a fix every 3000 ms in bd09ll coordinates with POI list, direction and
     * altitude, so the client runs until stopLocation removes the last callback.
     */
    public static LocationClientOption getOption1() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
        option.setCoorType(COORD_TYPE);//可选，设置返回经纬度坐标类型，默认gcj02。gcj02：国测局坐标；bd09ll：百度经纬度坐标；bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setScanSpan(3000);//可选，设置发起定位请求的间隔，int类型，单位ms；每些时间回调一次，默认单次定位
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setIsNeedLocationDescribe(true);//可选，设置是否需要地址描述
        option.setPriority(1);//设置网络或GPS优先
        option.setNeedDeviceDirect(true);  //可选，设置是否需要设备方向结果
        option.setLocationNotify(true);       //可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(true);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程（进程名为:remote），设置是否在stop的时候杀死这个进程
        option.setIsNeedLocationDescribe(true);             //可选，是否需要地址描述
        option.setIsNeedLocationPoiList(true);              //可选，是否需要poi列表
        option.SetIgnoreCacheException(false);              //可选，默认false，设置是否收集缓存报错信息
        option.setOpenGps(true);// 打开GPS
        option.setIsNeedAltitude(true);                     //可选，获取海拔高度信息
        return option;
    }
}
