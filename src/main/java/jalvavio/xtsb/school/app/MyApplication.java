/*
 * Runs the app-wide start-up sequence once per process and keeps the process's Application object
 * in a static field, so code without a Context can reach it. onCreate keeps a fixed order: it
 * registers the WeChat API, starts SimpleStore and copies any saved AID and PID into Config, then
 * starts location, splash resources and push. Device registration runs on a background thread, and
 * the custom start-up hook runs last. The page-settings map is built lazily from Config's parallel
 * PAGE_ arrays and then shared by both map getters.
 */
package jalvavio.xtsb.school.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalvavio.xtsb.school.custom.config.Config;
import jalvavio.xtsb.school.custom.customStartup.CostomStartup;
import jalvavio.xtsb.school.frame.bean.PageInfoBean;
import jalvavio.xtsb.school.frame.mainFrame.baseComponents.device.RegistratPush;
import jalvavio.xtsb.school.frame.mainFrame.splash2.Splash2FileSystem;
import jalvavio.xtsb.school.frame.util.SimpleStore;
import jalvavio.xtsb.school.frame.util.location.LocationManager;

public class MyApplication extends Application {
    /**
     * Set at the start of onCreate, so getInstance and getContext return null until the framework
     * has created the application.
     */
    private static MyApplication instance;
    /** 微信接口 */
    public static IWXAPI api;
    /** 页面配置：地址片段 -> 配置 */
    private static Map<String, PageInfoBean> mapPageInfo;
    private List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");

        // Must run before the SimpleStore.sp check below, because that check reads the store this
        // call prepares.
        SimpleStore.startup();
        // 取回网页保存的 AID PID
        if (SimpleStore.sp.contains(SimpleStore.AID)) {
            Config.AID = SimpleStore.getData(SimpleStore.AID);
            Config.PID = SimpleStore.getData(SimpleStore.PID);
        }
        LocationManager.startup();
        Splash2FileSystem.startup(this);
        Splash2FileSystem.checkLocalResource();
        JPushInterface.init(this);
        // 网络请求不能在主线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegistratPush.registratPushDevice();
            }
        }).start();
        CostomStartup.startup(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Built on first call by pairing the PAGE_ arrays by index; for example, index 0 becomes a
     * bean with title, back and add flags 1, bottom flag 0 and its add-page address. If two
     * entries share a URL fragment, the later index wins, and every PAGE_ array must be at least
     * as long as PAGE_URLS.
     */
    public static Map<String, PageInfoBean> getMap_title() {
        if (mapPageInfo == null) {
            mapPageInfo = new HashMap<>();
            for (int i = 0; i < Config.PAGE_URLS.length; i++) {
                mapPageInfo.put(Config.PAGE_URLS[i], new PageInfoBean(Config.PAGE_TITLE[i], Config.PAGE_LEFT[i],
                        Config.PAGE_RIGHT[i], Config.PAGE_BOTTOM[i], Config.PAGE_ADDURL[i]));
            }
        }
        return mapPageInfo;
    }

    /**
     * Returns the very same map instance as getMap_title.
     */
    public static Map<String, PageInfoBean> getMap_bottom() {
        return getMap_title();
    }
}
