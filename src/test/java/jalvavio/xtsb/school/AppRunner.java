package jalvavio.xtsb.school;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jalvavio.xtsb.school.frame.home.main.MainActivity2;
import jalvavio.xtsb.school.frame.mainFrame.splash.SplashActivity;

/** Starts the app as the phone does and plays the host's part that Robolectric leaves out. */
public class AppRunner {
    public ActivityController<MainActivity2> controller;
    public MainActivity2 main;
    public Intent splashIntent;
    public SplashActivity splash;

    /** The launcher Intent of the manifest; MainActivity2 asks for the splash screen, shown here. */
    public AppRunner launch() {
        launchMain();
        splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        return this;
    }

    /**
     * The main screen alone: its splash is not shown, so no splash counter thread is left running
     * (one that never reaches 100 % would post into later tests).
     */
    public AppRunner launchMain() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        controller = Robolectric.buildActivity(MainActivity2.class, launcher);
        main = controller.setup().get();
        splashIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        return this;
    }

    /** The tab WebViews, in tab order. */
    public List<WebView> webViews() {
        List<WebView> list = new ArrayList<>();
        ViewGroup pane = main.findViewById(R.id.fl_wvPane);
        for (int i = 0; i < pane.getChildCount(); i++) {
            if (pane.getChildAt(i) instanceof WebView) {
                list.add((WebView) pane.getChildAt(i));
            }
        }
        return list;
    }

    /** The page-finished callback a real WebView would send for the page it last loaded. */
    public static void finishPage(WebView wv) {
        shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
        idle();
    }

    public void finishAllPages() {
        for (WebView wv : webViews()) {
            finishPage(wv);
        }
    }

    /** Lets the splash counter run (real time) until the splash closes, then hands its result back. */
    public AppRunner closeSplash() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!splash.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        shadowOf(main).receiveResult(splashIntent, Activity.RESULT_CANCELED, null);
        idle();
        return this;
    }

    /** The next started activity of that class, passing over others (old tests' receivers start some too). */
    public Intent nextStarted(Class<?> activity) {
        Intent intent;
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(activity.getName())));
        return intent;
    }

    /** The user denies the one missing permission that the app asked for (RxPermissions). */
    public static void denyAsked(Activity a, String permission) {
        a.getFragmentManager().findFragmentByTag("RxPermissionsStandIn").onRequestPermissionsResult(42,
                new String[]{permission}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (real time) until the condition holds, running the main looper meanwhile. */
    public static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static boolean visible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }
}
