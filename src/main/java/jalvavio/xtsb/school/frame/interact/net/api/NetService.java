/*
 * Retrofit interface declaring the app's HTTP calls: login, version check and download, print
 * orders, start images, push and location registration, file and location upload, crash records
 * and generic GET and POST. Relative paths resolve against the base URL of the Retrofit instance
 * that creates it, while absolute annotation paths and @Url arguments replace that base. Most
 * methods return RxJava 1 Observables, which send the request on subscription; the two Call
 * methods send only when the caller executes or enqueues them. @Streaming on downloadFile lets the
 * body be read as it arrives instead of being buffered whole in memory.
 */
package jalvavio.xtsb.school.frame.interact.net.api;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import jalvavio.xtsb.school.frame.bean.BDLocationBean;
import jalvavio.xtsb.school.frame.bean.FestivalBean;
import jalvavio.xtsb.school.frame.bean.LoginBean;
import jalvavio.xtsb.school.frame.bean.OrderPrintBean;
import jalvavio.xtsb.school.frame.bean.ReturnBean;
import jalvavio.xtsb.school.frame.bean.UpdateVerstionBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

/**
 * 网络接口
 */

public interface NetService {

    /**
     * 登录 接口
     *
     * @param username 账号
     * @param password 密码
     * @return
     */
    @FormUrlEncoded
    @POST("http://login.example/pixiu/ucenter/user/doLoginUseTokenAjax")
    Observable<LoginBean> getLogin(
            @Field("username") String username,
            @Field("password") String password);

    /**
     * The path already carries system=android, and Retrofit appends app as a further query
     * parameter, so app=x yields a query of system=android&app=x.
     */
    @GET("/app/core/version/getVersionAjax?system=android")
    Observable<UpdateVerstionBean> getVersionInfo(
            @Query("app") String app);

    /**
     * @param url 最新版本链接
     * @return
     */
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);

    /**
     * 获取打印订单
     *
     * @param pageData url改变后的地址
     * @return
     */
    @POST
    Observable<OrderPrintBean> getPrintOrder(@Url String pageData);

    /**
     * post 表单请求
     *
     * @param url
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> post(@Url String url, @FieldMap Map<String, String> map);

    /**
     * get请求
     *
     * @param url
     * @return
     */
    @GET
    Observable<ResponseBody> get(@Url String url);


    /***
     * 启动图片接口
     * @param  app 应用名称
     * */
    @GET("/app/core/preset/getpresetlistajax")
    Observable<FestivalBean> getRandomBeauties(@Query("app") String app);

    /**
     * 注册极光 push
     *
     * @param username  电话号码
     * @param deviceToken    设备号
     * @param application    极光的应用号
     * @param registrationId 极光的设备号
     * @return result
     */
    @POST("http://service.example/mcenter/core/terminal/updateterminalajax?app=android&username=")
    Observable<ReturnBean> registratBardianJPush(
            @Query("username") String username,
            @Query("deviceToken") String deviceToken,
            @Query("application") String application,
            @Query("registrationId") String registrationId
    );

    /**
     * 设备注册极光 push
     *
     * @param url
     * @param app
     * @param deviceToken
     * @param application 极光的应用号
     * @return result
     */
    @POST
    Observable<ReturnBean> registratDeviceJPush(
            @Url String url,
            @Query("app") String app,
            @Query("deviceToken") String deviceToken,
            @Query("application") String application,
            @Query("registrationId") String registrationId
    );

    /**
     * 注册定位服务
     *
     * @param entityDesc
     * @param token
     * @return
     */
    @POST("/leave/core/manage/Trajectory/entityAjax")
    Observable<BDLocationBean> registratBDLocationServices(
            @Query("entity_desc") String entityDesc,
            @Query("token") String token,
            @Query("aid") String aid,
            @Query("pid") String pid
    );

    /**
     * 文件上传接口
     *
     * @return
     */
    @POST
    Observable<ResponseBody> uploadFile(@Url String url, @Body MultipartBody file);

    /**
     * 位置信息接口
     */
    @POST("http://track.example/leave/core/manage/Trajectory/addTrackApi")
    Call<ResponseBody> uploadBDLocation(@Body RequestBody requestBody);

    /**
     * Returns a Call rather than an Observable, so it can run synchronously with execute; the body
     * is sent as given, so callers set its content type when building the RequestBody.
     */
    @POST("http://service.example/app/core/Record/addRecordApi")
    Call<ResponseBody> uploadCrashInfo(@Body RequestBody requestBody);


    /**
     * 打印完成通知
     *
     * @param url
     * @return
     */
    @GET
    Observable<ResponseBody> sendPrintOver(@Url String url, @Query("order_sn") String order_sn, @Query("type") String type);
}
