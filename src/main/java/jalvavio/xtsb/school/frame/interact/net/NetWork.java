/*
 * Builds Retrofit services with Gson parsing and RxJava calls, converts a file into a one-part
 * multipart form, and posts forms with standard user feedback. helloService creates a new Retrofit
 * instance on each call. uploadForm runs the request on a new thread and handles the result on the
 * main thread: it always toasts the server's errmsg and finishes the calling activity only when
 * status is 0. A parse failure or a network error shows the caller's failure text.
 */
package jalvavio.xtsb.school.frame.interact.net;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import jalvavio.xtsb.school.frame.interact.net.api.NetService;
import jalvavio.xtsb.school.frame.util.ToastUtil;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 网络请求入口
 */
public class NetWork {

    /**
     * @param baseUrl 服务器地址
     * @return 接口服务（Gson 解析，RxJava 回调）
     */
    public static NetService helloService(String baseUrl) {
        // Retrofit rejects a base URL whose path does not end in "/", so baseUrl must be a full
        // HTTP URL that meets this rule.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(NetService.class);
    }

    /**
     * 文件转表单
     */
    public static MultipartBody fileToMultipartBody(String type, String partName, File file) {
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(partName, file.getName(), RequestBody.create(MediaType.parse(type), file))
                .build();
    }

    /**
     * 上传表单到学校服务器：提示服务器返回的 errmsg，status 为 0 时关闭页面
     *
     * @param failText 上传失败时的提示
     */
    public static void uploadForm(final Activity activity, String url, MultipartBody body, final String failText) {
        helloService("http://sc.campus-portal.example/").uploadFile(url, body)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("NetWork", failText + "：" + e);
                        ToastUtil.toast(failText + "，请查看网络是否连接");
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONObject obj = new JSONObject(responseBody.string());
                            // optString returns an empty string when errmsg is missing, so an
                            // empty toast can appear.
                            ToastUtil.toast(obj.optString("errmsg"));
                            // A reply without a status falls back to 1, so it shows the message
                            // but keeps the screen open.
                            if (obj.optInt("status", 1) == 0) {
                                activity.finish();
                            }
                        } catch (Exception e) {
                            ToastUtil.toast(failText);
                        }
                    }
                });
    }
}
