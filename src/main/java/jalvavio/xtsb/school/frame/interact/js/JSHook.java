/*
 * Bridge object whose @JavascriptInterface methods let web pages drive the native app: closing
 * screens, saving login data, opening login, signing, payment and face-check activities, and
 * setting the AID and PID config. helloAPP is a string-dispatched entry point, while the other
 * annotated methods are called by name. WebView invokes these methods off the UI thread, which is
 * why permission requests are posted with runOnUiThread. State is kept in the host activity,
 * SimpleStore, Config and ActivityManager.
 */
package jalvavio.xtsb.school.frame.interact.js;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import jalvavio.xtsb.school.custom.config.Config;
import jalvavio.xtsb.school.custom.customLogin.login.Activity_Login;
import jalvavio.xtsb.school.frame.function.pay.wx.WXPay;
import jalvavio.xtsb.school.frame.function.positionReport.Activity_FaceIdent;
import jalvavio.xtsb.school.frame.function.signature.Activity_Sign;
import jalvavio.xtsb.school.frame.home.main.manager.ActivityManager;
import jalvavio.xtsb.school.frame.mainFrame.baseComponents.device.RegistratPush;
import jalvavio.xtsb.school.frame.util.SimpleStore;
import jalvavio.xtsb.school.frame.util.ToastUtil;

/**
 * js 调用原生
 * js 全局注册的对象 （标记    @JavascriptInterface  的方法 供js使用）
 */

public class JSHook {
    private String TAG = "[from:JSHOOKhu]";
    /**
     * Host activity: close calls finish it, and it starts every activity this bridge opens.
     */
    private Activity context;
    /**
     * Requested together before face check; RxPermissions reports granted only when every one of
     * them is granted.
     */
    private String[] mPermission = {
            "android.permission.INTERNET", "android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    public JSHook(Activity context) {
        this.context = context;
    }


    /**
     * @param funcName  方法名
     * @param splitString jsonString 参数
     * @return setID 的结果，其余为 null
     */
    @JavascriptInterface
    public String helloAPP(String funcName, String splitString) {

        Log.e("helloApp", TAG + " 方法名：" + funcName);
        Log.e("helloApp", " 参数：" + splitString);

        // A null funcName throws NullPointerException here; only the setID branch returns a value,
        // every other path returns null.
        if (funcName.equals("appClose")) {//关闭窗口
            appClose();
        } else if (funcName.equals("doSign")) {
        } else if (funcName.equals("wxPay")) {
        } else if (funcName.equals("setID")) {//设置 AID PID
            return setID(splitString);
        } else if(funcName.equals("dealClose")){//关闭业务界面
            ActivityManager.closeCommonActivity();
        }else if(funcName.equals("scanAndPrint")){//二维码扫描
            scanAndPrint();
        }else {
            Log.e(TAG, "js调用原生，未匹配到合适方法!请查看 JSHook");
        }
        return null;
    }


    /**
     * 关闭对应页面
     */
    @JavascriptInterface
    public void appClose() {
        Log.e(TAG, "close");
        context.finish();

    }

    /**
     * 关闭对应页面(重载appClose）
     */
    @JavascriptInterface
    public void appClose(String type) {
        Log.e(TAG, "close");
        context.finish();
    }


    /**
     * 登录时保存 token
     */
    @JavascriptInterface
    public void appClose(String type, String token) {
        Log.e(TAG, "finish3");
        // A null type throws here; any type other than "login" does nothing.
        if (type.equals("login")) {
            SimpleStore.putData("token", token);

        }
    }

    /**
     * web任务 签署   准备唤起 ActivitySign
     */

    @JavascriptInterface
    public void doSign(String processid, String token) {
        Log.e(TAG, "doSign");
        Intent intent = new Intent(context, Activity_Sign.class);
        intent.putExtra("processid", processid);
        intent.putExtra("token", token);
        context.startActivity(intent);
    }


    /**
     * 关闭对应页面(重载appClose）
     */
    @JavascriptInterface
    public void appClose(String type, String first, String second) {
        Log.e(TAG, "appCloseLoginSuccess type:" + type);
        // type must be a decimal integer string or parseInt throws NumberFormatException. Argument
        // order depends on the case: for 0, first is the user name and second the token, so
        // ("0","u1","t1") stores token t1; for 2 and 3 the two are swapped.
        switch (Integer.parseInt(type)) {
            case 0:
                SimpleStore.putData("token", second);
                SimpleStore.putData("username", first);
                SimpleStore.putData("tel", first);
                // Case 0 is the full login: after storing the credentials it registers push and
                // location with the new user and token, then closes the login screen.
                RegistratPush.registratPushByUid(first);//注册推送
                RegistratPush.registratBDLocationServices(first, second);//注册定位服务
                ActivityManager.closeLoginActivity();//关闭登录界面
                break;
            case 2:
            case 3:
                SimpleStore.putData("token", first);
                SimpleStore.putData("username", second);
                SimpleStore.putData("tel", second);
                break;
            default:
                break;
        }

        // Runs for every type, including unmatched ones, so web-view activities are closed after
        // any call.
        ActivityManager.closeCommonActivity();
    }


    /**
     * 打开登录界面
     */
    @JavascriptInterface
    public void nativeLogin(String type) {
        Log.e(TAG, "finish5");
        Intent intent = new Intent(context, Activity_Login.class);
        context.startActivity(intent);
    }


    /**
     * 登出
     */
    @JavascriptInterface
    public void logOut(String type) {
        Log.e(TAG, "finish4" + type);
        if (type.equals("ok")) {
            // Only type "ok" logs out: the token is overwritten with "0" rather than removed, then
            // the login screen opens.
            SimpleStore.putData("token", "0");
            context.startActivity(new Intent(context, Activity_Login.class));
        }
    }

    /**
     * 微信支付
     */
    @JavascriptInterface
    public void WXPay(String s) {
        WXPay.pay(s);
    }

    /**
     * 三方 跳转传递
     */
    @JavascriptInterface
    public void toUpsitePage() {
        Log.e(TAG, "toUpsitePage");
        ManifestPermission();//动态 定位权限检测
    }

    /**
     * 动态检测权限
     */
    private void ManifestPermission() {
        // Bridge calls arrive off the UI thread, so the permission request is posted onto it.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RxPermissions rxPermissions = new RxPermissions(context);

                //申请权限，rxjava响应式编程方式
                rxPermissions.request(mPermission
                )
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                // Face check starts only when all permissions are granted; a
                                // denial sends nothing back to the page.
                                if (granted) {
                                    uploadLocation();// 已经获取权限
                                }

                            }
                        });
            }
        });
    }

    /**
     * 设置 AID PID
     */
    private String setID(String splitString) {
        // Set before parsing, so it is stored even when the JSON is invalid.
        SimpleStore.putData("reloadPage", "1");
        JSONObject jObj = null;

        try {
            jObj = new JSONObject(splitString);
            Config.AID = jObj.getString("aid");
            Config.PID = jObj.getString("pid");

            // save must be "1" to persist; any other value stores null for both keys, while Config
            // still keeps the new values.
            if (jObj.getString("save").equals("1")) {
                SimpleStore.putData("AID", Config.AID);
                SimpleStore.putData("PID", Config.PID);
                Log.e("local setID", Config.AID + "   " + Config.PID);
            } else {
                SimpleStore.putData("AID", null);
                SimpleStore.putData("PID", null);
            }
            // Parsed again so the reply is the caller's JSON plus status "0";
            // {"aid":"a","pid":"p","save":"1"} comes back with "status":"0" added.
            jObj = new JSONObject(splitString);
            jObj.put("status", "0");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // If the first parse fails, null is returned; if a key is missing after a good parse, the
        // parsed object returns without status.
        return jObj == null ? null : jObj.toString();
    }

    /**
     * 任务跳转控制   进入 Activity_FaceIdent  人脸签到流程
     */
    private void uploadLocation() {
        // 位置上报跳转进入人脸识别
        Intent intent = new Intent(context, Activity_FaceIdent.class);
        intent.putExtra("Camera", 1);
        context.startActivity(intent);
    }

    /**
     * 二维码 打印有关
     */
    private void scanAndPrint() {
        // Only devices whose Build.BRAND is exactly "SUNMI" go on to a camera permission request;
        // others just get a toast.
        if (Build.BRAND.equals("SUNMI")) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RxPermissions rxPermissions = new RxPermissions(context);

                    //申请相机权限，rxjava响应式编程方式
                    rxPermissions.request(Manifest.permission.CAMERA
                    )
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                }
                            });

                }
            });
        } else {
            ToastUtil.toast("该设备不支持扫码打印功能哦！");
        }
    }
}
