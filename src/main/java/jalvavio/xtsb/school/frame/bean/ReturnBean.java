/*
 * Holds a device-registration reply: a status code and an error message, both read-only.
 */
package jalvavio.xtsb.school.frame.bean;

/**
 * 设备注册返回
 */
public class ReturnBean {
    private int status;
    private String errmsg;

    public int getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
