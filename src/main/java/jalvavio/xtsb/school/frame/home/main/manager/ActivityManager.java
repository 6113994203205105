/*
 * Keeps static registries of open activities so other code can close them in groups: a general
 * list, a list of web-view activities and a single login slot. Activities must be registered and
 * unregistered by callers; exit finishes both lists and then ends the process.
 */
package jalvavio.xtsb.school.frame.home.main.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import jalvavio.xtsb.school.frame.home.main.CommonWebViewActivity;
import jalvavio.xtsb.school.frame.home.main.base.BaseActivity;

/**
 * activity管理器
 */

public class ActivityManager {

    /**
     * Holds at most one login activity; adding again replaces the previous reference, and
     * removeLoginActivity clears it whatever argument is passed.
     */
    private static BaseActivity loginActivity = null;
    private static List<Activity> activitys = new ArrayList<Activity>();
    private static List<Activity> CommonActivitys = new ArrayList<>();

    public static void add(Activity activity) {
        activitys.add(activity);
    }

    public static void remove(Activity activity) {
        activitys.remove(activity);
    }

    public static void addCommonActivity(CommonWebViewActivity activity){
        CommonActivitys.add(activity);
    }

    public static void removeCommonActivity(CommonWebViewActivity activity){
        CommonActivitys.remove(activity);
    }

    public static void addLoginActivity(BaseActivity activity) {
        loginActivity = activity;

    }

    public static void removeLoginActivity(BaseActivity activity) {
        loginActivity = null;
    }

    public static void closeLoginActivity() {
        if(loginActivity != null){
            loginActivity.finish();
            loginActivity = null;
        }
    }
    /**
     * Finishes every registered web-view activity but leaves the list unchanged; entries leave it
     * only through removeCommonActivity.
     */
    public static void closeCommonActivity(){
        for (Activity act : CommonActivitys) {
            act.finish();
        }
    }

    public static void exit() {
        for (Activity act : activitys) {
            act.finish();
        }

        for (Activity act : CommonActivitys) {
            act.finish();
        }

        // System.exit(0) ends the process right after the finish calls, so no code after exit
        // runs.
        System.gc();
        System.exit(0);
    }

}
