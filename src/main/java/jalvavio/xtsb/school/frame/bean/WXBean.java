/*
 * Carries the WeChat payment fields handed over by a web page. The getters are read-only, and
 * nothing in this class assigns the fields.
 */
package jalvavio.xtsb.school.frame.bean;

/**
 * 微信支付参数（由网页传入）
 */
public class WXBean {
    private String mch_id;
    private String prepay_id;
    private String nonceStr;
    private String paySign;
    private String timeStamp;

    public String getMch_id() {
        return mch_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getPaySign() {
        return paySign;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}
