/*
 * Keeps string settings in the SharedPreferences file "SmartCampus" through a static field, with
 * key constants for each entry. startup must run before putData or getData, since both use sp and
 * it is null until then.
 */
package jalvavio.xtsb.school.frame.util;

import android.content.Context;
import android.content.SharedPreferences;

import jalvavio.xtsb.school.app.MyApplication;

public class SimpleStore {
    //region Fields
    public static final String TEL_NUMB = "tel";
    public static final String TOKEN = "token";
    public static final String AID = "AID";
    public static final String PID = "PID";
    public static final String RELOAD_PAGE = "reloadPage";
    public static final String USER_NAME = "userName";
    public static final String PREFS_DEVICE_ID = "deviceID";
    public static final String MAINPAYGE_CURRENT_INDEX = "currentIndex";
    public static final String WXPAY_IS_SUCCESS = "wxPayIsSuccess";
    public static SharedPreferences sp;

    //endregion

    //region Methods
    public static void startup() {
        sp = MyApplication.getContext().getSharedPreferences("SmartCampus",
                Context.MODE_PRIVATE);
    }

    public static void putData(String key, String value) {
        // commit writes synchronously on the calling thread.
        sp.edit().putString(key, value).commit();
    }

    public static String getData(String key) {

        // A missing key returns the string "0", not null.
        return sp.getString(key, "0");
    }
//endregion
}
