/*
 * Tests the personal centre fragment that MainActivity2 shows behind the tab whose id is
 * Config.urls.length. Each test launches the main screen through AppRunner, switches to that tab,
 * and clicks menus, the head image or the name. The checks cover the started intents, the
 * permission prompts, and the requests a SchoolServer records for user info, image upload and
 * logout. Login state is the token in SimpleStore, put before the clicks that depend on it.
 */
package jalvavio.xtsb.school.frame.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;

import jalvavio.xtsb.school.AppRunner;
import jalvavio.xtsb.school.R;
import jalvavio.xtsb.school.SchoolServer;
import jalvavio.xtsb.school.custom.config.Config;
import jalvavio.xtsb.school.custom.customLogin.login.Activity_Login;
import jalvavio.xtsb.school.frame.function.positionReport.Activity_FaceIdent;
import jalvavio.xtsb.school.frame.home.main.CommonWebViewActivity;
import jalvavio.xtsb.school.frame.util.PickPhotoWindow;
import jalvavio.xtsb.school.frame.util.SimpleStore;
import jalvavio.xtsb.school.frame.util.SplitUrlUtil;

/** The personal centre as MainActivity2 shows it (the tab past Config.urls). */
@RunWith(RobolectricTestRunner.class)
public class MyCenterFragmentTest {
    /**
     * A user-info answer with status 0 whose fields the centre shows or stores: name, image key,
     * uid, level and upsite.
     */
    private static final String USER = "{\"status\":0,\"data\":{\"realname\":\"张三\",\"userimg\":\"img7\",\"uid\":\"9\",\"level\":\"2\",\"upsite\":\"1\"}}";
    private AppRunner app;

    @Before
    public void grant() throws Exception {
        // Picasso keeps one instance per process: drop the one an earlier test's application made
        java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Launches the main screen and selects the centre tab by id. Clearing the started activities
     * makes later checks see only what the test's own clicks start.
     */
    private MyCenterFragment centre() {
        app = new AppRunner().launchMain();
        app.main.findViewById(R.id.radio_group_button).findViewById(Config.urls.length).performClick();
        AppRunner.idle();
        shadowOf(app.main).clearNextStartedActivities();
        return (MyCenterFragment) app.main.getSupportFragmentManager().findFragmentById(R.id.fl_placehold);
    }

    /**
     * Runs posted work first. It throws a NullPointerException if no activity was started.
     */
    private String next() {
        AppRunner.idle();
        return shadowOf(app.main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menusFromConfigRunTheirFunctionsByLoginState() throws Exception {
        MyCenterFragment f = centre();
        ViewGroup h = f.getView().findViewById(R.id.ll_h_menu_pane);
        ViewGroup v = f.getView().findViewById(R.id.ll_pane);
        // The horizontal pane holds two children per configured menu entry, so the entries checked
        // below sit at even indices.
        assertEquals(Config.H_MENU_TEXT.length * 2, h.getChildCount());
        assertEquals(Config.MENU_TEXT.length, v.getChildCount());
        assertEquals(Config.MENU_TEXT[0], ((TextView) v.getChildAt(0).findViewById(R.id.tv_text)).getText().toString());

        // With no token stored, these entries and the name all lead to the login screen.
        h.getChildAt(0).performClick();         // url: logged out
        assertEquals(Activity_Login.class.getName(), next());
        h.getChildAt(2).performClick();         // local:face logged out
        assertEquals(Activity_Login.class.getName(), next());
        f.getView().findViewById(R.id.user_name).performClick();
        assertEquals(Activity_Login.class.getName(), next());

        SimpleStore.putData("token", "t1");
        h.getChildAt(0).performClick();
        Intent page = shadowOf(app.main).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
        // With a token, the first entry opens the configured page through SplitUrlUtil, and the
        // second opens face sign-in with Camera set to 1.
        assertEquals(SplitUrlUtil.split(Config.GUIJI), page.getStringExtra("url"));
        h.getChildAt(2).performClick();
        AppRunner.idle();
        Intent face = shadowOf(app.main).getNextStartedActivity();
        assertEquals(Activity_FaceIdent.class.getName(), face.getComponent().getClassName());
        assertEquals(1, face.getIntExtra("Camera", 0));
        f.getView().findViewById(R.id.ll_func_bar).performClick();
        assertTrue(shadowOf(app.main).getNextStartedActivity().getStringExtra("url").contains("/leave/static/app/mylist.html?"));

        try (SchoolServer server = new SchoolServer()) {
            v.getChildAt(1).performClick();     // local:quitLogin
            // The quit entry sends the logout call with the stored token.
            assertTrue(server.request("/ucenter/user/logout").getBody().readUtf8().contains("token=t1"));
        }
    }

    @Test
    public void deniedCameraOpensNeitherFaceSignInNorPhotoPicker() {
        SimpleStore.putData("token", "t1");
        // Camera is denied before the centre starts. AppRunner.denyAsked answers the prompt with a
        // denial, and neither the face screen nor the photo picker starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        MyCenterFragment f = centre();
        ((ViewGroup) f.getView().findViewById(R.id.ll_h_menu_pane)).getChildAt(2).performClick();   // local:face
        AppRunner.denyAsked(app.main, Manifest.permission.CAMERA);
        assertNull(app.nextStarted(Activity_FaceIdent.class));
        f.getView().findViewById(R.id.img_head).performClick();
        AppRunner.denyAsked(app.main, Manifest.permission.CAMERA);
        assertNull(app.nextStarted(PickPhotoWindow.class));
    }

    @Test
    public void userInfoErrorAfterTheCentreIsGoneIsDropped() throws Exception {
        SimpleStore.putData("token", "t1");
        try (SchoolServer server = new SchoolServer()) {
            // The 500 arrives one second late, so the fragment can be removed while the call is
            // still pending.
            server.answer("getUserInfoByTokenAjax", new MockResponse().setResponseCode(500).setHeadersDelay(1, TimeUnit.SECONDS));
            MyCenterFragment f = centre();
            server.request("getUserInfoByTokenAjax");
            app.main.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
            final Throwable[] crash = new Throwable[1];
            // Any exception the late answer raises on the test thread is caught here instead of
            // ending the run.
            Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crash[0] = e);   // on a phone: the app ends
            // Waiting 1.5 s is longer than the one-second delay, and idle() then runs the posted
            // callback. The handler is reset before the assertion so it does not affect later
            // tests.
            Thread.sleep(1500);
            AppRunner.idle();
            Thread.currentThread().setUncaughtExceptionHandler(null);
            assertNull(crash[0]);
        }
    }

    @Test
    public void userInfoFillsNameAndHeadButAFailedAnswerLeavesTheScreen() throws Exception {
        SimpleStore.putData("token", "t1");
        try (SchoolServer server = new SchoolServer()) {
            server.answer("getUserInfoByTokenAjax", "{\"status\":1}");
            MyCenterFragment f = centre();
            final TextView name = f.getView().findViewById(R.id.user_name);
            assertTrue(server.request("getUserInfoByTokenAjax").getBody().readUtf8().contains("token=t1"));
            AppRunner.idle();
            // Status 1 leaves the default name text in place.
            assertEquals("登录/注册", name.getText().toString());

            server.answer("getUserInfoByTokenAjax", USER);
            // Switching to tab 0 and back loads user info again. The fragment is looked up anew,
            // because the shown view can differ from the first one.
            app.main.findViewById(R.id.radio_group_button).findViewById(0).performClick();
            app.main.findViewById(R.id.radio_group_button).findViewById(Config.urls.length).performClick();
            AppRunner.idle();
            final TextView name2 = ((MyCenterFragment) app.main.getSupportFragmentManager().findFragmentById(R.id.fl_placehold))
                    .getView().findViewById(R.id.user_name);
            // Status 0 shows the real name, saves uid, level and upsite, and requests the head
            // image by its key.
            assertTrue(AppRunner.await(() -> "张三".equals(name2.getText().toString())));
            assertEquals("9", SimpleStore.getData("uid"));
            assertEquals("2", SimpleStore.getData("level"));
            assertEquals("1", SimpleStore.getData("upsite"));
            assertTrue(server.request("/leave/filemanager/file/file?key=img7") != null);
        }
    }

    @Test
    public void headTapPicksCroppedPhotoUploadsBindsAndRefreshes() throws Exception {
        SimpleStore.putData("token", "t1");
        // A three-byte temp file stands in for the cropped photo path returned by the picker.
        File photo = File.createTempFile("head", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        try (SchoolServer server = new SchoolServer()) {
            // The upload answer gives status as a string and returns key k9. The bind answer uses
            // a numeric status.
            server.answer(Config.IMG_URLS[0], "{\"status\":\"0\",\"data\":{\"key\":\"k9\"}}")
                    .answer(Config.IMG_URLS[1], "{\"status\":0}")
                    .answer("getUserInfoByTokenAjax", USER);
            MyCenterFragment f = centre();
            f.getView().findViewById(R.id.img_head).performClick();
            AppRunner.idle();
            Intent pick = shadowOf(app.main).getNextStartedActivityForResult().intent;
            assertEquals(PickPhotoWindow.class.getName(), pick.getComponent().getClassName());
            assertTrue(pick.getBooleanExtra("isCrop", false));
            // Clearing the list makes the user-info check below match the refresh after binding,
            // not the first load.
            server.requests.clear();
            // The capture path leads to three requests: a multipart upload of the file, a bind
            // carrying k9 and the token, and a user-info refresh.
            shadowOf(app.main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("capture", photo.getPath()));
            assertTrue(server.request(Config.IMG_URLS[0]).getBody().readUtf8().contains("name=\"imgFile\""));
            String bind = server.request(Config.IMG_URLS[1]).getBody().readUtf8();
            assertTrue(bind.contains("key=k9") && bind.contains("token=t1"));
            assertTrue(server.request("getUserInfoByTokenAjax") != null);
        }
    }
}
