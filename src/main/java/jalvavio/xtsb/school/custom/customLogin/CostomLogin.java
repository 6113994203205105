/*
 * Decides from the saved token whether the user counts as logged in; when they do not, it opens
 * the login screen and reports false.
 */
package jalvavio.xtsb.school.custom.customLogin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import jalvavio.xtsb.school.custom.customLogin.login.Activity_Login;
import jalvavio.xtsb.school.frame.util.SimpleStore;

public class CostomLogin {

    /**
     * @return 已登录（存有 token）为 true；否则打开登录界面，返回 false
     */
    public static boolean login(Activity activity) {
        String token = SimpleStore.getData(SimpleStore.TOKEN);
        // An empty token, or the text "0", both count as not logged in.
        if (!TextUtils.isEmpty(token) && !"0".equals(token)) {
            return true;
        }
        activity.startActivity(new Intent(activity, Activity_Login.class));
        return false;
    }
}
