/*
 * Tests for CommonWebViewActivity, the screen that shows one web page, run under Robolectric. Each
 * test builds the activity through open(), with or without a "url" extra, then drives its WebView
 * by calling the shadow's WebViewClient and WebChromeClient callbacks directly, as page loads
 * would. It then checks views, started intents and SimpleStore values. grant() runs before every
 * test so camera, storage and location checks pass; the file chooser test later denies camera
 * itself. The tests cover the loaded address, the "android" bridge, title and buttons, geolocation
 * by origin, link routing, the no-data retry and photo picking for a form.
 */
package jalvavio.xtsb.school.frame.home.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jalvavio.xtsb.school.AppRunner;
import jalvavio.xtsb.school.R;
import jalvavio.xtsb.school.custom.config.Config;
import jalvavio.xtsb.school.frame.util.PickPhotoWindow;
import jalvavio.xtsb.school.frame.util.SimpleStore;
import jalvavio.xtsb.school.frame.util.SplitUrlUtil;

/** The web page screen, a photo for a web form, the paid answer on resume. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest {

    @Before
    public void grant() {
        // Permissions are granted on the application shadow, so every activity built afterwards in
        // the same test sees them; a test that needs a refusal revokes one later, as the file
        // chooser test does with CAMERA.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * A null url leaves the extra out, so the activity falls back to its default page, which the
     * tests expect to be the message.html address; setup() runs create, start and resume so the
     * WebView exists before any callback is driven.
     */
    private CommonWebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class);
        if (url != null) {
            intent.putExtra("url", url);
        }
        return Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void trackPageLoadsWithBridgeTitleButtonsAndAddPage() {
        // The address is already split before it is passed, so matching it against the last loaded
        // URL shows the activity loads the extra unchanged.
        String url = SplitUrlUtil.split(Config.GUIJI);
        CommonWebViewActivity a = open(url);
        WebView wv = a.findViewById(R.id.wv);
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
        // The bridge is present for this school page and absent for the foreign host in the next
        // test, so its registration depends on the page's address.
        assertNotNull(shadowOf(wv).getJavascriptInterface("android"));
        assertTrue(AppRunner.visible(a.findViewById(R.id.lin_back)));
        assertTrue(AppRunner.visible(a.findViewById(R.id.tv_add)));
        assertFalse(AppRunner.visible(a.findViewById(R.id.iv_add)));

        // The page title from the chrome client becomes the header text.
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "我的轨迹");
        assertEquals("我的轨迹", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());

        // The add action opens a new page whose url extra is the first add-page address after
        // split adds the app, version and token parameters.
        a.findViewById(R.id.lin_add).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(SplitUrlUtil.split(Config.PAGE_ADDURL[0]), add.getStringExtra("url"));

        // Back finishes the activity rather than stepping back inside the WebView.
        a.findViewById(R.id.lin_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void onlySchoolPagesGetTheBridgeAndLocation() {
        WebView wv = open("http://elsewhere.example/a.html").findViewById(R.id.wv);
        assertNull(shadowOf(wv).getJavascriptInterface("android"));
        // A two-slot array lets the lambda record both the allow and the retain flags it was
        // given.
        final Object[] answer = new Object[2];
        GeolocationPermissions.Callback cb = (origin, allow, retain) -> {
            answer[0] = allow;
            answer[1] = retain;
        };
        // A foreign origin is refused; only the allow flag is checked for it.
        shadowOf(wv).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://elsewhere.example/", cb);
        assertEquals(false, answer[0]);
        // The school origin is allowed but not retained, so the same page is asked again on a
        // later prompt.
        shadowOf(wv).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://sc.campus-portal.example/", cb);
        assertArrayEquals(new Object[]{true, false}, answer);
    }

    @Test
    public void defaultPageHasNoAddButtonAndLinksOpenNewPagesOrCloseHome() {
        CommonWebViewActivity a = open(null);
        WebView wv = a.findViewById(R.id.wv);
        assertEquals("http://webapp.example/leave/static/app/message.html", shadowOf(wv).getLastLoadedUrl());
        assertFalse(AppRunner.visible(a.findViewById(R.id.lin_add)));

        // A school link that is not the home address opens a new screen with the split address and
        // leaves this one running.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://sc.campus-portal.example/leave/a.html");
        assertEquals(SplitUrlUtil.split("http://sc.campus-portal.example/leave/a.html"),
                shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        assertFalse(a.isFinishing());
        // The first tab's address counts as home: the screen closes and "0" is stored under
        // currentIndex.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, SplitUrlUtil.split(Config.urls[0]));
        assertTrue(a.isFinishing());
        assertEquals("0", SimpleStore.getData("currentIndex"));
    }

    @Test
    public void errorShowsNoDataImageAndTapRetriesOnlyWithNetwork() {
        CommonWebViewActivity a = open(null);
        WebView wv = a.findViewById(R.id.wv);
        // Any load error shows the no-data image over the page.
        shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "offline", "x");
        assertTrue(AppRunner.visible(a.findViewById(R.id.img_nodata)));

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the test can go offline and then restore it.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network means offline: the tap only shows the no-network toast and the
        // image stays.
        shadowOf(cm).setActiveNetworkInfo(null);
        a.findViewById(R.id.img_nodata).performClick();
        // The toast is posted to the main looper, so it must be idled before being read.
        AppRunner.idle();
        assertEquals("暂无网络", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRunner.visible(a.findViewById(R.id.img_nodata)));

        shadowOf(cm).setActiveNetworkInfo(online);
        // Loading about:blank first means the default address can only reappear as the last loaded
        // URL if the retry really reloads.
        wv.loadUrl("about:blank");
        a.findViewById(R.id.img_nodata).performClick();
        assertFalse(AppRunner.visible(a.findViewById(R.id.img_nodata)));
        assertEquals("http://webapp.example/leave/static/app/message.html", shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fileInputOpensPickerAndReturnsPhotoOrNull() {
        CommonWebViewActivity a = open(null);
        WebView wv = a.findViewById(R.id.wv);
        // Each chooser call has its own slot, and calls counts answers, so a missing or doubled
        // answer to the page shows up in the counts.
        final Uri[][] got = new Uri[3][];
        final int[] calls = {0};
        ValueCallback<Uri[]> cb = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                got[calls[0]++] = value;
            }
        };
        // The chooser opens PickPhotoWindow for a result with crop turned off.
        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, cb, null);
        AppRunner.idle();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PickPhotoWindow.class.getName(), pick.getComponent().getClassName());
        assertFalse(pick.getBooleanExtra("crop", true));

        // A successful result's "capture" path comes back to the page as a single file Uri.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("capture", "/sdcard/Image/x.png"));
        assertArrayEquals(new Uri[]{Uri.fromFile(new File("/sdcard/Image/x.png"))}, got[0]);

        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, cb, null);
        AppRunner.idle();
        // A cancelled pick still answers the callback, with null, so the page is never left
        // without a reply.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, calls[0]);
        assertNull(got[1]);

        // With camera denied, the runtime request is refused through denyAsked and the page still
        // gets its third answer.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, cb, null);
        AppRunner.denyAsked(a, Manifest.permission.CAMERA);
        assertEquals(3, calls[0]);
    }
}
