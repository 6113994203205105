/*
 * Holds a status and a nested token from an openid login reply, with read-only fields.
 */
package jalvavio.xtsb.school.frame.bean;

/**
 * 微信 openid 登录返回
 */
public class WXOpenIDModel {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
