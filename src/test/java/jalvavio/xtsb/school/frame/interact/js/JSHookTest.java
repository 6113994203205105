/*
 * Tests JSHook, the object a CommonWebViewActivity registers in its WebView under the name
 * "android", calling it the way page script would. openPage builds a fresh page before each test
 * and takes the bridge from the WebView shadow. helloAPP picks a branch by its first argument and
 * reads JSON or an empty string as the second. appClose, nativeLogin, logOut, doSign and
 * toUpsitePage start activities or write SimpleStore and Config. The file also checks
 * CallJS.helloWeb, which sends script into a WebView, and the URL and JSON rules of SplitUrlUtil
 * and JsonUtil.
 */
package jalvavio.xtsb.school.frame.interact.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jalvavio.xtsb.school.AppRunner;
import jalvavio.xtsb.school.R;
import jalvavio.xtsb.school.SchoolServer;
import jalvavio.xtsb.school.custom.config.Config;
import jalvavio.xtsb.school.custom.customLogin.login.Activity_Login;
import jalvavio.xtsb.school.frame.function.positionReport.Activity_FaceIdent;
import jalvavio.xtsb.school.frame.function.signature.Activity_Sign;
import jalvavio.xtsb.school.frame.home.main.CommonWebViewActivity;
import jalvavio.xtsb.school.frame.util.JsonUtil;
import jalvavio.xtsb.school.frame.util.SimpleStore;
import jalvavio.xtsb.school.frame.util.SplitUrlUtil;

/** The bridge window.android as pages call it, native-to-page calls, and the URL/JSON rules. */
@RunWith(RobolectricTestRunner.class)
public class JSHookTest {
    /**
     * Page, its WebView and its bridge, rebuilt by openPage for each test so no finishing state
     * carries over.
     */
    private CommonWebViewActivity page;
    private WebView wv;
    private JSHook android;

    @Before
    public void openPage() {
        page = Robolectric.buildActivity(CommonWebViewActivity.class).setup().get();
        wv = page.findViewById(R.id.wv);
        android = (JSHook) shadowOf(wv).getJavascriptInterface("android");
    }

    /**
     * Class name of the next activity the page started; getNextStartedActivity gives null when
     * none was started, so this then throws NullPointerException.
     */
    private String started() {
        return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void setIdSetsIdsSavesOnlyWhenAskedAndRejectsNonJson() throws Exception {
        // With save "1", setID answers JSON with status "0" and the aid echoed, sets Config.AID,
        // stores the pid and marks RELOAD_PAGE as "1".
        JSONObject answer = new JSONObject(android.helloAPP("setID", "{\"aid\":\"a1\",\"pid\":\"p1\",\"save\":\"1\"}"));
        assertEquals("0", answer.getString("status"));
        assertEquals("a1", answer.getString("aid"));
        assertEquals("a1", Config.AID);
        assertEquals("p1", SimpleStore.getData(SimpleStore.PID));
        assertEquals("1", SimpleStore.getData(SimpleStore.RELOAD_PAGE));

        // With save "0" the values reach Config only; nothing is stored under AID.
        android.helloAPP("setID", "{\"aid\":\"a2\",\"pid\":\"p2\",\"save\":\"0\"}");
        assertEquals("p2", Config.PID);
        assertFalse(SimpleStore.sp.contains(SimpleStore.AID));

        // Text that is not JSON gives null and leaves Config as the previous call set it.
        assertNull(android.helloAPP("setID", "not json"));
        assertEquals("a2", Config.AID);
        assertEquals("p2", Config.PID);
    }

    @Test
    public void helloAppBranches() {
        // Scan-and-print returns null and shows a toast saying the device does not support it.
        assertNull(android.helloAPP("scanAndPrint", ""));
        AppRunner.idle();
        assertEquals("该设备不支持扫码打印功能哦！", ShadowToast.getTextOfLatestToast());
        // An unknown action returns null and does not close the page.
        assertNull(android.helloAPP("unknown", ""));
        assertFalse(page.isFinishing());
        android.helloAPP("dealClose", "");
        assertTrue(page.isFinishing());

        // A second page is built because the first is already finishing after dealClose.
        CommonWebViewActivity other = Robolectric.buildActivity(CommonWebViewActivity.class).setup().get();
        ((JSHook) shadowOf((WebView) other.findViewById(R.id.wv)).getJavascriptInterface("android")).helloAPP("appClose", "");
        assertTrue(other.isFinishing());
    }

    @Test
    public void loginSuccessStoresUserBindsPushRegistersLocationAndClosesPages() throws Exception {
        // An open login screen is needed to check that login success closes it.
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        try (SchoolServer server = new SchoolServer()) {
            // The location answer has status 0, so the token passed in is accepted.
            server.answer("/Trajectory/entityAjax", "{\"status\":0,\"data\":{\"message\":\"ok\"}}");
            // With "0", the phone number is stored as both username and tel, the token is stored,
            // both screens close and the number is sent to the push binding and location requests.
            android.appClose("0", "13800000000", "tok1");
            assertEquals("13800000000", SimpleStore.getData("username"));
            assertEquals("13800000000", SimpleStore.getData("tel"));
            assertEquals("tok1", SimpleStore.getData("token"));
            assertTrue(login.isFinishing());
            assertTrue(page.isFinishing());
            assertTrue(server.request("updateterminalajax").getPath().contains("username=13800000000"));
            assertTrue(server.request("/Trajectory/entityAjax").getPath().contains("entity_desc=13800000000&token=tok1"));
        }
        // The two-argument form with "login" only stores the token.
        android.appClose("login", "tok2");
        assertEquals("tok2", SimpleStore.getData("token"));
        Activity_Login again = Robolectric.buildActivity(Activity_Login.class).setup().get();
        android.appClose("2", "tok3", "13900000000");   // token first: stored only, no login assumed
        assertEquals("tok3", SimpleStore.getData("token"));
        assertEquals("13900000000", SimpleStore.getData("tel"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void loginLogoutSignAndFacePagesOpen() {
        // nativeLogin opens the login screen whatever its argument.
        android.nativeLogin("");
        assertEquals(Activity_Login.class.getName(), started());
        SimpleStore.putData("token", "t");
        // logOut acts only on "ok": the token becomes "0" and the login screen opens; other values
        // leave the token alone.
        android.logOut("no");
        assertEquals("t", SimpleStore.getData("token"));
        android.logOut("ok");
        assertEquals("0", SimpleStore.getData("token"));
        assertEquals(Activity_Login.class.getName(), started());

        // doSign passes its two arguments as the processid and token extras of the signature
        // screen.
        android.doSign("p9", "t9");
        Intent sign = shadowOf(page).getNextStartedActivity();
        assertEquals(Activity_Sign.class.getName(), sign.getComponent().getClassName());
        assertEquals("p9", sign.getStringExtra("processid"));
        assertEquals("t9", sign.getStringExtra("token"));

        // This class has no permission setup, so the face screen's camera and location checks are
        // granted here; the start is posted, hence the idle.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        android.toUpsitePage();
        AppRunner.idle();
        Intent face = shadowOf(page).getNextStartedActivity();
        assertEquals(Activity_FaceIdent.class.getName(), face.getComponent().getClassName());
        assertEquals(1, face.getIntExtra("Camera", 0));
    }

    @Test
    public void nativeCallsReachThePage() {
        // Each call reads the stored token when it runs.
        SimpleStore.putData("token", "abc");
        // appshow passes the token in single quotes to appShow, paySuccess always reports wxpay,
        // and upLocatstory writes the token into the page's localStorage.
        CallJS.helloWeb("appshow", wv);
        assertEquals("javascript:appShow('abc' )", shadowOf(wv).getLastEvaluatedJavascript());
        CallJS.helloWeb("paySuccess", wv);
        assertEquals("javascript:toSuccess(\"wxpay\")", shadowOf(wv).getLastEvaluatedJavascript());
        CallJS.helloWeb("upLocatstory", wv);
        assertEquals("window.localStorage.setItem('token','abc');", shadowOf(wv).getLastEvaluatedJavascript());
    }

    @Test
    public void splitAddsAppVersionTokenAndRecoverUndoesIt() {
        // split appends app, version and token with ? for a plain address or & when a query
        // exists; recover removes that suffix and leaves an unsplit address as it is.
        SimpleStore.putData("token", "t1");
        String plain = "http://h.example/a.html";
        String query = "http://h.example/a.html?x=1";
        assertEquals(plain + "?app=android&version=1.0.0&token=t1", SplitUrlUtil.split(plain));
        assertEquals(query + "&app=android&version=1.0.0&token=t1", SplitUrlUtil.split(query));
        assertEquals(plain, SplitUrlUtil.recover(SplitUrlUtil.split(plain)));
        assertEquals(query, SplitUrlUtil.recover(SplitUrlUtil.split(query)));
        assertEquals(plain, SplitUrlUtil.recover(plain));

        // isGoodJson accepts a complete object and rejects a truncated one.
        assertTrue(JsonUtil.isGoodJson("{\"status\":0}"));
        assertFalse(JsonUtil.isGoodJson("{status:"));
    }
}
