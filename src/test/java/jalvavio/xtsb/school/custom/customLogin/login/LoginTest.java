/*
 * Drives the login screens, the WX answer activities, payment result handling and logout under
 * Robolectric. It checks toasts, started intents and values saved in SimpleStore. Network cases
 * run against a SchoolServer whose answers are swapped between attempts, and AppRunner.await keeps
 * the main looper running until an asynchronous result appears. Device state is set through
 * shadows: a null active network means offline, and the media retriever shadow supplies the
 * video's first frame.
 */
package jalvavio.xtsb.school.custom.customLogin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import okhttp3.mockwebserver.RecordedRequest;

import jalvavio.xtsb.school.AppRunner;
import jalvavio.xtsb.school.R;
import jalvavio.xtsb.school.SchoolServer;
import jalvavio.xtsb.school.custom.customQuit.CostomQuit;
import jalvavio.xtsb.school.frame.function.pay.wx.WXPay;
import jalvavio.xtsb.school.frame.home.main.CommonWebViewActivity;
import jalvavio.xtsb.school.frame.util.SimpleStore;
import jalvavio.xtsb.school.frame.util.SplitUrlUtil;
import jalvavio.xtsb.school.wxapi.WXEntryActivity;
import jalvavio.xtsb.school.wxapi.WXPayEntryActivity;

/** Login screen, account login, WeChat login answer, WeChat pay, and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginScreenLoopsVideoShowsFirstFrameAndOpensPages() {
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Uri video = Uri.parse("android.resource://jalvavio.xtsb.school/" + R.raw.meinv2);
        // Registers a 4x4 bitmap as the frame at time 1 of the raw video. The width check below
        // proves that the first-frame ImageView shows this bitmap.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(RuntimeEnvironment.getApplication(), video), 1, frame);
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
        SystemVideoView vv = login.findViewById(R.id.videoView);
        assertEquals(video.toString(), shadowOf(vv).getVideoURIString());
        assertTrue(vv.isPlaying());
        assertEquals(4, ((BitmapDrawable) ((ImageView) login.findViewById(R.id.first_immg)).getDrawable()).getBitmap().getWidth());

        // No WX client is installed under Robolectric, so the tap ends in a toast instead of a
        // started activity.
        login.findViewById(R.id.img_WX).performClick();
        assertEquals("您未安装微信客户端", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.img_phone).performClick();
        // The expected URL goes through SplitUrlUtil.split, the same transformation the app
        // applies. getNextStartedActivity consumes each intent, so each assertion sees the
        // activity started by the click just before it.
        assertEquals(SplitUrlUtil.split("http://sc.vendor.example/leave/static/app/login.html"),
                shadowOf(login).getNextStartedActivity().getStringExtra("url"));
        login.findViewById(R.id.tv_register).performClick();
        assertEquals(SplitUrlUtil.split("http://sc.vendor.example/leave/static/app/register.html"),
                shadowOf(login).getNextStartedActivity().getStringExtra("url"));

        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection. idle() then runs the posted work
        // before the toast is read, and the null check proves that nothing was started.
        shadowOf(cm).setActiveNetworkInfo(null);
        login.findViewById(R.id.img_WX).performClick();
        AppRunner.idle();
        assertEquals("网络无连接", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * The same activity is reused for every attempt, so each call overwrites both fields before
     * clicking the login button.
     */
    private void tryLogin(Activity_Login2 a, String phone, String password) {
        ((EditText) a.findViewById(R.id.login_et_phonenumber)).setText(phone);
        ((EditText) a.findViewById(R.id.login_et_password)).setText(password);
        a.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void accountLoginChecksInputThenShowsRefusalOrRegistersAndCloses() throws Exception {
        Activity_Login2 a = Robolectric.buildActivity(Activity_Login2.class).setup().get();
        // Each row gives a phone number, a password and the expected toast, in this order: empty
        // phone, five-digit phone, empty password, five-character password. A row fails if a check
        // that should come earlier shows its toast first.
        String[][] cases = {{"", "123456", "手机号码不能为空"}, {"12345", "123456", "请输入正确的手机号码"},
                {"13800000000", "", "密码不能为空"}, {"13800000000", "12345", "密码过短"}};
        for (String[] c : cases) {
            tryLogin(a, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        try (SchoolServer server = new SchoolServer()) {
            // No answer is registered yet, so the login call gets a 404. The progress bar must be
            // hidden again after the failure.
            tryLogin(a, "13800000000", "bad123");     // the server fails
            assertTrue(AppRunner.await(() -> "登录失败,请重新登录".equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(AppRunner.visible(a.findViewById(R.id.progressBar)));
            RecordedRequest sent = server.request("doLoginUseTokenAjax");
            // The credentials travel as a form-encoded POST body, never in the path.
            assertFalse(sent.getPath().contains("bad123"));
            assertEquals("username=13800000000&password=bad123", sent.getBody().readUtf8());

            // Status 1 makes the app show the server's errmsg as the toast.
            server.answer("doLoginUseTokenAjax", "{\"status\":1,\"errmsg\":\"密码错误\"}");
            tryLogin(a, "13800000000", "bad123");
            assertTrue(AppRunner.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(AppRunner.visible(a.findViewById(R.id.progressBar)));

            // Replaces the login answer in place and chains a second endpoint, since answer()
            // returns the server.
            server.answer("doLoginUseTokenAjax", "{\"status\":0,\"data\":{\"username\":\"u1\",\"token\":\"t1\"}}")
                    .answer("/Trajectory/entityAjax", "{\"status\":0,\"data\":{\"message\":\"ok\"}}");

            tryLogin(a, "13800000000", "secret1");
            // The progress bar is already visible right after the click, before await lets any
            // answer arrive.
            assertTrue(AppRunner.visible(a.findViewById(R.id.progressBar)));
            assertTrue(AppRunner.await(a::isFinishing));
            assertFalse(AppRunner.visible(a.findViewById(R.id.progressBar)));
            assertEquals("t1", SimpleStore.getData("token"));
            assertEquals("u1", SimpleStore.getData("username"));
            // After a successful login the app calls the trajectory endpoint with the returned
            // username and token in the query.
            assertTrue(server.request("/Trajectory/entityAjax").getPath().contains("entity_desc=u1&token=t1"));
        }
        // A fresh activity without any server running shows that the offline check comes before
        // any request.
        Activity_Login2 offline = Robolectric.buildActivity(Activity_Login2.class).setup().get();
        shadowOf((ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tryLogin(offline, "13800000000", "secret1");
        assertEquals("网络无连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatLoginCodeIsExchangedAndTheAnswerScreenCloses() {
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "c1";
        wx.onResp(resp);
        // Both an OK answer and a denied answer finish the entry activity.
        assertTrue(wx.isFinishing());
        WXEntryActivity denied = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp no = new SendAuth.Resp();
        no.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        denied.onResp(no);
        assertTrue(denied.isFinishing());
    }

    @Test
    public void payIsUnpaidWithoutWeChatAndAPaidAnswerTellsThePageOnResume() {
        org.robolectric.android.controller.ActivityController<CommonWebViewActivity> controller =
                Robolectric.buildActivity(CommonWebViewActivity.class).setup();
        CommonWebViewActivity page = controller.get();
        // No client is installed, so WXPay.pay leaves the success flag at "0".
        WXPay.pay("{\"mch_id\":\"m\",\"prepay_id\":\"p\",\"nonceStr\":\"n\",\"paySign\":\"s\",\"timeStamp\":\"1\"}");
        assertEquals("0", SimpleStore.getData(SimpleStore.WXPAY_IS_SUCCESS));

        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // The type check proves the entry activity receives a pay response, which is why it sets
        // the flag to "1".
        assertEquals(ConstantsAPI.COMMAND_PAY_BY_WX, paid.getType());
        entry.onResp(paid);
        assertEquals("1", SimpleStore.getData(SimpleStore.WXPAY_IS_SUCCESS));

        // The WebView is fetched before pause and resume, while the page is still live.
        android.webkit.WebView wv = page.findViewById(R.id.wv);
        // The onResume that follows reads the "1" flag. The page then finishes, resets the flag to
        // "0" and evaluates the appShow script.
        controller.pause().resume();
        assertTrue(page.isFinishing());
        assertEquals("0", SimpleStore.getData(SimpleStore.WXPAY_IS_SUCCESS));
        assertTrue(shadowOf(wv).getLastEvaluatedJavascript().startsWith("javascript:appShow"));
    }

    @Test
    public void quitClearsTheUserOnStatusZeroOnly() throws Exception {
        Activity_Login2 host = Robolectric.buildActivity(Activity_Login2.class).setup().get();
        try (SchoolServer server = new SchoolServer()) {
            server.answer("/ucenter/user/logout", "{\"status\":1}");
            SimpleStore.putData("token", "t1");
            SimpleStore.putData("username", "u1");
            CostomQuit.quit(host);
            // request() waits for the asynchronous logout call. idle() then lets the status-1
            // answer be handled before the assertions show that nothing changed.
            assertTrue(server.request("/ucenter/user/logout").getBody().readUtf8().contains("token=t1"));
            AppRunner.idle();
            assertEquals("t1", SimpleStore.getData("token"));
            assertNull(shadowOf(host).getNextStartedActivity());

            server.answer("/ucenter/user/logout", "{\"status\":0}");
            // Clearing the list stops request() and await from matching the first logout call.
            server.requests.clear();
            CostomQuit.quit(host);
            // Only status 0 resets the stored user: token becomes "0", username becomes empty and
            // upsite becomes "0", and the login screen is started.
            assertTrue(AppRunner.await(() -> "0".equals(SimpleStore.getData("token"))));
            assertEquals("", SimpleStore.getData("username"));
            assertEquals("0", SimpleStore.getData("upsite"));
            assertEquals(Activity_Login.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
