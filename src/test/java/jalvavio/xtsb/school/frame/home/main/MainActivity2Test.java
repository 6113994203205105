/*
 * Tests the main tab screen and the splashes, using the AppRunner helper to launch the app and a
 * local SchoolServer for network answers. started() launches the app, finishes the pages open at
 * launch and closes the splash, leaving app.main, app.splash and app.controller for the checks.
 * The festival test downloads images for today's date into a folder that the second splash then
 * shows. Other tests switch tabs and open the personal centre, then turn the phone. They also go
 * offline to show the reload image, route links to CommonWebViewActivity and press back.
 * Connectivity, toasts and dialogs are read or set through Robolectric shadows after idling the
 * main looper.
 */
package jalvavio.xtsb.school.frame.home.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import jalvavio.xtsb.school.AppRunner;
import jalvavio.xtsb.school.R;
import jalvavio.xtsb.school.SchoolServer;
import jalvavio.xtsb.school.custom.config.Config;
import jalvavio.xtsb.school.custom.customLogin.login.Activity_Login;
import jalvavio.xtsb.school.frame.home.fragment.MyCenterFragment;
import jalvavio.xtsb.school.frame.mainFrame.splash2.Splash2Activity;
import jalvavio.xtsb.school.frame.mainFrame.splash2.Splash2FileSystem;
import jalvavio.xtsb.school.frame.util.SplitUrlUtil;
import jalvavio.xtsb.school.frame.util.TimeUtils;

/** The second splash, the tab bar, offline reload, leaving the home page, the back key. */
@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {
    /**
     * Image bytes served for both festival pictures in the second round; the test only checks that
     * the saved files are non-empty.
     */
    private static final byte[] PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);

    /**
     * Launches the app, finishes the pages open at launch, then closes the splash; tests then read
     * app.main, app.splash and app.controller.
     */
    private AppRunner started() throws Exception {
        AppRunner app = new AppRunner().launch();
        app.finishAllPages();
        return app.closeSplash();
    }

    @Test
    public void festivalSplashShowsDownloadedImagesThenLoginAndReload() throws Exception {
        // Today's date is used both as the preset's showtime, so the preset applies now, and as
        // part of the folder the images are saved in.
        String today = TimeUtils.getNowTime();
        try (SchoolServer server = new SchoolServer()) {
            // One preset with key k1 and two image addresses; the bottom image breaks off in the
            // middle of its body, while the top one has no answer yet.
            server.answer("/app/core/preset/getpresetlistajax", "{\"status\":0,\"data\":[{\"key\":\"k1\",\"showtime\":\"" + today
                    + "\",\"img\":{\"top\":\"http://center.example/img/t.png\",\"bottom\":\"http://center.example/img/b.png\"}}]}")
                    .answer("/img/b.png", new MockResponse().setBody(new Buffer().write(new byte[100000]))
                            .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
            // not found, and a connection dropped in the middle: neither leaves a file behind
            Splash2FileSystem.checkLocalResource();
            // Images for preset k1 are expected under festival/<today>/k1 in the app's external
            // files.
            final File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("festival/" + today + "/k1");
            // Waiting for both image requests to arrive, then sleeping briefly, gives the failed
            // downloads time to end before the folder is checked.
            server.request("/img/t.png");
            server.request("/img/b.png");
            Thread.sleep(500);
            assertFalse(new File(dir, "top.png").exists() || new File(dir, "bottom.png").exists());

            // With both images now answered, a second check downloads them; await polls until both
            // files have content.
            server.answer("/img/b.png", PNG).answer("/img/t.png", PNG);
            Splash2FileSystem.checkLocalResource();
            assertTrue(AppRunner.await(() -> new File(dir, "top.png").length() > 0 && new File(dir, "bottom.png").length() > 0));
        }
        // A fresh launch after the server has closed must find the images on disk alone.
        AppRunner app = new AppRunner().launch();
        app.finishAllPages();
        app.closeSplash();

        // The second splash is started with a "top" extra pointing at the saved festival file.
        Intent next = app.nextStarted(Splash2Activity.class);
        assertTrue(next.getStringExtra("top").endsWith("festival/" + today + "/k1/top.png"));
        final Splash2Activity splash2 = Robolectric.buildActivity(Splash2Activity.class, next).setup().get();
        // The pictures may be set asynchronously, so the test polls until both image views have a
        // drawable.
        assertTrue(AppRunner.await(() -> ((ImageView) splash2.findViewById(R.id.iv_top)).getDrawable() != null
                && ((ImageView) splash2.findViewById(R.id.iv_bottom)).getDrawable() != null));
        assertFalse(splash2.isFinishing());
        // The second splash stays for a while; advancing the main looper by three seconds makes it
        // finish and ask for the login screen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash2.isFinishing());
        assertNotNull(app.nextStarted(Activity_Login.class));
        assertTrue(AppRunner.visible(app.main.findViewById(R.id.fl_loading)));
    }

    @Test
    public void tabsSwitchPagesTitlesAndPersonalCentre() throws Exception {
        AppRunner app = started();
        // no festival folder: the second splash is skipped and the login screen asked for
        assertNotNull(app.nextStarted(Activity_Login.class));
        // There is one tab button for each entry in Config.names, labelled with that name.
        RadioGroup tabs = app.main.findViewById(R.id.radio_group_button);
        assertEquals(Config.names.length, tabs.getChildCount());
        assertEquals(Config.names[1], ((TextView) tabs.getChildAt(1)).getText().toString());
        // The title bar is hidden on the first tab and shown once another tab is chosen.
        assertFalse(AppRunner.visible(app.main.findViewById(R.id.tb_pane)));

        // The tab pages are read once here; the same WebView objects are checked after each
        // switch.
        List<WebView> wvs = app.webViews();
        tabs.getChildAt(1).performClick();
        AppRunner.idle();
        assertTrue(AppRunner.visible(app.main.findViewById(R.id.tb_pane)));
        assertEquals(Config.titles[1], ((TextView) app.main.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(AppRunner.visible(wvs.get(1)));
        assertFalse(AppRunner.visible(wvs.get(0)));
        // Switching shows the chosen tab's WebView, hides the others and calls appShow in the
        // shown page, here with the argument '0'.
        assertEquals("javascript:appShow('0' )", shadowOf(wvs.get(1)).getLastEvaluatedJavascript());

        // The button after the last web tab holds the personal centre, which replaces the WebViews
        // with MyCenterFragment in the placeholder frame.
        tabs.getChildAt(Config.urls.length).performClick();
        AppRunner.idle();
        assertTrue(AppRunner.visible(app.main.findViewById(R.id.fl_placehold)));
        assertFalse(AppRunner.visible(wvs.get(1)));
        assertTrue(app.main.getSupportFragmentManager().findFragmentById(R.id.fl_placehold) instanceof MyCenterFragment);

        // turning the phone keeps the main screen (its onDestroy ends the process)
        RuntimeEnvironment.setQualifiers("+land");
        // assertSame shows the controller keeps the same activity instance across the change
        // instead of recreating it.
        app.controller.configurationChange();
        assertSame(app.main, app.controller.get());
        assertFalse(app.main.isFinishing());
    }

    /** Views in drawing order: a later one lies above an earlier one where they overlap. */
    private static List<View> drawingOrder(View v, List<View> out) {
        // Pre-order walk: a parent is added before its children and children in index order, so a
        // larger index in the list means drawn later.
        out.add(v);
        // The instanceof check in the loop condition makes plain views end the walk at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            drawingOrder(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void offlineErrorShowsReloadAndReloadWithNetworkReloadsEveryTab() throws Exception {
        AppRunner app = started();
        List<WebView> wvs = app.webViews();
        ConnectivityManager cm = (ConnectivityManager) app.main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, an error on the first tab shows the reload image.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(wvs.get(0)).getWebViewClient().onReceivedError(wvs.get(0), -2, "offline", "x");
        assertTrue(AppRunner.visible(app.main.findViewById(R.id.iv_reload)));
        // The reload image and the loading cover must come after every WebView in drawing order,
        // so they lie above the pages.
        List<View> order = drawingOrder(app.main.getWindow().getDecorView(), new ArrayList<View>());
        for (WebView wv : wvs) {
            assertTrue(order.indexOf(app.main.findViewById(R.id.iv_reload)) > order.indexOf(wv));
            assertTrue(order.indexOf(app.main.findViewById(R.id.fl_loading)) > order.indexOf(wv));
        }

        // Offline, a tap only shows the retry-later toast.
        app.main.findViewById(R.id.iv_reload).performClick();
        AppRunner.idle();
        assertEquals("暂无网络，请稍后重试", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The second tab did not fail, so its last loaded URL returning to its split address shows
        // that reload covers every tab.
        wvs.get(1).loadUrl("about:blank");
        app.main.findViewById(R.id.iv_reload).performClick();
        AppRunner.idle();
        assertEquals("重新加载中，请稍等", ShadowToast.getTextOfLatestToast());
        assertEquals(SplitUrlUtil.split(Config.urls[1]), shadowOf(wvs.get(1)).getLastLoadedUrl());
        app.finishAllPages();
        assertFalse(AppRunner.visible(app.main.findViewById(R.id.iv_reload)));
    }

    @Test
    public void linksOtherThanHomeOpenInWebPageScreen() throws Exception {
        AppRunner app = started();
        // Activities started during launch are cleared so the next started activity can only come
        // from the link.
        shadowOf(app.main).clearNextStartedActivities();
        WebView wv = app.webViews().get(0);
        String other = "http://sc.campus-portal.example/leave/static/app/detail.html?id=3";
        // true means the app handles the link: it opens CommonWebViewActivity with the split
        // address instead of loading in the tab.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, other));
        Intent opened = shadowOf(app.main).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(SplitUrlUtil.split(other), opened.getStringExtra("url"));

        // The home address returns false, so the tab's WebView loads it itself and nothing new
        // starts.
        assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, SplitUrlUtil.split(Config.urls[0])));
        assertNull(shadowOf(app.main).getNextStartedActivity());
    }

    @Test
    public void backKeyAsksTwiceOnMainAndIsIgnoredOnSplash() throws Exception {
        AppRunner app = started();
        // The splash consumes back, returning true, so it cannot be left that way.
        assertTrue(app.splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // On the main screen a first back press only warns with a toast and keeps the screen open.
        assertFalse(app.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(app.main.isFinishing());
    }
}
