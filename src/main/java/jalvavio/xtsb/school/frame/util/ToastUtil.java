/*
 * Shows toasts from any thread by posting to the main looper, keeping one toast at a time in
 * sToast. Each new toast cancels the previous one first, so rapid calls replace rather than queue.
 */
package jalvavio.xtsb.school.frame.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import jalvavio.xtsb.school.app.MyApplication;

public class ToastUtil {
    private static Toast sToast;
    private final static Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void toast(final String text) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                cancel();
                sToast = Toast.makeText(MyApplication.getContext(), text, Toast.LENGTH_SHORT);
                sToast.show();
            }
        });
    }

    public static void toastByLong(final String text) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                cancel();
                sToast = Toast.makeText(MyApplication.getContext(), text, Toast.LENGTH_LONG);
                sToast.show();
            }
        });
    }

    /**
     * Runs on the calling thread, unlike toast and toastByLong, which post to the main thread.
     */
    public static void cancel() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }
}
