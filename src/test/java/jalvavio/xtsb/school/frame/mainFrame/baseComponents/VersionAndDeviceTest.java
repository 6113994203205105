/*
 * Tests version update, downloads, device identity and push registration against a local
 * SchoolServer. checkVersion asks the version endpoint and compares the answer with the installed
 * version. On a difference it shows a dialog, forced or optional by versiontype, whose yes button
 * starts a download with a progress dialog; a downloaded file that is not a package is deleted,
 * and a failure shows a toast. DownloadUtil is checked for file naming and for progress that never
 * falls and ends at 100. RegistratPush sends device, user and location requests; the tracking
 * token changes only on a status 0 answer.
 */
package jalvavio.xtsb.school.frame.mainFrame.baseComponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

import cn.jpush.android.api.JPushInterface;
import jalvavio.xtsb.school.AppRunner;
import jalvavio.xtsb.school.R;
import jalvavio.xtsb.school.SchoolServer;
import jalvavio.xtsb.school.custom.customLogin.login.Activity_Login2;
import jalvavio.xtsb.school.frame.mainFrame.baseComponents.device.RegistratPush;
import jalvavio.xtsb.school.frame.mainFrame.baseComponents.version.DownloadUtil;
import jalvavio.xtsb.school.frame.mainFrame.baseComponents.version.VersionControl;
import jalvavio.xtsb.school.frame.util.GetDeviceNum;
import jalvavio.xtsb.school.frame.util.SimpleStore;

/** Version update, device and push registration. */
@RunWith(RobolectricTestRunner.class)
public class VersionAndDeviceTest {
    /**
     * Endpoint answered by the version helper below; tests change its answer between calls on the
     * same server.
     */
    private static final String VERSION = "/app/core/version/getVersionAjax";

    /**
     * Builds a version answer; the "/n" in information becomes a line break, so "修复/n优化" shows as
     * "修复\n优化\n" under the heading.
     */
    private static String version(String v, String type) {
        return "{\"status\":0,\"data\":{\"version\":\"" + v + "\",\"url\":\"http://www.service-host.example/apk/new.apk\","
                + "\"versiontype\":\"" + type + "\",\"information\":\"修复/n优化\"}}";
    }

    @Test
    public void sameVersionShowsNothingOtherwiseDialogThenDownloadOfAForeignFileIsDeleted() throws Exception {
        // Mounted storage gives the download a place to write its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity a = Robolectric.buildActivity(Activity_Login2.class).setup().get();
        try (SchoolServer server = new SchoolServer()) {
            // 1.0.0 matches the installed version, the same value split puts in URLs, so no dialog
            // appears.
            server.answer(VERSION, version("1.0.0", "0")).answer("/apk/new.apk", "not a package");
            VersionControl.getInstance().checkVersion(a);
            // The version request names the app as SmartCampus.
            assertTrue(server.request(VERSION).getPath().contains("app=SmartCampus"));
            AppRunner.idle();
            assertNull(ShadowDialog.getLatestDialog());

            // Type "1" is forced: the dialog has no "no" button, and the message is the heading
            // followed by each information line, each ending in a newline.
            server.answer(VERSION, version("2.0.0", "1"));
            VersionControl.getInstance().checkVersion(a);
            assertTrue(AppRunner.await(() -> ShadowDialog.getLatestDialog() != null));
            Dialog forced = ShadowDialog.getLatestDialog();
            assertEquals("检测到新版本，是否下载更新\n修复\n优化\n", ((TextView) forced.findViewById(R.id.message)).getText().toString());
            assertFalse(AppRunner.visible(forced.findViewById(R.id.no)));

            // no type and no text: forced, with the default text
            server.answer(VERSION, "{\"status\":0,\"data\":{\"version\":\"2.0.0\",\"url\":\"http://www.service-host.example/apk/new.apk\"}}");
            // Missing type and information: forced, with the heading alone between newlines.
            VersionControl.getInstance().checkVersion(a);
            assertTrue(AppRunner.await(() -> ShadowDialog.getLatestDialog() != forced));
            final Dialog untyped = ShadowDialog.getLatestDialog();
            assertEquals("\n检测到新版本，是否下载更新\n", ((TextView) untyped.findViewById(R.id.message)).getText().toString());
            assertFalse(AppRunner.visible(untyped.findViewById(R.id.no)));

            // Type "0" is optional, so the "no" button is shown.
            server.answer(VERSION, version("2.0.0", "0"));
            VersionControl.getInstance().checkVersion(a);
            assertTrue(AppRunner.await(() -> ShadowDialog.getLatestDialog() != untyped));
            Dialog optional = ShadowDialog.getLatestDialog();
            assertTrue(AppRunner.visible(optional.findViewById(R.id.no)));
            // Yes closes the choice and opens a progress dialog in its place.
            optional.findViewById(R.id.yes).performClick();
            assertFalse(optional.isShowing());
            final Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            server.request("/apk/new.apk");
            assertTrue(AppRunner.await(() -> !progress.isShowing()));
            // The download is saved as SmartCampus.apk in the Downloads folder; its body is not a
            // package, so the file is removed and no installer starts.
            final File apk = new File(a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "SmartCampus.apk");
            assertTrue(AppRunner.await(() -> !apk.exists()));
            assertNull(shadowOf(a).getNextStartedActivity());

            // the download fails: the progress dialog closes and says so
            server.answer("/apk/new.apk", new MockResponse().setResponseCode(404));
            VersionControl.getInstance().checkVersion(a);
            assertTrue(AppRunner.await(() -> ShadowDialog.getLatestDialog() != progress));
            ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
            final Dialog failing = ShadowDialog.getLatestDialog();
            assertTrue(AppRunner.await(() -> !failing.isShowing()));
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void downloadReportsProgressToHundredAndNamesFromUrl() throws Exception {
        DownloadUtil util = DownloadUtil.getInstace();
        // The name is the part after the last slash; a string with no slash is returned whole.
        assertEquals("app.apk", util.getNameFromUrl("http://x.example/y/app.apk"));
        assertEquals("app.apk", util.getNameFromUrl("app.apk"));
        final List<Integer> progress = new ArrayList<>();
        final File[] done = new File[1];
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        try (SchoolServer server = new SchoolServer()) {
            // Any path under /apk/ answers with 5000 zero bytes.
            server.answer("/apk/", new byte[5000]);
            util.download(RuntimeEnvironment.getApplication(), "http://www.service-host.example/apk/a.apk", dir.getPath(), "a.apk",
                    new DownloadUtil.OnDownloadListener() {
                        public void onDownloadSuccess(File file) { done[0] = file; }
                        public void onDownloading(int p) { progress.add(p); }
                        public void onDownloadFailed() { }
                    });
            // Success is reported on another thread, so the test polls for it.
            assertTrue(AppRunner.await(() -> done[0] != null));
        }
        assertEquals(5000, done[0].length());
        // Progress must end at 100 and never go down between calls.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) >= progress.get(i - 1));
        }
    }

    @Test
    public void deviceIsReportedWithPushIdUserBoundAndTrackingTokenStoredOnStatusZero() throws Exception {
        // Two instances give the same device id, so it is stable across calls.
        String uuid = new GetDeviceNum(RuntimeEnvironment.getApplication()).getDeviceUuid().toString();
        assertEquals(uuid, new GetDeviceNum(RuntimeEnvironment.getApplication()).getDeviceUuid().toString());
        String pushId = JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication());
        try (SchoolServer server = new SchoolServer()) {
            // the app's start again, now with the server up: a request made on the main thread would hold it until the late answer
            server.answerLate("addterminalajax", "{\"status\":0}", 2);
            // Rerunning the application start with a late answer: no success log yet shows that
            // onCreate returned before the answer came.
            RuntimeEnvironment.getApplication().onCreate();
            for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("设备信息通知：")) {
                assertFalse(log.msg.contains("信息通知成功"));
            }
            // The request was still sent even though startup did not wait for it.
            assertNotNull(server.request("addterminalajax"));

            server.answer("addterminalajax", "{\"status\":0}").answer("entityAjax", "{\"status\":1}");
            // Old requests are dropped so each following request() finds the new call.
            server.requests.clear();
            RegistratPush.registratPushDevice();
            String path = server.request("addterminalajax").getPath();
            // Device registration sends the device id as deviceToken and the push id as
            // registrationId.
            assertTrue(path.contains("deviceToken=" + uuid) && path.contains("registrationId=" + pushId));

            RegistratPush.registratPushByUid("u5");
            // Binding a user sends the username together with the same device id.
            assertTrue(server.request("updateterminalajax").getPath().contains("username=u5&deviceToken=" + uuid));

            // With status 1 from the location endpoint the old token is kept; only a status 0
            // answer stores the new one.
            SimpleStore.putData("token", "old");
            RegistratPush.registratBDLocationServices("u5", "new");
            server.request("entityAjax");
            AppRunner.idle();
            assertEquals("old", SimpleStore.getData("token"));
            server.answer("entityAjax", "{\"status\":0,\"data\":{\"message\":\"ok\"}}");
            RegistratPush.registratBDLocationServices("u5", "new");
            assertTrue(AppRunner.await(() -> "new".equals(SimpleStore.getData("token"))));

            // With the push library's preferences cleared, registratPushDevice sends nothing; the
            // sleep gives any background request time to arrive before the check.
            RuntimeEnvironment.getApplication().getSharedPreferences("jpush", 0).edit().clear().commit();
            server.requests.clear();
            RegistratPush.registratPushDevice();
            Thread.sleep(300);
            assertTrue(server.requests.isEmpty());
        }
    }
}
