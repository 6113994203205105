/*
 * Hosts one WebView per configured URL, stacked full-size in a FrameLayout, plus a bottom
 * RadioGroup of tabs that decides which one is visible. onCreate starts a splash screen for a
 * result, builds the views, and begins loading every page while isPreLoad is true. onPageFinished
 * marks each page in mapPageFinished and broadcasts "progress". When all pages are done, or there
 * is no network, it broadcasts "splash_finish" and shows tab 0. The selected tab index lives in
 * SimpleStore under "currentIndex", which onResume, reloadPage and the reload path read back.
 * After preload, links to anything but the first URL open in CommonWebViewActivity, and load
 * errors without network show a blank page and a reload button that reloads every page.
 */
package jalvavio.xtsb.school.frame.home.main;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jalvavio.xtsb.school.R;
import jalvavio.xtsb.school.app.MyApplication;
import jalvavio.xtsb.school.custom.config.Config;
import jalvavio.xtsb.school.custom.customLogin.CostomLogin;
import jalvavio.xtsb.school.frame.adaptive.Adaptive;
import jalvavio.xtsb.school.frame.adaptive.VirtualKBAdaptive;
import jalvavio.xtsb.school.frame.home.fragment.MyCenterFragment;
import jalvavio.xtsb.school.frame.home.main.base.BaseActivity;
import jalvavio.xtsb.school.frame.home.main.manager.ActivityManager;
import jalvavio.xtsb.school.frame.interact.js.CallJS;
import jalvavio.xtsb.school.frame.interact.js.JSHook;
import jalvavio.xtsb.school.frame.mainFrame.baseComponents.version.VersionControl;
import jalvavio.xtsb.school.frame.mainFrame.splash.SplashActivity;
import jalvavio.xtsb.school.frame.mainFrame.splash2.Splash2Logic;
import jalvavio.xtsb.school.frame.util.GetPermission;
import jalvavio.xtsb.school.frame.util.NetUtil;
import jalvavio.xtsb.school.frame.util.PickPhotoWindow;
import jalvavio.xtsb.school.frame.util.SimpleStore;
import jalvavio.xtsb.school.frame.util.SplitUrlUtil;
import jalvavio.xtsb.school.frame.util.ToastUtil;

//主逻辑处理Activity ，独立化于启动程序
public class MainActivity2 extends BaseActivity {

    /**
     * Request codes that onActivityResult uses to tell the splash screen's return apart from the
     * photo picker's return.
     */
    private static final int SPLASH_BACK_CODE = 1;
    private static final int CAMERA_BACK_CODE = 2;
    private static final String TAG = "[from：MainActivity2]";
    //存放所有WebView
    private ArrayList<WebView> aryWebView = new ArrayList<>();
    /**
     * Callback kept from onShowFileChooser until onActivityResult answers it with the captured
     * file or with null.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    //用于 存储池 存储地址里的html网页是否访问html成功
    private Map<String, Boolean> mapPageFinished = new HashMap<>();
    /**
     * Keyed by the same Config.urls strings as mapPageFinished. The flags are cleared when a
     * manual reload starts and set as each page finishes, so isAllFinished reports when the whole
     * reload is done.
     */
    private Map<String, Boolean> mapReloadFinished = new HashMap<>();
    private FrameLayout fl_wvPane;
    private RadioGroup radio_group_button;
    /**
     * Stays true until every page has finished once, or a page finishes with no network. While it
     * is true, navigation is not intercepted and onPageFinished counts preload progress instead of
     * reload progress.
     */
    private boolean isPreLoad = true;  //打开app是否处于预加载页面

    private LinearLayout tb_pane;
    private TextView tv_switch;
    private FrameLayout iv_reload;
    //加载失败 错误页面
    private String errorHtml = "<html><body><h1></h1></body></html>";
    private FrameLayout fl_placehold;
    /**
     * Blocks repeated taps on the reload button. It is cleared when all pages have reloaded with
     * network, or when a tap finds no network.
     */
    private boolean isReload = false;  //手动重新加载中 标记
    private FrameLayout fl_loading;
    private ImageView iv_loading;
    /**
     * Set by reloadPage so the loading overlay stays up until the first configured URL finishes
     * again.
     */
    private boolean isPageReLoad = false; //页面正在刷新中状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        //启动闪屏页面
        startActivityForResult(new Intent(this, SplashActivity.class), SPLASH_BACK_CODE);
        //初始化控件
        initView();
        //初始化webview
        iniWebView();
        //初始化tabbar
        iniTabbar(Config.icon_on, Config.icon_no, Config.names, Config.names.length);
        // Registers with the application's activity list; onDestroy removes it again.
        MyApplication.getInstance().addActivity(this);

        ActivityManager.add(this);  //添加activity管理,用于退出


        adaptiveUI();

//         监听虚拟键盘弹出收回动作，并调整webview大小
        VirtualKBAdaptive.assistActivity(this, this.findViewById(R.id.ll_root_pane));
    }

    //沉浸式状态栏处理，当前模式为0，不做处理
    private void adaptiveUI() {
        // The switch tests the constant 0, so only the default branch runs and the window is left
        // as it is. A value of 2 would make the status and navigation bars translucent, and 3
        // would use the dark status bar.
        switch (0) {
            case 2:
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                break;
            case 3:
                Adaptive.DarkStatusBar(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // iniTabbar writes "0" here during onCreate and the tab listener writes each checked id.
        // Because button ids equal tab indices, check() with this value reselects the tab the user
        // last used.
        int currentID = Integer.parseInt(SimpleStore.getData("currentIndex"));
        //需要 通过SharePre指定到获取上一个页面的点击位置
        radio_group_button.check(currentID);
        Log.e("显示加载图1", SimpleStore.getData("reloadPage"));
        //判断是否需要重新 加载webview
        if (SimpleStore.getData("reloadPage").equals("1")) {
            SimpleStore.putData("reloadPage", "0");
            Log.e("显示加载图2", "----------------------------");
            reloadPage();
        }
        //如果不是预加载首页页面，则通知网页已显示
        if (!isPreLoad && currentID < Config.urls.length) {
            CallJS.helloWeb("appshow", aryWebView.get(currentID));
        }
        Log.e(TAG, "onPageFinishedS:isActivated    " + aryWebView.get(0).isActivated());
        Log.e(TAG, "onPageFinished:isShown   " + aryWebView.get(0).isShown());
        Log.e(TAG, "onPageFinished:getVisibility  " + (aryWebView.get(0).getVisibility() == View.VISIBLE) + "");
        Log.e(TAG, "onResume: " + SimpleStore.getData("token") + "  " + ("true".equals(SimpleStore.getData("isLocation")) && !"0".equals(SimpleStore.getData("token"))));
    }

    //重新加载页面
    private void reloadPage() {
        // WebViews and Config.urls share indices because iniWebView built both in one loop, so
        // entry i reloads URL i. The overlay is hidden in onPageFinished once the first URL
        // finishes.
        isPageReLoad = true;
        fl_loading.setVisibility(View.VISIBLE);
        for (int i = 0; i < aryWebView.size(); i++) {
            if (aryWebView.get(i) != null) {
                aryWebView.get(i).loadUrl(SplitUrlUtil.split(Config.urls[i]));
                // The logged text appends the aid and pid parameters, but the URL actually loaded
                // is only the split result.
                Log.e("reloadPage----", SplitUrlUtil.split(Config.urls[i]) + "&aid=" + Config.AID + "&pid=" + Config.PID);
            }
        }
        // Reloading does not change visibility, so the stored tab's WebView is shown again
        // explicitly.
        showWVByIndex(Integer.parseInt(SimpleStore.getData("currentIndex")));
    }

    private void initView() {
        tb_pane = (LinearLayout) findViewById(R.id.tb_pane);
        // Sets the toolbar for tab 0 before the tabs exist, matching the tab iniTabbar checks
        // first.
        showToolBar(0);
        tv_switch = (TextView) findViewById(R.id.tv_switch);
        // Opens a fixed portal page in CommonWebViewActivity, leaving this activity's WebViews as
        // they are.
        tv_switch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity2.this, CommonWebViewActivity.class);
                intent.putExtra("url", "http://portal.example/mango/static/m/home.html?app=android");
                startActivity(intent);
                //跳转至其他activity做处理
            }
        });
        iv_reload = (FrameLayout) findViewById(R.id.iv_reload);
        //加载失败 重加加载效果
        iv_reload.setVisibility(View.GONE);
        iv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the tap only warns and clears isReload. With network, a reload
                // already in progress is not restarted.
                if (!NetUtil.hasNetwork(MainActivity2.this)) {
                    ToastUtil.toastByLong("暂无网络，请稍后重试");
                    isReload = false;
                } else {
                    if (isReload == true) {
                        ToastUtil.toastByLong("正在加载中..稍等..");
                    } else {
                        reloadPage();
                        isReload = true;
                        // The loads started by reloadPage report back later through onPageFinished
                        // on the main thread. Setting isReload and clearing the flags after the
                        // call therefore still happens before any page is counted.
                        for (String key : mapReloadFinished.keySet()) {
                            mapReloadFinished.put(key, false);
                        }
                        ToastUtil.toastByLong("重新加载中，请稍等");
                    }
                }
            }
        });
        iv_reload.setVisibility(View.GONE);
        fl_placehold = (FrameLayout) findViewById(R.id.fl_placehold);
        // The placeholder holds MyCenterFragment for tabs that have no URL; it stays hidden while
        // a web tab is shown.
        fl_placehold.setVisibility(View.INVISIBLE);
        fl_loading = (FrameLayout) findViewById(R.id.fl_loading);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        // Glide loads the loading image into the overlay, which reloadPage shows and
        // onPageFinished hides.
        Glide.with(this).load(R.drawable.loading).into(iv_loading);
    }

    /**
     * 初始化webview
     */
    private void iniWebView() {
        fl_wvPane = (FrameLayout) findViewById(R.id.fl_wvPane);
        WebView tempWV;
        FrameLayout.LayoutParams lp;

        // Each WebView fills the same FrameLayout, so only visibility decides which one is seen.
        // The entry for URL i lands at index i of aryWebView, and both finish maps start at false
        // for that URL.
        for (int i = 0; i < Config.urls.length; i++) {
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            //初始化webview，并设置监听回调
            tempWV = new WebView(this);
            tempWV.setLayoutParams(lp);
            // The clients and settings are attached before loadUrl, so the first load already
            // reports through them.
            iniWebViewClient(tempWV);
            webSet(tempWV);

            fl_wvPane.addView(tempWV);
            // The maps are keyed by the raw config string, while onPageFinished looks pages up by
            // SplitUrlUtil.recover(url). recover must map a loaded URL back to exactly this string
            // for the flag to flip.
            mapPageFinished.put(Config.urls[i], false);
            mapReloadFinished.put(Config.urls[i], false);
            aryWebView.add(tempWV);

            tempWV.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            tempWV.loadUrl(SplitUrlUtil.split(Config.urls[i]));

            // Exposes a JSHook to page scripts under the global name "android", one per WebView.
            aryWebView.get(i).addJavascriptInterface(new JSHook(this), "android");
        }
    }

    //开启 HTML 开启js相关设置
    private void webSet(WebView w) {
        // Applies JavaScript, zoom, DOM storage, database, geolocation and app-cache settings to
        // one WebView. iniWebView calls it for each page before loading.
        WebSettings webSettings = w.getSettings();

        // Enable Javascript
        webSettings.setJavaScriptEnabled(true);
        //开启Zoom功能
        webSettings.setSupportZoom(true);
        //显示zoom缩放按钮
        webSettings.setBuiltInZoomControls(true);
        //设置缩放的百分比
        webSettings.setTextZoom(100);
        /** 以下为 H5相关设置 */
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        // 开启 database storage API 功能
        webSettings.setDatabaseEnabled(true);
        //缩放至屏幕的大小
        webSettings.setUseWideViewPort(true);
        // TEXT_AUTOSIZING exists only from KitKat; older releases fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //android 4.4以上 支持text auto size 以防止被打开的网页出现文字超出可视宽度而出现横向滚动条
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            //4.4以下不支持 Autosizing,使用NORMAL模式
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }


        // 自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        //支持webview使用定位，默认是不能使用
        webSettings.setGeolocationEnabled(true);

        ///设置不从网络上加载图片,默认false
        webSettings.setBlockNetworkImage(false);
        //设置定位数据库路径
        webSettings.setGeolocationDatabasePath(dir);

        //支持HTML5 离线 存储
        webSettings.setDomStorageEnabled(true);


        //禁用放大缩小按钮
        webSettings.setDisplayZoomControls(false);
        // This replaces the algorithm chosen by the version check above, so SINGLE_COLUMN is the
        // value the WebView ends up with.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // 开启Application H5 Caches 功能
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);// 设置缓冲大小，8M
        // App-cache files go under the application's cache directory, capped at 1024*1024*8 =
        // 8,388,608 bytes by the call above.
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);


        // Mixed-content modes exist only from Lollipop; compatibility mode lets some insecure
        // subresources load inside secure pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setUseWideViewPort(true);
        //设置加载进来的页面自适应手机屏幕
        webSettings.setLoadWithOverviewMode(true);
    }

    //检查网络，判断程序连接情况

    /**
     * @param view
     * @param error 错误页面处理和跳出错误url处理
     */
    private void notNetProcess(WebView view, String error) {
        // The page is replaced only when the device has no network. With network the error is only
        // logged, and the failed page stays as the WebView left it.
        if (NetUtil.hasNetwork(MainActivity2.this)) {
            Log.e("onReceivedError：", error);
        } else {
            //加载错误页面
            view.loadData(errorHtml, "text/html", "UTF-8");
            // The reload button stays visible until a manual reload finishes with the network
            // back.
            iv_reload.setVisibility(View.VISIBLE);
            Log.e("onReceivedError错误：", error);
        }
    }


    /**
     * 初使化webview回调,
     * 重写onPageFinished，onPageStarted,onReceivedError
     * <p>
     * 用于html 跳转判断 加载完成、加载错误、加载开始
     */
    private void iniWebViewClient(WebView wv) {
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Stored so onActivityResult can deliver the photo picker's result to the page
                // that asked for it.
                mFilePathCallback = filePathCallback;
                boolean is_permission = new GetPermission().checkPermission(MainActivity2.this);
                if (is_permission) {
                    Intent intent = new Intent(MainActivity2.this, PickPhotoWindow.class);
                    intent.putExtra("crop", false);
                    startActivityForResult(intent, CAMERA_BACK_CODE);
                } else {
                    // Without permission the chooser is answered at once with null, which ends the
                    // page's pending file request.
                    filePathCallback.onReceiveValue(null);
                }
                // Returning true tells the WebView that the app owns this chooser and will answer
                // the callback.
                return true;
            }

        });

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Older-API error callback; both variants route through notNetProcess with a
                // readable message.
                notNetProcess(view, "onReceivedError:" + description + "  errorCode:" + errorCode);

            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Request-based error callback on newer releases; it shares the same no-network
                // handling.
                notNetProcess(view, "onReceivedError:" + request.toString() + "  errorCode:" + error.getErrorCode());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean is_override = false;
                Log.e("should", url + "======" + SimpleStore.getData("currentIndex"));
                // During preload every navigation stays in place. Afterwards, any URL whose
                // recovered form differs from Config.urls[0] opens in CommonWebViewActivity and is
                // cancelled here by returning true. For example, a link clicked in tab 2 opens a
                // new screen, while a link back to the first URL loads in place.
                if (!isPreLoad) {
                    String srcStr = SplitUrlUtil.recover(url);
                    Log.e("看是否去通用webveiw", " 看是否去通用webview" + SplitUrlUtil.split(url));
                    if (!srcStr.equals(Config.urls[0])) {
                        startNewActivity(SplitUrlUtil.split(url));
                        is_override = true;
                    }
                }
                return is_override;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Same rule as the string overload, for releases that pass a WebResourceRequest.
                boolean is_override = false;

                Log.e("should", request.getUrl().toString() + "======" + SimpleStore.getData("currentIndex"));
                if (!isPreLoad) {
                    String srcStr = SplitUrlUtil.recover(request.getUrl().toString());
                    Log.e("看是否去通用webveiw", " 看是否去通用webview" + SplitUrlUtil.split(request.getUrl().toString()));
                    if (!srcStr.equals(Config.urls[0])) {
                        startNewActivity(SplitUrlUtil.split(request.getUrl().toString()));
                        is_override = true;
                    }
                }
                return is_override; //默认false
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                Log.e("onPageStarted：", url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("页面跳转onPageFinished：", url + "  " + view.getTitle() + " 当前选中tabbar：" + SimpleStore.getData("currentIndex"));

                // Strips what SplitUrlUtil.split added, so the URL can be matched against the
                // config keys in the finish maps.
                String srcStr = SplitUrlUtil.recover(url);
                Log.e("原始url：", srcStr);

//                首页 预加载互判断http请求
                if (isPreLoad) {  //判断是否预加载首页
                    Log.e("是否有网络", "" + NetUtil.hasNetwork(MainActivity2.this));
                    // With no network, preload ends on the first finished page: the splash is
                    // released and tab 0 is shown rather than waiting for every page.
                    if (!NetUtil.hasNetwork(MainActivity2.this)) {
                        LocalBroadcastManager.getInstance(MainActivity2.this).sendBroadcast(new Intent("splash_finish"));
                        loadFinished();
                        isPreLoad = false;
                    } else {
                        //按顺序依次 加载完毕
                        if (mapPageFinished != null && mapPageFinished.get(srcStr) != null && !mapPageFinished.get(srcStr)) {
                            mapPageFinished.put(srcStr, true);
                            Log.e("onmapPageFinished", url + "加载完毕");
                            LocalBroadcastManager.getInstance(MainActivity2.this).sendBroadcast(new Intent("progress"));
                        }

                        //判断是否主页面已全部加载完毕，完毕则释放
                        if (isAllFinished(mapPageFinished)) {
                            //加载完毕后的处理
                            isPreLoad = false;
                            // isPreLoad is cleared first, so any later finish goes to the reload
                            // branch below.
                            loadFinished();
                        }
                    }
                } else {
                    Log.e("非预加载:", ":" + Config.urls[0]);
                    // The loading overlay waits only for the first configured URL, not for every
                    // page.
                    if (isPageReLoad) {
                        if (srcStr.equals(Config.urls[0])) {
                            fl_loading.setVisibility(View.GONE);
                            isPageReLoad = false;
                        }
                    }
                    if (isReload) {
                        // Only configured URLs count toward a manual reload; other pages that
                        // finish are skipped.
                        if (mapReloadFinished.get(srcStr) != null) {
                            mapReloadFinished.put(srcStr, true);

                            //判断是否主页面已全部加载完毕，完毕则释放
                            if (isAllFinished(mapReloadFinished)) {
                                Log.e("全部重新reload完毕", "llala");
                                // Flags go back to false so the next manual reload again waits for
                                // every page.
                                resetFlagMap(mapReloadFinished);
                                // Without network the reload button stays and isReload stays set;
                                // a later tap with no network clears it.
                                if (NetUtil.hasNetwork(MainActivity2.this)) {
                                    iv_reload.setVisibility(View.GONE);
                                    isReload = false;
                                    showWVByIndex(Integer.parseInt(SimpleStore.getData("currentIndex")));

                                }
                            }

                        }
                    }

                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });
    }

    //预加载完毕后的处理
    private void loadFinished() {
        // Runs the version check, releases the splash, and shows the first WebView once preload is
        // over.
        VersionControl.getInstance().checkVersion(this);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("splash_finish"));
        showWVByIndex(0);//预加载完毕，显示第一个webview
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Main2Acitivity：", requestCode + "  " + resultCode);
        // The splash result is handled whatever its resultCode. The picker branch must call
        // mFilePathCallback once in every case so the page's file input completes.
        switch (requestCode) {
            // The receiver is registered before Splash2Logic runs, so a "splash_2_finish"
            // broadcast sent during that logic is not missed.
            case SPLASH_BACK_CODE:
                //注册第二闪页完成 广播接收
                LocalBroadcastManager.getInstance(this).
                        registerReceiver(brSplash2Finished
                                , new IntentFilter("splash_2_finish"));
                Log.e("关闭第一闪屏", "交给第二闪屏页处理");
                //加入逻辑层处理
                Splash2Logic.logic(this);
                break;
            case CAMERA_BACK_CODE:
                // The picker returns the captured file path in the "capture" extra. It is wrapped
                // as a one-element Uri array, and a missing result or missing path yields null.
                if (data != null) {
                    String fileName = data.getStringExtra("capture");
                    if (fileName != null) {
                        Log.e("照片所在路径", fileName);
                        Uri[] uris = new Uri[1];
                        uris[0] = Uri.fromFile(new File(fileName));
                        mFilePathCallback.onReceiveValue(uris);
                    } else {
                        mFilePathCallback.onReceiveValue(null);
                    }

                } else {
                    mFilePathCallback.onReceiveValue(null);
                }

                break;
        }

    }

    //调用 通用webview，打开自己添加的地址的相关html
    private void startNewActivity(String url) {
        // Opens a URL in CommonWebViewActivity with ISMAIN set to false; shouldOverrideUrlLoading
        // passes it the split URL.
        Log.e("[from：MainActivity2]", "com" + url);
        Intent intent = new Intent(this, CommonWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("ISMAIN", false);
        startActivity(intent);
    }

    //初始化tabbar
    private void iniTabbar(int[] img_on, int[] img_no, String[] text, int num) {
        //初始化首页tabbar
        SimpleStore.putData("currentIndex", "0");

        // Tab button ids run from 0 to num-1, so an id doubles as the tab and WebView index. Each
        // weight-1.0 button takes an equal share of the width. img_on, img_no and text must each
        // have at least num entries.
        radio_group_button = (RadioGroup) findViewById(R.id.radio_group_button);
        for (int i = 0; i < num; i++) {
            RadioButton rb = new RadioButton(this);  //动态生成的单选按钮
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1.0f);  // 平分宽度

            rb.setGravity(Gravity.CENTER);
            rb.setPadding(0, 20, 0, 0);
            rb.setText(text[i]);  //按钮文字
            rb.setTextSize(11);
            rb.setTextColor(getResources().getColorStateList(R.color.radiobutton_text_seletor));  //设置文字颜色
            rb.setButtonDrawable(null);

            //设置按钮id从0开始
            rb.setId(i);
            rb.setCompoundDrawablePadding(10);
            StateListDrawable sld = new StateListDrawable();

            Drawable selected = getResources().getDrawable(img_on[i]);
            Drawable unselected = getResources().getDrawable(img_no[i]);

            // A StateListDrawable uses the first entry whose states match, so the checked entry
            // must come before the other one.
            sld.addState(new int[]{android.R.attr.state_checked}, selected);
            sld.addState(new int[]{-android.R.attr.state_checkable}, unselected);//注意此处position1，2的顺序
            // setCompoundDrawables draws with the drawable's own bounds rather than its intrinsic
            // size, so a 60x60 pixel box is set here.
            sld.setBounds(0, 0, 60, 60);
            rb.setCompoundDrawables(null, sld, null, null);//绘制图标的位置
            // The first tab is checked before the listener is attached, so no listener call
            // happens for this initial selection.
            if (i == 0) {
                radio_group_button.check(rb.getId());
                rb.setChecked(true);
            }
            radio_group_button.addView(rb, i, params);
        }

        // Each selection stores the index, updates the toolbar, and shows either the matching
        // WebView or the fragment placeholder.
        radio_group_button.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                //按钮id即为tab索引
                SimpleStore.putData("currentIndex", i + "");
                Log.e("[from：MainActivity2]", "onClick1: " + i);
                showToolBar(i);
                // A tab gets a WebView only if its index is within Config.urls and the URL is not
                // empty. With three URLs and four names, tab 3 shows MyCenterFragment instead.
                if (i < Config.urls.length && !Config.urls[i].equals("")) {
                    fl_placehold.setVisibility(View.GONE);
                    showWVByIndex(i);
                    CallJS.helloWeb("appshow", aryWebView.get(i));

                } else {
                    // Each visit to a non-web tab puts a new MyCenterFragment into the
                    // placeholder, replacing the previous one.
                    fl_placehold.setVisibility(View.VISIBLE);
                    hideAllWebView();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fl_placehold, new MyCenterFragment())
                            .commit();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        //结束activity之前将缓存消除
        MyApplication.getInstance().removeActivity(this);
        //+++++++避免出现内存泄露:
        for (int i = 0; i < aryWebView.size(); i++) {
            // Each WebView's cache is cleared, its child views removed, and then it is destroyed,
            // before the list is dropped.
            if (aryWebView.get(i) != null) {
                aryWebView.get(i).clearCache(true);
                aryWebView.get(i).removeAllViews();
                aryWebView.get(i).destroy();
            }
        }
        aryWebView = null;
        super.onDestroy();
        Log.e("[from：MainActivity2]", "退出app");
        //注册第二闪屏页完成 广播接收 销毁时应该也要销毁掉
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(brSplash2Finished);
        // After the receiver is unregistered, the whole process is ended, not just this activity.
        System.exit(0);
    }

    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Two back presses within 2000 ms exit through ActivityManager. For example, a press at
        // 10,000 ms with firstTime 0 shows the hint and stores 10,000; a second at 11,500 is 1,500
        // ms later and exits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
                return false;
            } else {
                ActivityManager.exit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //清除 flag
    private void resetFlagMap(Map<String, Boolean> flagMap) {
        // Replacing the value of an existing HashMap key is not a structural change, so this loop
        // over keySet does not throw ConcurrentModificationException.
        for (String key : flagMap.keySet()) {
            flagMap. put(key,false);
        }
    }

    //判断 解析完毕的html是否 全部加载完毕
    private boolean isAllFinished(Map<String, Boolean> flagMap) {
        //判断是否全部加载完毕

        boolean isAllFinished = true;
        // Every configured URL must have a true flag. For example, with flags {a:true, b:false}
        // the result is false. A URL missing from the map would fail when the null is unboxed, but
        // iniWebView adds every URL as a key, and duplicate URLs share one flag.
        for (int i = 0; i < Config.urls.length; i++) {
            if (!flagMap.get(Config.urls[i])) {
                isAllFinished = false;
            }
        }
        return isAllFinished;
    }

    //设置toolbar可见可不见
    private void showToolBar(int index) {
        // Config.titles needs an entry for every tab index. An empty title hides the whole
        // toolbar, and a non-empty one is set and shown.
        if (!TextUtils.isEmpty(Config.titles[index])) {
            Log.e("设置标题", "  " + index + "   " + Config.titles[index]);
            ((TextView) tb_pane.findViewById(R.id.tv_title)).setText(Config.titles[index]);
            tb_pane.findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
            tb_pane.setVisibility(View.VISIBLE);
        } else {
            tb_pane.setVisibility(View.GONE);
        }
    }

    //    隐藏所有webview
    private void hideAllWebView() {
        for (int i = 0; i < aryWebView.size(); i++) {
            hideWV(aryWebView.get(i));
        }
    }

    //    根据指定索引值显示指定webview，隐藏其余webview
    private void showWVByIndex(int index) {
        // Exactly one WebView is shown at a time; an index with no WebView, such as the fragment
        // tab, leaves all of them hidden.
        for (int i = 0; i < aryWebView.size(); i++) {
            if (i == index) {
                showWV(aryWebView.get(i));
                Log.e("显示", "showWVByIndex: " + i);
            } else {
                hideWV(aryWebView.get(i));
                Log.e("隐藏", "showWVByIndex: " + i);
            }
        }
    }

    //显示 指定webview 按照传入值
    private void showWV(WebView wv) {
        wv.setVisibility(View.VISIBLE);
    }

    //    隐藏 指定webview，按照传入值
    private void hideWV(WebView wv) {
        // INVISIBLE keeps each hidden WebView measured and laid out at full size, unlike GONE.
        wv.setVisibility(View.INVISIBLE);
    }

    /**
     * 启动闪屏页 加载完毕 广播
     */
    BroadcastReceiver brSplash2Finished = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("第二闪屏页加载完毕", "第二闪屏页加载完毕");
            // Registered in onActivityResult for "splash_2_finish" and removed in onDestroy. When
            // CostomLogin.login returns false, every page is reloaded.
            if (!CostomLogin.login(MainActivity2.this)) {//如果没登陆，刷新网页
                reloadPage();
            }

        }
    };

}
