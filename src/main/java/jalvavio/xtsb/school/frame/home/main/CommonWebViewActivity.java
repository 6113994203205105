/*
 * Shows one web page in a WebView under a native title bar, and opens each link the page follows
 * as a new instance of this same activity instead of navigating in place. onCreate reads the
 * target from the "url" extra, sets up the views and WebView clients, and exposes the "android" JS
 * bridge only when the host is listed in Config.WEB_HOSTS. It then loads the page and looks up a
 * PageInfoBean that decides which title-bar buttons show. Instances register with ActivityManager
 * on create and unregister on destroy. File picking runs from onShowFileChooser through a
 * permission request and PickPhotoWindow to onActivityResult, which answers the stored callback.
 */
package jalvavio.xtsb.school.frame.home.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import jalvavio.xtsb.school.R;
import jalvavio.xtsb.school.app.MyApplication;
import jalvavio.xtsb.school.custom.config.Config;
import jalvavio.xtsb.school.frame.adaptive.VirtualKBAdaptive;
import jalvavio.xtsb.school.frame.bean.PageInfoBean;
import jalvavio.xtsb.school.frame.home.main.base.BaseActivity;
import jalvavio.xtsb.school.frame.home.main.manager.ActivityManager;
import jalvavio.xtsb.school.frame.interact.js.CallJS;
import jalvavio.xtsb.school.frame.interact.js.JSHook;
import jalvavio.xtsb.school.frame.util.NetUtil;
import jalvavio.xtsb.school.frame.util.PickPhotoWindow;
import jalvavio.xtsb.school.frame.util.SimpleStore;
import jalvavio.xtsb.school.frame.util.SplitUrlUtil;
import jalvavio.xtsb.school.frame.util.ToastUtil;

public class CommonWebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * URL this instance shows; the retry tap reloads it and setTitleOrButtonBar compares it with
     * the split Config.GUIJI URL.
     */
    private String mainUrl;

    private ImageView iv_back;

    private ImageView iv_add;
    private WebView wv;

    private LinearLayout lin_back;
    private LinearLayout lin_add;

    private RelativeLayout tb;

    private TextView tv_title;
    private TextView tv_add;


    private String TAG = "CommonWebViewActivity";

    /**
     * Loaded in place of failed content so the page area shows this blank document while
     * img_nodata is made visible over it.
     */
    private String errorHtml = "<html><body><h1></h1></body></html>";

    private ImageView img_nodata;

    private boolean isFirst = true;

    /**
     * 页面加载的等待图片
     */

    private ImageView iv_loading;

    private FrameLayout fl_loading;

    /**
     * Starts true and is set false as soon as a started URL contains any Config.preurls entry;
     * nothing here sets it back, so from then on this instance no longer shows the loading
     * overlay.
     */
    private boolean isShowLoading = true;

    /**
     * 页面配置信息
     */

    private PageInfoBean pageInfoBean;

    /**
     * Request code for PickPhotoWindow; onActivityResult handles only this code.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;

    /**
     * 选择文件的回调
     */

    private ValueCallback<Uri[]> mFilePathCallback;



    /**
     * native服务器列表
     */

    private Map<String,PageInfoBean> map;


    private Uri imageUri;


    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Order matters: init assigns wv before iniWebView and setWebView use it, the JS interface is
     * added before loadUrl so the first page can reach it, and pageInfoBean is set before
     * setTitleOrButtonBar reads it.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common);

        // Without a "url" extra the activity falls back to a fixed message page.
        if(getIntent().hasExtra("url")){
            mainUrl = getIntent().getStringExtra("url");
        }else {
            mainUrl = "http://webapp.example/leave/static/app/message.html";
        }
        Log.e("通用webview","新来的连接："+mainUrl);
        init();
        iniWebView();
        setWebView();
        // Only the host is compared, so a page on any host missing from WEB_HOSTS gets no
        // "android" object in JavaScript.
        if (isSchoolPage(mainUrl)) {
            wv.addJavascriptInterface(new JSHook(this),"android");
        }
        wv.loadUrl(mainUrl);

        pageInfoBean = getPageInfo(mainUrl);
        setTitleOrButtonBar();

        ActivityManager.addCommonActivity(this);

        VirtualKBAdaptive.assistActivity(this,findViewById(android.R.id.content));
    }

    /**
     * activity重新展示时
     */

    @Override
    protected void onResume() {
        super.onResume();
        wv.setVisibility(View.VISIBLE);
        String wxPay_success = SimpleStore.getData("wxPayIsSuccess");
        Log.e(TAG, "onResume: "+wxPay_success );
        // The flag is reset to "0" before notifying, so a later resume does not report the same
        // payment twice; then the page gets paySuccess and ActivityManager closes the common
        // activities.
        if(wxPay_success.equals("1") && wv != null){
            SimpleStore.putData("wxPayIsSuccess","0");
            CallJS.helloWeb("paySuccess",wv);
            ActivityManager.closeCommonActivity();
        }
        // Sent on every resume, including the first one right after onCreate.
        CallJS.helloWeb("appshow",wv);
    }

    /**
     * Finds the title bar and button views, routes back and add taps to onClick, and sets up the
     * retry image and loading overlay; it must run before iniWebView because wv is assigned here.
     */
    @SuppressLint("WrongViewCast")
    private void init() {
        tb =findViewById(R.id.tb);
        tv_title =findViewById(R.id.tv_title);
        tv_title.setTextColor(getResources().getColor(R.color.white));
        tb.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        iv_back = findViewById(R.id.iv_back);
        img_nodata = findViewById(R.id.img_nodata);
        lin_back = findViewById(R.id.lin_back);
        iv_add = findViewById(R.id.iv_add);
        lin_add = findViewById(R.id.lin_add);
        tv_add = findViewById(R.id.tv_add);

        iv_back.setOnClickListener(this);
        lin_back.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        lin_add.setOnClickListener(this);

        wv =findViewById(R.id.wv);
        wv.setVisibility(View.VISIBLE);


        img_nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A network type of 0 from NetUtil is treated as offline: the page stays hidden
                // behind the no-data image; otherwise the image is hidden and mainUrl is reloaded
                // with the bar reapplied.
                if(NetUtil.getNetworkType(CommonWebViewActivity.this) == 0){
                    ToastUtil.toast("暂无网络");
                    wv.setVisibility(View.INVISIBLE);
                    img_nodata.setVisibility(View.VISIBLE);
                }else {
                    img_nodata.setVisibility(View.INVISIBLE);
                    wv.setVisibility(View.VISIBLE);
                    wv.loadUrl(mainUrl);
                    setTitleOrButtonBar();
                }
            }
        });
        fl_loading = findViewById(R.id.fl_loading);
        iv_loading = findViewById(R.id.iv_loading);
        // The overlay starts hidden; onPageStarted shows it and onPageFinished hides it.
        Glide.with(this).load(R.drawable.loading).into(iv_loading);
        fl_loading.setVisibility(View.GONE);
    }


    /**
     * 添加功能
     * 1.WebViewClient    拦截WebView各种操作
     * 2.WebChromClient   通知加载进度
     */
    private void iniWebView(){

        //处理网页标题
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Skips a title that is part of the current URL, so a URL-like title does not
                // replace the bar text; the "网页无法打开" title hides the title view instead.
                if(title != null && !wv.getUrl().contains(title)) {
                    if("网页无法打开".equals(title)){
                        tv_title.setVisibility(View.GONE);
                    }else {
                        tv_title.setVisibility(View.VISIBLE);
                        tv_title.setText(title);
                    }
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Geolocation is granted only to origins whose host is in WEB_HOSTS, and the false
                // third argument means the answer is not retained, so each request comes through
                // here again.
                callback.invoke(origin, isSchoolPage(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,ValueCallback<Uri[]> filePathCallback,  FileChooserParams fileChooserParams) {

                // Kept in a field because the answer arrives later, either from the denied branch
                // below or from onActivityResult.
                mFilePathCallback = filePathCallback;
                // RxPermissions emits one Boolean that is true only when every requested
                // permission is granted; on denial the callback gets null so the page's file input
                // can fire again.
                new RxPermissions(CommonWebViewActivity.this)
                        .request(Manifest.permission.INTERNET, Manifest.permission.CAMERA,
                                 Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                            if (!aBoolean) {
                                mFilePathCallback.onReceiveValue(null);
                                return;
                            }
                            Intent  intent = new Intent(CommonWebViewActivity.this, PickPhotoWindow.class);
                            intent.putExtra("crop",false);
                            CommonWebViewActivity.this.startActivityForResult(intent, FILECHOOSER_RESULTCODE);
                        }
                    });
                // Returning true tells the WebView this code will answer filePathCallback itself.
                return true;
            }
        });

        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书有误时取消加载
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //当url开始加载时回调该函数
                Log.e(TAG, "onPageStarted:" + url);
                // For example, a started URL containing Config.preurls[0] clears isShowLoading, so
                // neither this page nor any later one shows the overlay.
                for(int i = 0;i<Config.preurls.length;i++){
                    if(url.contains(Config.preurls[i])){
                        isShowLoading = false;
                        break;
                    }
                }
                if(isShowLoading) {
                    fl_loading.setVisibility(View.VISIBLE);
                    iv_loading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
              super.onPageFinished(view, url);
                // Runs after error pages too, so the overlay never stays up after a failed load.
                fl_loading.setVisibility(View.GONE);
                iv_loading.setVisibility(View.GONE);
                Log.e(TAG, "onPageFinished:" + url);
            //当url加载完成时回调
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The blank errorHtml replaces the failing page and the no-data image becomes the
                // retry control.
                view.loadData(errorHtml, "text/html", "UTF-8");
                img_nodata.setVisibility(View.VISIBLE);
            }

            // Every navigation is consumed by returning true: a URL containing Config.urls[0]
            // stores currentIndex "0" and finishes; tel: and mailto: go to the system through
            // ACTION_VIEW; anything else opens a new instance with the SplitUrlUtil.split form of
            // the URL. Page history therefore builds up as an activity stack.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("shouldUrl",SplitUrlUtil.split(url));
                if(url.contains(Config.urls[0])){
                    SimpleStore.putData("currentIndex","0");
                    finish();
                }else if (url.startsWith("tel:") || url.startsWith("mailto:")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }else {
                    startNewActivity(SplitUrlUtil.split(url));
                }
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });


    }

    /**
     * WebView的属性配置
     */
    private void setWebView() {
        //设置WebView一系列变量
        WebSettings webSettings = wv.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDatabaseEnabled(true); //数据库
        // This private "database" directory is passed below as the geolocation database path.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING); //支持内容重新布局
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); //支持内容重新布局
        }

        webSettings.setLoadWithOverviewMode(true);

        webSettings.setGeolocationEnabled(true); //可以定位
        webSettings.setGeolocationDatabasePath(dir); //定位目录
        webSettings.setDomStorageEnabled(true); //Dom Storage（Web Storage的一种）
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true); //可以执行js
        // Set after the version check above, and the last call wins, so SINGLE_COLUMN is the
        // layout algorithm actually used.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //离线缓存 最多存在8M
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        //获取缓存路径
        String appCachePath = this.getApplicationContext().getCacheDir().getAbsolutePath();
        //设置缓存路径
        webSettings.setAppCachePath(appCachePath);
        //允许访问文件
        webSettings.setAllowFileAccess(true);
        //设置webview开启APPCache缓存功能
        webSettings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, compatibility mode lets an https page load some http
            // resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
    }

    /**
     * 只有学校自己的网页（Config.WEB_HOSTS）可使用 JS 桥和定位
     */
    private static boolean isSchoolPage(String url) {
        return Arrays.asList(Config.WEB_HOSTS).contains(Uri.parse(url).getHost());
    }

    /**
     * Each call stacks a new instance that receives the URL through the "url" extra read in
     * onCreate.
     */
    private void startNewActivity(String url){
        Log.e(TAG, "startNewActivity"+url);
        Intent i = new Intent(CommonWebViewActivity.this,CommonWebViewActivity.class);
        i.putExtra("url",url);
        startActivity(i);
    }

    /**
     * Stores the index of the last Config.urls entry the URL contains as currentIndex (if it
     * contains urls[1] and urls[3], the stored value is "3"), then opens MainActivity2 with
     * splashShow false.
     */
    private void returnToMain(String url){
        Intent i = new Intent(CommonWebViewActivity.this,MainActivity2.class);
        i.putExtra("splashShow", false);
        for(int index = 0;index<Config.urls.length;index++){
            if(url.contains(Config.urls[index])){
                SimpleStore.putData("currentIndex",""+index);
            }
        }
        startActivity(i);

    }

    /**
     * 销毁activity
     */
    @Override
    protected void onDestroy() {
        // Loads an empty page to stop the current content, clears history and cache, and detaches
        // the view from its parent before destroy(); wv is then nulled so later code sees no
        // WebView.
        if (wv != null) {
            wv.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            wv.clearHistory();
            wv.clearCache(true);
            ((ViewGroup) wv.getParent()).removeView(wv);
            wv.destroy();
            wv = null;
        }
        // Unregistered before super.onDestroy so ActivityManager stops tracking this instance.
        ActivityManager.removeCommonActivity(CommonWebViewActivity.this);
        super.onDestroy();
    }




    /**
     * With no bean the add area is hidden and the back button keeps its layout visibility; a bean
     * with getLeft() 1 shows back, and getRight() 1 shows the add area as text on the GUIJI page
     * and as an icon elsewhere.
     */
    private void setTitleOrButtonBar(){
        if(pageInfoBean != null){
            if(pageInfoBean.getLeft() == 1){
                iv_back.setVisibility(View.VISIBLE);
                lin_back.setVisibility(View.VISIBLE);
            }else {
                iv_back.setVisibility(View.GONE);
                lin_back.setVisibility(View.GONE);
            }

            if(pageInfoBean.getRight() == 1){
                lin_add.setVisibility(View.VISIBLE);
                if(mainUrl.equals(SplitUrlUtil.split(Config.GUIJI))){
                    tv_add.setVisibility(View.VISIBLE);
                    iv_add.setVisibility(View.GONE);
                }else {
                    iv_add.setVisibility(View.VISIBLE);
                    tv_add.setVisibility(View.GONE);
                }
            }else {
                iv_add.setVisibility(View.GONE);
                lin_add.setVisibility(View.GONE);
            }
        }else {
            iv_add.setVisibility(View.GONE);
            lin_add.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first map entry whose key is a substring of url and whose getTitle() is 1; if
     * several keys match, the map's iteration order decides. The result is null when the title map
     * is null or nothing matches, and the map is kept in the field.
     */
    private PageInfoBean getPageInfo(String url) {
        PageInfoBean pageInfoBean = null;
        map = MyApplication.getMap_title();
        Log.e("title start--------",url);
        if (map != null) {
            for (String key : map.keySet()) {
                Log.e("server url:",key);
                PageInfoBean rs = map.get(key);
                if (url.contains(key) && rs.getTitle() == 1) {
                    Log.e("title end--------",url);
                    return rs;
                }
            }
        }
        return pageInfoBean;
    }


    /**
     * Same scan as getPageInfo over the bottom map, with getBottom() 1 as the condition; it
     * returns the bean and changes no view.
     */
    private PageInfoBean setBottomBar(String url){
        Map<String,PageInfoBean> map = MyApplication.getMap_bottom();
        if(map != null) {
            for (String key : map.keySet()) {
                PageInfoBean rs = map.get(key);
                if (url.contains(key) && rs.getBottom() == 1) {
                    return rs;
                }
            }
        }
        return null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e(TAG, "onKeyDown: "+keyCode );
        // The back key goes to the back button's handler and finishes the activity, which fits the
        // one-page-per-activity navigation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClick(iv_back);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.lin_back:
                finish();
                break;
            case R.id.iv_add:
            case R.id.lin_add:
                if(pageInfoBean != null) {
                    // An empty addurl after trim does nothing; otherwise the split URL opens in a
                    // new instance.
                    String addurl = pageInfoBean.getAddurl().trim();
                    getPageInfo(addurl);
                    if(addurl.equals("")){

                    }else {
                        startNewActivity(SplitUrlUtil.split(addurl));
                    }
                }
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult",requestCode+"  "+resultCode);
        Log.e("onActivityResult",requestCode+"  "+resultCode);
        Log.e("onActivityResult",requestCode+"  "+resultCode);
        Log.e("onActivityResult",requestCode+"  "+resultCode);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if(data != null) {
                // PickPhotoWindow returns the picked file path in the "capture" extra, which is
                // wrapped as a one-element file Uri array for the page; with no data at all the
                // callback gets null.
                String path = data.getStringExtra("capture");
                if(path != null){
                    Log.e("照片所在路径",path);
                    Uri[] results = new Uri[]{Uri.fromFile(new File(path))};
                    mFilePathCallback.onReceiveValue(results);
                }
            }else {
                mFilePathCallback.onReceiveValue(null);
            }
        }
    }

}
