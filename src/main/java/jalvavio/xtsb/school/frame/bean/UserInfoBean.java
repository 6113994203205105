/*
 * User-info reply: a status, then real name, avatar, uid, level and upsite in a nested object.
 * Every value is a read-only string, including uid and level, so callers get no numeric checking
 * from this class.
 */
package jalvavio.xtsb.school.frame.bean;

/**
 * 用户信息返回
 */
public class UserInfoBean {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String realname;
        private String userimg;
        private String uid;
        private String level;
        private String upsite;

        public String getRealname() {
            return realname;
        }

        public String getUserimg() {
            return userimg;
        }

        public String getUid() {
            return uid;
        }

        public String getLevel() {
            return level;
        }

        public String getUpsite() {
            return upsite;
        }
    }
}
