/*
 * Holds a login reply: a status, an error message, and a nested username and token. The fields are
 * read-only and nothing in this class assigns them.
 */
package jalvavio.xtsb.school.frame.bean;

/**
 * 登录返回
 */
public class LoginBean {
    private int status;
    private String errmsg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String username;
        private String token;

        public String getUsername() {
            return username;
        }

        public String getToken() {
            return token;
        }
    }
}
