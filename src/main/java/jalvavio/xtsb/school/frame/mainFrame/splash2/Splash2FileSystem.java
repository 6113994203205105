/*
 * Keeps festival splash images on app-specific external storage as festival/<date>/<key>/top.png
 * and bottom.png, and fetches the missing ones. startup must run first, because it sets the shared
 * context, the pending download list and the per-URL completion map that the other static methods
 * use. checkLocalResource asks the remote service for the current set. checkLocalFile then marks
 * each image URL as present or queues it, and downLoad saves the queued files. Once every URL in
 * the map is marked, "resourceFinished" is broadcast locally. getLocalResource is the read side,
 * picking one complete folder per date for display.
 */
package jalvavio.xtsb.school.frame.mainFrame.splash2;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import jalvavio.xtsb.school.frame.bean.DownLoadInfoBean;
import jalvavio.xtsb.school.frame.bean.FestivalBean;
import jalvavio.xtsb.school.frame.bean.FestivalLocalBean;
import jalvavio.xtsb.school.frame.interact.net.NetWork;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Splash2FileSystem {

    public static final String ROOT_RES_DIR = "festival";
    public static final String TOP_PART_IMAGE = "top.png";
    public static final String BOTTOM_PART_IMAGE = "bottom.png";
    /**
     * Download jobs queued by checkLocalFile. Entries are only ever added here, and only startup
     * replaces the list with an empty one.
     */
    private static List<DownLoadInfoBean> downLoadList;
    /**
     * Maps each image URL to whether its file is on disk. isAllDownLoad reads it, and successful
     * downloads flip entries to true while holding the class lock.
     */
    private static Map<String, Boolean> isImgLDMap;
    private static Context context;

    public static void startup(Context context) {
        downLoadList = new ArrayList<>();
        isImgLDMap = new HashMap<>();
        Splash2FileSystem.context = context;
    }

    /**
     * 获取所有本地资源下位置
     */
    public static Map<String, FestivalLocalBean> getLocalResource() {
        // Each child of festival is a date folder whose name becomes the map key, and each date
        // folder holds one subfolder per key.
        File[] files = context.getExternalFilesDir(ROOT_RES_DIR).listFiles();

        Map<String, FestivalLocalBean> resultList = new HashMap<>();
        for (int i = 0; i < files.length; i++) {
            String date = files[i].getName();//文件夹名称本身代表一个日期
            File[] files2Levels = context.getExternalFilesDir(ROOT_RES_DIR + "/" + date).listFiles(); //获取该文件夹下子目录
            // Picks one subfolder at random. For example, a random value of 0.537 gives 53, and
            // with three subfolders 53 % 3 = 2 selects the third one.
            File file = files2Levels[(int) (Math.random() * 100) % files2Levels.length];//随机取出其中一个文件夹（里面的资源
            String top = file.getAbsolutePath() + "/" + TOP_PART_IMAGE;
            String bottom = file.getAbsolutePath() + "/" + BOTTOM_PART_IMAGE;
            //验证是否本地资源是否完整
            if (new File(top).exists() && new File(bottom).exists()) {
                resultList.put(date, new FestivalLocalBean(date, top, bottom));
            }
        }

        return resultList;
    }


    /**
     * 检测本地资源是否存在，并下载不存在资源
     */
    public static void checkLocalResource() {

        Observable<FestivalBean> observable = NetWork.helloService("http://center.example").getRandomBeauties("SmartCampus");
        // Observing on the main thread means onNext, and therefore checkLocalFile, runs on the UI
        // thread.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<FestivalBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("获取闪屏2资源失败：", "失败1");
                e.printStackTrace();
            }

            @Override
            public void onNext(FestivalBean festivalBean) {
                Log.e("获取闪屏2资源成功：", festivalBean.getStatus() + festivalBean.toString());
                // Only status 0 is treated as success; other replies are logged and otherwise
                // ignored.
                if (festivalBean.getStatus() == 0) {   //成功获取到一个
                    checkLocalFile(festivalBean);
                }
            }
        });
    }

    private static void checkLocalFile(FestivalBean festivalBean) {
        List<FestivalBean.DataBean> datas = festivalBean.getData();
        for (int i = 0; i < datas.size(); i++) {
            FestivalBean.DataBean tmpData = datas.get(i);
            FestivalBean.DataBean.ImgBean img = tmpData.getImg();
            String key = tmpData.getKey();
            String showtime = tmpData.getShowtime();
            File rootDir = context.getExternalFilesDir(ROOT_RES_DIR);
            // Skips an entry when external storage is unavailable, or when showtime/key resolves
            // outside the festival folder after canonicalisation, such as a key containing "..".
            if (rootDir == null || !isInsideDir(rootDir, new File(rootDir, showtime + "/" + key))) {
                Log.e("跳过资源目录：", showtime + "/" + key);
                continue;
            }
            File file = context.getExternalFilesDir(ROOT_RES_DIR + "/" + showtime + "/" + key);
            Log.e("检查文件夹：", file.getAbsolutePath());
            File[] files = file.listFiles();
            boolean isTop = false;
            boolean isBottom = false;
            // Both URLs start as false, so isAllDownLoad waits on them until they are found on
            // disk or downloaded.
            isImgLDMap.put(img.getTop(), false);
            isImgLDMap.put(img.getBottom(), false);
            // Scans the folder's entries by name; a match for top.png or bottom.png marks that
            // half as already present.
            for (int j = 0; j < files.length; j++) {
                Log.e("比较：", files[j].getName());
                if (files[j].getName().equals(TOP_PART_IMAGE)) {
                    isTop = true;
                }
                if (files[j].getName().equals(BOTTOM_PART_IMAGE)) {
                    isBottom = true;
                }
            }

            if (!isTop) {
                Log.e("top本地没有资源：", img.getTop());
                // Saving under the fixed file name inside the entry folder keeps the download
                // where getLocalResource later looks for it.
                downLoadList.add(new DownLoadInfoBean(img.getTop(), new File(file.getAbsolutePath(), TOP_PART_IMAGE)));
            } else {
                Log.e("top该资源本地已有", img.getTop());
                isImgLDMap.put(img.getTop(), true);
            }

            if (!isBottom) {
                Log.e("bottom本地没有资源：", img.getBottom());
                downLoadList.add(new DownLoadInfoBean(img.getBottom(), new File(file.getAbsolutePath(), BOTTOM_PART_IMAGE)));
            } else {
                Log.e("bottom该资源本地已有", img.getBottom());
                isImgLDMap.put(img.getBottom(), true);
            }
            Log.e("---------", "----------------");
        }

        // If nothing was missing, the broadcast is sent here; otherwise it comes from the last
        // successful download. An empty data list adds no flags, so a fresh map also reports
        // complete here.
        if (isAllDownLoad()) {
            Log.e("本地資源完整", "无需下载");
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("resourceFinished"));
        } else {
            // Each job starts its own asynchronous request, and the requests may finish in any
            // order.
            for (int i = 0; i < downLoadList.size(); i++) {
                downLoad(downLoadList.get(i).getUrl(), downLoadList.get(i).getSavePath());
            }
        }

    }

    private static void downLoad(final String url, final File savePath) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("失败", call.toString());
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;

                Log.e("成功", call.toString());
                // A non-successful reply closes the response and leaves the URL's flag false, so
                // this request never triggers the completion broadcast.
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                try {
                    is = response.body().byteStream();
                    fos = new FileOutputStream(savePath);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // The flag flips only after the whole body is written. On any failure it stays
                    // false, the partial file is deleted, and this download never sends
                    // "resourceFinished".
                    synchronized (Splash2FileSystem.class) {
                        isImgLDMap.put(url, true);
                        Log.e("下载文件成功：", url);
                        // Each successful download re-checks all flags under one lock, so only the
                        // last one to finish sends the broadcast.
                        if (isAllDownLoad()) {
                            Log.e("全部下載成功：", url);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("resourceFinished"));
                        }
                    }
                    // 下载完成
                } catch (Exception e) {
                    e.printStackTrace();
                    // With the partial file gone, a later check finds the image missing and queues
                    // it again.
                    savePath.delete();
                } finally {
                    // Each stream is closed in its own try, so a failure closing one still lets
                    // the other close.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }


    /**
     * Appending the separator stops a sibling such as /x/festival2/a from matching the prefix
     * /x/festival/. Any IOException while resolving the paths counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true only when no URL is marked false, so an empty map yields true.
     */
    private static boolean isAllDownLoad() {
        boolean isAllFinished = true;

        for (String url : isImgLDMap.keySet()) {
            if (isImgLDMap.get(url) == false) {
                Log.e("本地有资源未加载", "不完整资源：" + url);
                isAllFinished = false;
            }
        }

        return isAllFinished;
    }
}
