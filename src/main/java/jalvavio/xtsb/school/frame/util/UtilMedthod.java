/*
 * Validates mobile numbers with a single regular expression.
 */
package jalvavio.xtsb.school.frame.util;

/**
 * 校验工具
 */
public class UtilMedthod {

    /**
     * 大陆 11 位手机号：1 开头，第二位 3-9
     */
    public static boolean isMobileNO(String mobile) {
        // matches requires the whole string, so "13800000000" passes but a trailing space fails.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
