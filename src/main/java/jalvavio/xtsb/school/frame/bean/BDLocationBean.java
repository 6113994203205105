/*
 * Holds a status code and a nested message from a location-service registration reply; no setter
 * or constructor fills its fields in this class.
 */
package jalvavio.xtsb.school.frame.bean;

/**
 * 定位服务注册返回
 */
public class BDLocationBean {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
