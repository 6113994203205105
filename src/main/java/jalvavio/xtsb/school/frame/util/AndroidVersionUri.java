/*
 * Builds a Uri for a file path: a FileProvider content Uri from API 24 (N) on, a plain file Uri
 * before that.
 */
package jalvavio.xtsb.school.frame.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class AndroidVersionUri {
    /**
     * @param tmpPath 文件的path
     * @Description 用以兼容安卓７.０版本Uri临时调用异常
     */
    public static Uri getUri(Context context, String tmpPath) {
        Uri tmpUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared by the app, or getUriForFile throws
            // IllegalArgumentException.
            tmpUri = FileProvider.getUriForFile(context, "jalvavio.xtsb.school",
                    new File(tmpPath));
        } else {
            tmpUri = Uri.fromFile(new File(tmpPath));
        }
        return tmpUri;
    }
}
