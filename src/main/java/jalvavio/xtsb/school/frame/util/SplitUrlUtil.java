/*
 * Appends app, version and token query parameters to a URL, and recover strips them back off.
 */
package jalvavio.xtsb.school.frame.util;

import cn.finalteam.toolsfinal.ManifestUtils;

import jalvavio.xtsb.school.app.MyApplication;

public class SplitUrlUtil {
    public static String split(String url) {
        String mUrl;
        // Any "?" selects "&", so "a?b=1" becomes "a?b=1&app=android&version=...&token=..."; the
        // token is "0" when none is stored.
        if (url.contains("?")) {
            mUrl = url + "&app=android&version=" + ManifestUtils.getVersionName(MyApplication.getContext()) + "&token=" + SimpleStore.getData(SimpleStore.TOKEN);
        } else {
            mUrl = url + "?app=android&version=" + ManifestUtils.getVersionName(MyApplication.getContext()) + "&token=" + SimpleStore.getData(SimpleStore.TOKEN);
        }
        return mUrl;
    }

    /**
     * 还原站打开时原始的地址
     */
    public static String recover(String url) {
        // Cuts at the first "?app", or failing that at "&app", so an earlier app parameter of the
        // URL's own is cut too.
        int index = url.indexOf("?app");
        if (index != -1) {
            url = url.substring(0, index);
        } else {
            index = url.indexOf("&app");
            if (index != -1) {
                url = url.substring(0, index);
            }
        }
        return url;
    }
}
