/*
 * Background service that starts continuous location when it is created and posts each fix, as
 * JSON, to the track server. onBind returns null, so it only works as a started service. Each
 * upload is an asynchronous Retrofit call whose reply or failure is only logged. The listener
 * stays registered until onDestroy.
 */
package jalvavio.xtsb.school.frame.systemService.loaction.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import jalvavio.xtsb.school.frame.interact.net.NetWork;
import jalvavio.xtsb.school.frame.util.SimpleStore;
import jalvavio.xtsb.school.frame.util.location.LocationManager;
import jalvavio.xtsb.school.frame.util.location.inteface.MyLocationListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 定位服务：持续定位，并把每次的位置上报到轨迹接口
 */
public class LocationService extends Service {
    private static final String TAG = "[from:LocationService]";

    private MyLocationListener listener = new MyLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            uploadLocation(location);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration happens once per service creation, so repeated start requests do not add
        // more listeners.
        LocationManager.startLocation(LocationManager.getOption1(), listener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void uploadLocation(BDLocation location) {
        JSONObject json = new JSONObject();
        // JSONObject.put throws for NaN or infinite doubles. In that case, the fields added before
        // it are still sent.
        try {
            json.put("username", SimpleStore.getData("username"));
            json.put("token", SimpleStore.getData("token"));
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            json.put("loctype", location.getLocType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each fix becomes a separate request, with no batching or retry.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        NetWork.helloService("http://track.example").uploadBDLocation(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A non-2xx reply has a null body, so the HTTP status code is logged instead.
                    Log.e(TAG, "位置上报：" + (response.body() == null ? response.code() : response.body().string()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "位置上报失败：" + t);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, so no fix is uploaded after the service ends.
        LocationManager.stopLocation(listener);
        super.onDestroy();
    }
}
