/*
 * Pushes native state into pages loaded in a WebView by running JavaScript in them. helloWeb picks
 * a script by name and casts its argument to the target WebView. The token sent to the page is
 * read from SimpleStore on each call, so it reflects the latest stored value.
 */
package jalvavio.xtsb.school.frame.interact.js;

import android.os.Build;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import jalvavio.xtsb.school.frame.util.SimpleStore;

/**
 * 原生程序向web调用
 */

public class CallJS {
    /**
     * 原生程序向web调用
     *
     * @param funcName 方法名
     * @param params   参数
     */
    public static void helloWeb(String funcName, Object params) {
        // Unknown names do nothing; a params value that is not a WebView makes the cast throw
        // ClassCastException.
        switch (funcName) {
            case "upLocatstory":
                upLocatstory((WebView) params);
                break;
            case "appshow":
                appshow((WebView) params);
                break;
            case "paySuccess":
                paySuccess((WebView) params);
                break;
            default:
                break;
        }
    }

    /**
     * 微信支付成功后的调用
     */
    public static void paySuccess(WebView wv) {
        // evaluateJavascript exists only from API 19 (KITKAT), so on older devices this method and
        // appshow do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv.evaluateJavascript("javascript:toSuccess(\"wxpay\")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });

        }
    }

    /**
     * app 显示
     */
    public static void appshow(WebView wv) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.e("appshow", "url:" + wv.getUrl());
            wv.evaluateJavascript("javascript:appShow('" + SimpleStore.getData("token") + "' )", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });

        }
    }

    /**
     * 向本地储存写入token 数据
     */
    public synchronized static void upLocatstory(WebView webView) {
        // js runs directly in the page, while jsUrl wraps the same setItem in a function so it can
        // be passed as a javascript: URL.
        String js = "window.localStorage.setItem('token','" + SimpleStore.getData("token") + "');";
        String jsUrl = "javascript:(function(){ var localStorage = window.localStorage; localStorage.setItem('token','" + SimpleStore.getData("token") + "')})()";

        // On API 19 and above the script runs in the current page; below that, loadUrl runs the
        // javascript: URL and reload then reloads the page so it can read the new value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Log.e("hu...........2", s);

                }
            });
        } else {
            webView.loadUrl(jsUrl);
            webView.reload();
        }
    }


}
