/*
 * Registers this device with backend services through three independent static methods.
 * registratPushDevice sends the device UUID and the push registration ID through a NetWork service
 * call. registratPushByUid sends the user id, device UUID and registration ID as a GET query
 * through a fresh OkHttp client. registratBDLocationServices registers the user with the tracking
 * service and stores the token locally on success. All three run asynchronously, share no state
 * besides the application context, and report results only through the log or SimpleStore.
 */
package jalvavio.xtsb.school.frame.mainFrame.baseComponents.device;

import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import jalvavio.xtsb.school.app.MyApplication;
import jalvavio.xtsb.school.custom.config.Config;
import jalvavio.xtsb.school.frame.bean.BDLocationBean;
import jalvavio.xtsb.school.frame.bean.ReturnBean;
import jalvavio.xtsb.school.frame.interact.net.NetWork;
import jalvavio.xtsb.school.frame.util.GetDeviceNum;
import jalvavio.xtsb.school.frame.util.SimpleStore;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegistratPush {
    private static final String TAG = "[from:RegistratPush]";

    public static void registratPushDevice() {
        String uuid = new GetDeviceNum(MyApplication.getContext()).getDeviceUuid().toString();
        String JPushID = JPushInterface.getRegistrationID(MyApplication.getContext());
        Log.e("发送设备信息：","url:http://www.service-host.example/mcenter/core/terminal/addterminalajax  uuid:"+uuid+"  jpushid:"+JPushID+ TAG);
        // An empty registration ID means the push SDK has not finished registering, so no request
        // is sent and nothing in this method retries.
        if (TextUtils.isEmpty(JPushID)) {
            Log.e("设备注册失败", "极光推送id获取失败，该设备为初始化极光推送服务" + TAG);
        } else {
            // The endpoint URL is passed as an argument next to the Config base URL, with the
            // platform fixed to android and the application name to SmartCampus.
            NetWork.helloService(Config.target_base_url + "/")
                    .registratDeviceJPush("http://www.service-host.example/mcenter/core/terminal/addterminalajax", "android", uuid, "SmartCampus", JPushID)
                    .subscribe(new Observer<ReturnBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("设备信息通知：", "设备信息注册失败,详情参见:" + TAG);
                        }

                        @Override
                        public void onNext(ReturnBean returnBean) {
                            Log.e("设备信息通知：", "信息通知成功!status:" + returnBean.getStatus() + " info:" + returnBean.getErrmsg() + TAG);
                            // Status 0 counts as success; any other status logs the server's error
                            // message.
                            if (returnBean != null && returnBean.getStatus() != 0) {
                                Log.e(TAG + "err", returnBean.getErrmsg() + ",");
                            }
                        }
                    });
        }
    }

    /**
     * Links a user id to this device by appending uid, the device UUID and the registration ID
     * as-is, without URL encoding, to the query string.
     */
    public static void registratPushByUid(String uid) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        GetDeviceNum getDeviceNum = new GetDeviceNum(MyApplication.getContext());
        Request.Builder requestBuilder = new Request.Builder()
                .url("http://www.service-host.example/mcenter/core/terminal/updateterminalajax?app=android&username=" + uid + "&deviceToken=" + getDeviceNum.getDeviceUuid()
                        + "&application=SmartCampus&registrationId=" + JPushInterface.getRegistrationID(MyApplication.getContext()));
        Log.e(TAG, "http://www.service-host.example/mcenter/core/terminal/updateterminalajax?app=android&username=" + uid + "&deviceToken=" + getDeviceNum.getDeviceUuid()
                + "&application=SmartCampus&application=SmartCampus&registrationId=" + JPushInterface.getRegistrationID(MyApplication.getContext()));
        requestBuilder.method("GET", null);
        // ------------------请求加入调度----------------------

        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        // enqueue runs the request on OkHttp's dispatcher thread, so this method returns
        // immediately.
        mcall.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "EROR_INFO_REGISTRATPUSH " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.cacheResponse() != null) {
                    String str = response.cacheResponse().toString();
                }
                // Closing the response releases its connection; the body is never read.
                response.close();

            }
        });
    }

    /**
     * username and token are final so the anonymous observer can capture them.
     */
    public static void registratBDLocationServices(final String username, final String token){
        Observable<BDLocationBean> observable = NetWork.helloService("http://track.service-host.example").registratBDLocationServices(username, token, Config.AID, Config.PID);
        // The request runs on a new thread and the results are delivered on the Android main
        // thread.
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BDLocationBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, "注册百度鹰眼服务失败 onError: "+e.toString());
                    }

                    @Override
                    public void onNext(BDLocationBean returnModel) {

                        // The token is saved under the key "token" only when the server returns
                        // status 0; failures are only logged.
                        if(returnModel.getStatus()==0){
                            Log.i(TAG, "注册成功: "+returnModel.getData().getMessage());
                            SimpleStore.putData("token", token);
                        }


                    }
                });
    }
}
