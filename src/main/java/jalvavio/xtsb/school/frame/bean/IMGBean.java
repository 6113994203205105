/*
 * Holds only a reply status code; no setter or constructor in this class assigns it.
 */
package jalvavio.xtsb.school.frame.bean;

/**
 * 通用状态返回（头像绑定、退出）
 */
public class IMGBean {
    private int status;

    public int getStatus() {
        return status;
    }
}
