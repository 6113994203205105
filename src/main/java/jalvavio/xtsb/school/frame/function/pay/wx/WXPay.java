/*
 * Starts a WeChat payment from a JSON order. pay parses the order into a WXBean, takes out the
 * merchant id, prepay id, nonce, signature and timestamp, and hands them to wxPay. wxPay builds a
 * PayReq and sends it through the shared API object on MyApplication, but only when WeChat is
 * installed.
 */
package jalvavio.xtsb.school.frame.function.pay.wx;

import android.util.Log;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;

import jalvavio.xtsb.school.app.MyApplication;
import jalvavio.xtsb.school.frame.bean.WXBean;

public class WXPay {
    private static String TAG = "[from:WXPay]";

    /**
     * 微信支付
     */
    public static void pay(String json) {
        Log.i(TAG, "WXPay: " + json);
        // Gson returns null for a null json argument, which would make the next getter call throw.
        WXBean wxBean = new Gson().fromJson(json, WXBean.class);
        String mch_id = wxBean.getMch_id();//商户号
        String prepay_id = wxBean.getPrepay_id();//预支付交易会话ID
        String nonceStr = wxBean.getNonceStr();//随机字符串
        String paySign = wxBean.getPaySign();//签名
        String timeStamp = wxBean.getTimeStamp();
        Log.e(TAG, "WXPay:   mch_id " + mch_id + " prepay_id : " + prepay_id + " nonceStr :" + nonceStr + " paySign : " + paySign + " timeStamp:  " + timeStamp);
        wxPay(mch_id, prepay_id, nonceStr, timeStamp, paySign);
    }

    /**
     * 开始调起微信支付
     */
    private static void wxPay(String mch_id, String prepay_id, String nonceStr, String timeStamp, String paySign) {

        Log.e("onResp---", mch_id + "," + prepay_id);
        // When WeChat is not installed the request is dropped without notice; the boolean returned
        // by sendReq is only logged.
        if (MyApplication.api.isWXAppInstalled()) {
            PayReq request = new PayReq();
            request.appId = "YOUR_WX_APP_ID";//应用APPID
            request.partnerId = mch_id;//商户号
            // The fixed "Sign=WXPay" value is what the WeChat pay SDK expects as the package value
            // for app payments.
            request.packageValue = "Sign=WXPay";
            request.prepayId = prepay_id;
            request.nonceStr = nonceStr;
            request.timeStamp = timeStamp;
            request.sign = paySign;
            Log.e("wxpay result:", MyApplication.api.sendReq(request) + "");
        }
    }
}
