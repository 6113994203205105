/*
 * Robolectric tests of the splash screen. Launching through AppRunner loads one WebView per
 * Config.urls entry, and each finished page raises the percentage in progress_tv. The splash
 * closes only at 100% and after at least three seconds, leaving radio button 0 checked and only
 * the first WebView visible. A second test sends the local broadcasts "splash_finish" and then
 * "progress" straight to a SplashActivity, and polls until it finishes at 100%.
 */
package jalvavio.xtsb.school.frame.mainFrame.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jalvavio.xtsb.school.AppRunner;
import jalvavio.xtsb.school.R;
import jalvavio.xtsb.school.custom.config.Config;
import jalvavio.xtsb.school.frame.util.SplitUrlUtil;

/** App start and first splash. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashCountsPagesAndClosesAtHundredAfterThreeSeconds() throws Exception {
        long start = System.currentTimeMillis();
        AppRunner app = new AppRunner().launch();
        List<WebView> wvs = app.webViews();
        assertEquals(Config.urls.length, wvs.size());
        for (int i = 0; i < wvs.size(); i++) {
            // Each WebView must have loaded its Config URL, as passed through SplitUrlUtil.split,
            // in the same order as Config.urls.
            assertEquals(SplitUrlUtil.split(Config.urls[i]), org.robolectric.Shadows.shadowOf(wvs.get(i)).getLastLoadedUrl());
        }
        final TextView counter = app.splash.findViewById(R.id.progress_tv);

        AppRunner.finishPage(wvs.get(0));
        // One finished page out of N shows 100 / N with integer division: two URLs give "50%",
        // three would give "33%".
        assertTrue(AppRunner.await(() -> counter.getText().toString().equals(100 / Config.urls.length + "%")));
        assertFalse(app.splash.isFinishing());

        AppRunner.finishPage(wvs.get(1));
        app.closeSplash();
        assertTrue(app.splash.isFinishing());
        assertEquals("100%", counter.getText().toString());
        // Measured from before launch, so the splash must stay open at least three seconds even
        // when every page finishes sooner.
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertEquals(0, ((RadioGroup) app.main.findViewById(R.id.radio_group_button)).getCheckedRadioButtonId());
        assertTrue(AppRunner.visible(wvs.get(0)));
        assertFalse(AppRunner.visible(wvs.get(1)));
    }

    @Test
    public void finishSignalBeforeALateProgressStillClosesAtHundred() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The finish signal arrives before any progress, and the late "progress" broadcast must
        // still not keep the splash from closing at 100%.
        LocalBroadcastManager.getInstance(splash).sendBroadcast(new Intent("splash_finish"));
        LocalBroadcastManager.getInstance(splash).sendBroadcast(new Intent("progress"));
        // Polls for up to six seconds, sleeping 50 ms and calling AppRunner.idle() each round, so
        // the broadcasts' effects can run before isFinishing is read.
        long end = System.currentTimeMillis() + 6000;
        while (!splash.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            AppRunner.idle();
        }
        assertTrue(splash.isFinishing());
        assertEquals("100%", ((TextView) splash.findViewById(R.id.progress_tv)).getText().toString());
    }
}
