package jalvavio.xtsb.school.frame.interact.net;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import jalvavio.xtsb.school.frame.interact.net.api.NetService;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求入口
 */
public class NetWork {

    /**
     * @param baseUrl 服务器地址
     * @return 接口服务（Gson 解析，RxJava 回调）
     */
    public static NetService helloService(String baseUrl) {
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
}
