/*
 * Robolectric tests of picking a photo for a web page. A tab WebView's file chooser first runs
 * GetPermission's check. It then starts PickPhotoWindow for a result and hands the returned
 * "capture" path back to the page's ValueCallback as a file Uri. When the check fails, it answers
 * at once with null. The other tests drive PickPhotoWindow directly: camera starts
 * ACTION_IMAGE_CAPTURE with an output Uri under the app's authority, album starts ACTION_PICK, and
 * cancel finishes with RESULT_CANCELED. Unless the "crop" extra is false, a crop activity follows
 * the camera before the path is returned.
 */
package jalvavio.xtsb.school.frame.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import jalvavio.xtsb.school.AppRunner;
import jalvavio.xtsb.school.R;

/** A photo for a tab page's form: the camera permission check (GetPermission) and the picker itself. */
@RunWith(RobolectricTestRunner.class)
public class PickPhotoWindowTest {

    @Test
    public void tabPageFileInputOpensPickerWithTheAppsCameraPermission() throws Exception {
        AppRunner app = new AppRunner().launchMain();
        WebView wv = app.webViews().get(0);
        // A one-slot array lets the anonymous callback store what it receives, so the test can
        // read it afterwards.
        final Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> cb = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                got[0] = value;
            }
        };
        // the app's camera permission (its own package) counts as granted
        assertTrue(new GetPermission().checkPermission(app.main));
        // Calls the WebChromeClient the app installed, as the page would on a file input, with no
        // chooser params.
        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, cb, null);
        Intent pick = shadowOf(app.main).getNextStartedActivityForResult().intent;
        assertEquals(PickPhotoWindow.class.getName(), pick.getComponent().getClassName());
        // Feeds a result back to the main activity as if PickPhotoWindow had returned this capture
        // path.
        shadowOf(app.main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("capture", "/sdcard/Image/y.png"));
        assertEquals(Uri.fromFile(new File("/sdcard/Image/y.png")), got[0][0]);

        // camera refused: the page is answered at once
        shadowOf(app.main.getPackageManager()).getInternalMutablePackageInfo(app.main.getPackageName()).requestedPermissions = null;
        // The check therefore rests on the permissions the package info lists; with none listed it
        // returns false.
        assertFalse(new GetPermission().checkPermission(app.main));
        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, cb, null);
        // got[0] still held the earlier array, so null here proves the callback was called again
        // with null rather than skipped.
        assertNull(got[0]);
    }

    @Test
    public void cameraWithoutCropReturnsThePhotoPathAndCancelCloses() {
        // crop=false makes the camera photo come back without a crop step.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickPhotoWindow.class).putExtra("crop", false);
        PickPhotoWindow w = Robolectric.buildActivity(PickPhotoWindow.class, intent).setup().get();
        w.findViewById(R.id.tv_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(w).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write to a content Uri under the app's own authority, not to a
        // file Uri.
        assertEquals("jalvavio.xtsb.school", out.getAuthority());

        // An empty result Intent is enough, since the photo is expected at the output Uri given
        // above.
        shadowOf(w).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertTrue(w.isFinishing());
        String path = shadowOf(w).getResultIntent().getStringExtra("capture");
        // The returned path lies in /sdcard/Image/ and ends in img.png; the test leaves the middle
        // part open.
        assertTrue(path.startsWith("/sdcard/Image/") && path.endsWith("img.png"));

        // A second window is built because the first one has already finished.
        PickPhotoWindow album = Robolectric.buildActivity(PickPhotoWindow.class, intent).setup().get();
        album.findViewById(R.id.tv_pp).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(album).getNextStartedActivityForResult().intent.getAction());
        album.findViewById(R.id.tv_cancel).performClick();
        assertTrue(album.isFinishing());
        // Cancel finishes with RESULT_CANCELED, so the caller gets no capture path.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(album).getResultCode());
    }

    @Test
    public void albumPhotoThatCannotBeSavedSendsNoResult() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickPhotoWindow.class).putExtra("crop", false);
        PickPhotoWindow w = Robolectric.buildActivity(PickPhotoWindow.class, intent).setup().get();
        // tmpPath is read by reflection, and making a folder there means the picked photo cannot
        // be written as a file at that path.
        File target = new File((String) ReflectionHelpers.getField(w, "tmpPath"));
        target.mkdirs();    // a folder where the photo file should go
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves the bytes decoded from the Base64 literal below as
        // the album photo behind this media Uri.
        shadowOf(w.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(
                android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0)));
        w.findViewById(R.id.tv_pp).performClick();
        shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
        // The folder is removed so it cannot affect later runs.
        target.delete();
        // When saving fails, the window must not finish, so no result reaches its caller.
        assertFalse(w.isFinishing());
    }

    @Test
    public void cropFollowsTheCameraAndItsFileIsReturned() {
        // Built without the crop extra, so cropping is on by default.
        PickPhotoWindow w = Robolectric.buildActivity(PickPhotoWindow.class).setup().get();
        w.findViewById(R.id.tv_camera).performClick();
        shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(w).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request carries exactly the read and write URI grants and no other flags, and
        // it needs a data Uri to work on.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION, crop.getFlags());
        assertNotNull(crop.getData());
        shadowOf(w).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // After cropping, the returned path is the crop's file ending in tmp.png, not the camera's
        // img.png.
        assertTrue(shadowOf(w).getResultIntent().getStringExtra("capture").endsWith("tmp.png"));
    }
}
