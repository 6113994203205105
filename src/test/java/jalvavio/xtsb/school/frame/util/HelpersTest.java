/*
 * Robolectric tests of the util helpers, run in an Activity_Login2 screen anchored on its login
 * button. ModelDialog keeps one PopupWindow in static state. showPopupWindow creates that window,
 * and setTitle, setMessage and the sure and cancel buttons act on it. A later showPureWindow
 * reuses it while it exists, and only dismiss clears it, so the next pure window is built without
 * buttons. The second test covers SimpleStore's default, ToastUtil, the FileUtils path and write
 * helpers, and AndroidVersionUri's content Uri.
 */
package jalvavio.xtsb.school.frame.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jalvavio.xtsb.school.AppRunner;
import jalvavio.xtsb.school.R;
import jalvavio.xtsb.school.custom.customLogin.login.Activity_Login2;

/** Dialogs and helpers as their comments state. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void modelDialogCallsBackIsReusedUntilDismissedAndPureHasNoButtons() {
        Activity a = Robolectric.buildActivity(Activity_Login2.class).setup().get();
        View anchor = a.findViewById(R.id.login_button);
        final StringBuilder calls = new StringBuilder();
        ModelDialog.DialogCallBack cb = new ModelDialog.DialogCallBack() {
            public void onSure() { calls.append("sure "); }
            public void onCancle() { calls.append("cancel"); }
        };
        ModelDialog.showPopupWindow(a, anchor, cb);
        PopupWindow window = ModelDialog.getView();
        assertTrue(window.isShowing());
        ModelDialog.setTitle("标题");
        ModelDialog.setMessage("内容");
        assertEquals("内容", ((TextView) window.getContentView().findViewById(R.id.tv_msg)).getText().toString());
        window.getContentView().findViewById(R.id.tv_sure).performClick();
        window.getContentView().findViewById(R.id.tv_cancel).performClick();
        // Each click reaches the callback once, in click order, and neither click closes or
        // replaces the window.
        assertEquals("sure cancel", calls.toString());
        ModelDialog.showPureWindow(a, anchor);
        // While a window is open, showPureWindow returns the same instance instead of building a
        // button-less one.
        assertSame(window, ModelDialog.getView());

        ModelDialog.dismiss();
        assertFalse(window.isShowing());
        // dismiss both closes the window and drops the static reference, so getView is null until
        // the next show.
        assertNull(ModelDialog.getView());
        ModelDialog.showPureWindow(a, anchor);
        assertNull(ModelDialog.getView().getContentView().findViewById(R.id.tv_sure));
        // Dismissed so the static window is not left showing for later tests.
        ModelDialog.dismiss();
    }

    @Test
    public void storeToastFilesAndUris() throws Exception {
        // A missing key reads as "0", not as null or an empty string.
        assertEquals("0", SimpleStore.getData("missing"));
        ToastUtil.toast("你好");
        AppRunner.idle();
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        // createFile joins path, suffix and ".jpg": "/x/a" with "_1" gives /x/a_1.jpg.
        assertEquals(new File("/x/a_1.jpg"), FileUtils.createFile("/x/a", "_1"));
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File f = new File(dir, "b.jpg");
        FileUtils.writeFile2Disk(new ByteArrayInputStream(new byte[]{1, 2, 3}), f);
        assertEquals(3, f.length());
        // isExist takes a folder ending in "/" and a bare name: "b" finds the b.jpg written above,
        // and "c" finds nothing.
        assertTrue(FileUtils.isExist(dir.getPath() + "/", "b"));
        assertFalse(FileUtils.isExist(dir.getPath() + "/", "c"));
        assertEquals(new File("/sdcard/Image/mFaceInfo.jpg"), FileUtils.getFaceImg());

        Uri uri = AndroidVersionUri.getUri(RuntimeEnvironment.getApplication(), f.getPath());
        // Even for a plain file path the result is a content Uri with the package name as
        // authority, not a file Uri.
        assertEquals("content", uri.getScheme());
        assertEquals("jalvavio.xtsb.school", uri.getAuthority());
    }
}
