/*
 * Downloads a file over HTTP into a given directory and reports progress, success or failure
 * through an OnDownloadListener. It also provides helpers that find the app-specific external
 * Downloads directory, check whether external storage is mounted, and take a file name from a URL.
 * download enqueues an OkHttp call and, on the callback thread, streams the body to disk in 2 KB
 * chunks while reporting whole-number percentages. The listener callbacks run on that background
 * thread, so callers that touch views must hand work to the main thread, as VersionControl does
 * through its Handler.
 */
package jalvavio.xtsb.school.frame.mainFrame.baseComponents.version;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    private static DownloadUtil mInstance;
    private final OkHttpClient okHttpClient;


    /**
     * 单例模式获取对象
     *
     * @return
     */
    public static DownloadUtil getInstace() {
        // Double-checked lazy creation: the outer check skips locking once the instance exists,
        // and the inner check keeps two threads that both saw null from each creating one.
        if (mInstance == null) {
            synchronized (DownloadUtil.class) {
                if (mInstance == null) {
                    mInstance = new DownloadUtil();

                }
            }
        }
        return mInstance;
    }

    private DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * @param savePath 保存路径
     * @param saveName 保存名
     * @param listener 回调方法
     */
    public void download(Context mContext, String url, final String savePath, final String saveName, final
    OnDownloadListener listener) {
        Log.e("download0", "http://www.service-host.example===" + url);
        OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .build();

        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //下载失败
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any non-2xx status counts as failure; the response is closed first because its
                // body will not be read.
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onDownloadFailed();
                    return;
                }
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                Log.e("download2", "223");
                try {
                    is = response.body().byteStream();
                    // OkHttp returns -1 here when the server sends no Content-Length.
                    long total = response.body().contentLength();
                    // FileOutputStream truncates an existing file of the same name, so an earlier
                    // download is replaced.
                    File file = new File(savePath, saveName);
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    Log.e("download3", "总量：" + total);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // For example, 51,200 of 204,800 bytes gives 0.25 × 100 = 25. When total
                        // is -1 the result is negative, so it is passed to the listener only when
                        // total > 0.
                        int progress = (int) (sum * 1.0f / total * 100);
                        Log.e("进度：", "" + progress);
                        if (total > 0) {
                            listener.onDownloading(progress);
                        }
                    }
                    fos.flush();
                    Log.e("download4", "444");
                    //下载完成
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    listener.onDownloadFailed();
                    e.printStackTrace();
                } finally {
                    // The two streams are closed in separate try blocks, so a failure closing one
                    // still lets the other close.
                    if (is != null)
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    if (fos != null)
                        try {
                            fos.close();
                        } catch (IOException e) {

                        }
                }

            }
        });
    }


    public String getAppExternalFilesDir(Context mContext) {
        // Resolves the app-specific Downloads folder on external storage and creates it, with any
        // missing parents, if it does not exist yet.
        File downloadFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        if (!downloadFile.exists()) {
            downloadFile.mkdirs();
        }
        return downloadFile.getAbsolutePath();
    }

    public boolean isMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * @param url
     * @return 从下载连接中解析出文件名
     */
    public String getNameFromUrl(String url) {
        // For example, a/b/app.apk yields app.apk. A string with no slash is returned whole,
        // because lastIndexOf gives -1 and substring starts at 0. Any query string is kept.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Callbacks arrive on the OkHttp callback thread, not on the main thread.
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(File filePath);

        /**
         * @param progress 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed();
    }
}
