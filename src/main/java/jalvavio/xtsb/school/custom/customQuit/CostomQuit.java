/*
 * Logs the current user out by posting the stored token, the platform tag and the device id to a
 * logout endpoint. The request runs on a new thread and its result is observed on the main thread.
 * A JSON reply with status 0 resets the locally stored session values and opens the login screen,
 * while a failed request or body read shows a network toast. The Activity passed in supplies the
 * context for the device id and launches the login screen.
 */
package jalvavio.xtsb.school.custom.customQuit;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import jalvavio.xtsb.school.custom.customLogin.login.Activity_Login;
import jalvavio.xtsb.school.frame.bean.IMGBean;
import jalvavio.xtsb.school.frame.interact.net.NetWork;
import jalvavio.xtsb.school.frame.util.GetDeviceNum;
import jalvavio.xtsb.school.frame.util.JsonUtil;
import jalvavio.xtsb.school.frame.util.SimpleStore;
import jalvavio.xtsb.school.frame.util.ToastUtil;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CostomQuit {
    private static String TAG = "[from:CostomQuit]";

    public static void quit(final Activity activity) {
        Map<String, String> param = new HashMap<>();
        param.put("token",SimpleStore.getData("token"));
        param.put("app","android");
        // Concatenating with an empty string turns the device UUID into a String, so a null id is
        // sent as the text "null" rather than as a null map value.
        param.put("deviceToken", "" + new GetDeviceNum(activity.getApplicationContext()).getDeviceUuid());
        // Work is subscribed on a fresh thread and delivered on the Android main thread, so the
        // callbacks below may update the UI.
        NetWork.helloService("http://app.school.example/")
                .post("http://sc.school.example/ucenter/user/logout",param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // onError is also called directly from onNext when the body cannot be
                        // read, so the toast is posted through the activity's UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                ToastUtil.toast("退出时，数据加载失败，请查看网络是否连接");
                            }
                        });

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        String cache = null;
                        try {
                            // The whole body is read into one string; if reading fails, the error
                            // path shows the toast and no stored data is cleared.
                            cache = responseBody.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                            onError(e);
                            return;
                        }
                        Log.e(TAG+"wangshu" , "cache---"+cache);

                        // A reply that is not valid JSON is ignored: no toast and no state change.
                        if (JsonUtil.isGoodJson(cache)){

                            IMGBean imgBean = new Gson().fromJson(cache,IMGBean.class);
                            // Only status 0 counts as a successful logout; any other status keeps
                            // the stored session and stays on the current screen.
                            if (imgBean.getStatus()==0){
                                //清空本地存储数据
                                SimpleStore.putData("token", "0");
                                SimpleStore.putData("username","");
                                SimpleStore.putData("isLocation","");
                                SimpleStore.putData("uid","");
                                SimpleStore.putData("level","");
                                SimpleStore.putData("upsite","0");


                                // The current activity is not finished here, so it stays on the
                                // back stack beneath the login screen.
                                activity.startActivity(new Intent(activity, Activity_Login.class));
                            }
                        }
                    }
                });

    }
}
