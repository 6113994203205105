/*
 * Covers location delivery, the location service, face sign-in and the signature pad. Before each
 * test, the location permissions are granted and one GPS location at 30.5, 114.3 is simulated.
 * Tests count the locations each listener receives, start the service or the activities, and check
 * the requests a SchoolServer records. Sleeps of 300 ms give server threads time to record any
 * request that should not happen.
 */
package jalvavio.xtsb.school.frame.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

import jalvavio.xtsb.school.AppRunner;
import jalvavio.xtsb.school.R;
import jalvavio.xtsb.school.SchoolServer;
import jalvavio.xtsb.school.custom.config.Config;
import jalvavio.xtsb.school.custom.customLogin.login.Activity_Login2;
import jalvavio.xtsb.school.frame.function.positionReport.Activity_FaceIdent;
import jalvavio.xtsb.school.frame.function.signature.Activity_Sign;
import jalvavio.xtsb.school.frame.systemService.loaction.service.LocationService;
import jalvavio.xtsb.school.frame.util.SimpleStore;
import jalvavio.xtsb.school.frame.util.location.LocationManager;
import jalvavio.xtsb.school.frame.util.location.inteface.MyLocationListener;

/** Location, face sign-in, signature. */
@RunWith(RobolectricTestRunner.class)
public class LocationFaceSignTest {
    /**
     * The platform LocationManager, whose shadow simulates the location and switches the GPS
     * provider.
     */
    private android.location.LocationManager system;

    @Before
    public void fix() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        system = (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location loc = new Location(android.location.LocationManager.GPS_PROVIDER);
        loc.setLatitude(30.5);
        loc.setLongitude(114.3);
        // Both the wall-clock time and the elapsed-realtime stamp are set from the current clocks,
        // so the simulated location carries current timestamps.
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(system).simulateLocation(loc);
    }

    /**
     * Stores every BDLocation delivered to it, in order, so a test can count deliveries.
     */
    private static class Recorder extends MyLocationListener {
        final List<BDLocation> fixes = new ArrayList<>();

        @Override
        public void onReceiveLocation(BDLocation location) {
            fixes.add(location);
        }
    }

    @Test
    public void fixesReachEveryListenerUntilTheLastStops() {
        Recorder a = new Recorder();
        Recorder b = new Recorder();
        LocationManager.startLocation(LocationManager.getOption2(), a);
        LocationManager.startLocation(null, b);
        // Each startLocation delivers one location to every listener registered at that moment. a
        // gets one at its own start and one at b's start (2); b gets only one (1).
        assertEquals(2, a.fixes.size());
        assertEquals(1, b.fixes.size());
        assertEquals(30.5, b.fixes.get(0).getLatitude(), 1e-9);
        LocationManager.stopLocation(a);
        LocationManager.startLocation(null, b);
        // After a is stopped, b's second start reaches only b: a stays at 2 and b rises to 2.
        assertEquals(2, a.fixes.size());
        assertEquals(2, b.fixes.size());
        LocationManager.stopLocation(b);
        LocationManager.startLocation(null, a); // started again after all stopped
        // Once both are stopped, starting a again delivers to it: its count goes from 2 to 3.
        assertEquals(3, a.fixes.size());
        LocationManager.stopLocation(a);

        // each stops the other inside its callback
        final MyLocationListener[] pair = new MyLocationListener[2];
        for (int i = 0; i < 2; i++) {
            final int other = 1 - i;
            pair[i] = new MyLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    LocationManager.stopLocation(pair[other]);
                }
            };
        }
        // No assertion follows: the test fails only if the listener set changing during delivery
        // throws.
        LocationManager.startLocation(null, pair[0]);
        LocationManager.startLocation(null, pair[1]);
    }

    @Test
    public void serviceStartsWithPermissionsAndGpsAndReportsEachFix() throws Exception {
        Activity host = Robolectric.buildActivity(Activity_Login2.class).setup().get();
        // With GPS off, the service start only shows a toast; switching GPS on lets the same call
        // show another toast and start LocationService.
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        LocationManager.startLocationService(host);
        AppRunner.idle();
        assertEquals("需要开启GPS开关哦", ShadowToast.getTextOfLatestToast());
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        LocationManager.startLocationService(host);
        AppRunner.idle();
        assertEquals("开启定位", ShadowToast.getTextOfLatestToast());
        assertEquals(LocationService.class.getName(), shadowOf(host).getNextStartedService().getComponent().getClassName());
        // The null check shows the service was started exactly once.
        assertNull(shadowOf(host).getNextStartedService());    // once, for the location permission

        SimpleStore.putData("username", "u1");
        SimpleStore.putData("token", "t1");
        try (SchoolServer server = new SchoolServer()) {
            // Creating the service sends one track upload in a JSON body with the stored username
            // and token and the simulated latitude. No answer is registered, so the server replies
            // 404.
            ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
            String body = server.request("/Trajectory/addTrackApi").getBody().readUtf8();
            assertTrue(body.contains("\"username\":\"u1\"") && body.contains("\"token\":\"t1\"") && body.contains("30.5"));
            server.requests.clear();
            service.destroy();
            Recorder r = new Recorder();
            // After destroy, a new location must produce no upload, which proves the service's
            // listener was removed.
            LocationManager.startLocation(null, r); // the service's listener is gone
            LocationManager.stopLocation(r);
            Thread.sleep(300);
            assertTrue(server.requests.isEmpty());
        }
    }

    @Test
    public void faceSignInSendsPhotoAndPositionAndClosesOnStatusZero() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SimpleStore.putData("token", "t1");
        // The Camera extra of 1 becomes the CAMERA_FACING extra on the capture intent checked
        // below.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), Activity_FaceIdent.class).putExtra("Camera", 1);
        Activity_FaceIdent face = Robolectric.buildActivity(Activity_FaceIdent.class, start).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(face).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.intent.getIntExtra("android.intent.extras.CAMERA_FACING", 0));
        try (SchoolServer server = new SchoolServer()) {
            server.answer("faceSignAjax", "{\"status\":0,\"errmsg\":\"签到成功\"}");
            // tracking runs meanwhile: its listener shares the location callbacks
            ServiceController<LocationService> tracking = Robolectric.buildService(LocationService.class).create();
            // The 8x8 bitmap under "data" is the photo. The upload is multipart, with the image
            // field, both coordinates and the token.
            shadowOf(face).receiveResult(camera.intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
            String body = server.request("faceSignAjax").getBody().readUtf8();
            assertTrue(body.contains("name=\"imgFile\"") && body.contains("30.5") && body.contains("114.3") && body.contains("t1"));
            // Status 0 finishes the activity and shows the server's errmsg as the toast.
            assertTrue(AppRunner.await(face::isFinishing));
            assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
            // A later location must not start a second upload; the loop counts the matching
            // requests and expects exactly 1.
            LocationManager.startLocation(null, null); // a later fix is not sent again
            Thread.sleep(300);
            int uploads = 0;
            for (RecordedRequest r : server.requests) {
                uploads += r.getPath().contains("faceSignAjax") ? 1 : 0;
            }
            assertEquals(1, uploads);
            tracking.destroy();
        }
        Activity_FaceIdent cancelled = Robolectric.buildActivity(Activity_FaceIdent.class, start).setup().get();
        // A cancelled capture finishes the activity without any server.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
    }

    /**
     * One stroke: a down at (10,10), a move to (60,40) and an up at (60,40), 10 ms apart, sent
     * straight to the pad view.
     */
    private static void stroke(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
    }

    @Test
    public void signatureIsDrawnClearedAndSentWithProcessIdAndToken() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), Activity_Sign.class)
                .putExtra("processid", "p7").putExtra("token", "t7");
        Activity_Sign sign = Robolectric.buildActivity(Activity_Sign.class, start).setup().get();
        View pad = ((FrameLayout) sign.findViewById(R.id.fl_pad)).getChildAt(0);
        stroke(pad);
        sign.findViewById(R.id.btn_clear).performClick();
        // Clearing after the stroke leaves the pad empty, so confirm only shows the empty-pad
        // toast.
        sign.findViewById(R.id.btn_confirm).performClick();
        AppRunner.idle();
        assertEquals("请先签名", ShadowToast.getTextOfLatestToast());

        try (SchoolServer server = new SchoolServer()) {
            server.answer("signAjax", "{\"status\":1,\"errmsg\":\"流程已结束\"}");
            stroke(pad);
            sign.findViewById(R.id.btn_confirm).performClick();
            // The match is the part of SIGN_URL from "/leave" onward, so it follows whatever path
            // the config holds. The body is a PNG image with the processid and token taken from
            // the intent.
            String body = server.request(Config.SIGN_URL.substring(Config.SIGN_URL.indexOf("/leave"))).getBody().readUtf8();
            assertTrue(body.contains("image/png") && body.contains("p7") && body.contains("t7"));
            assertTrue(AppRunner.await(() -> "流程已结束".equals(ShadowToast.getTextOfLatestToast())));
            // Status 1 shows errmsg but keeps the screen open. The next confirm resends the same
            // stroke, since nothing cleared the pad.
            assertFalse(sign.isFinishing());
            server.answer("signAjax", "{\"status\":0,\"errmsg\":\"签署成功\"}");
            sign.findViewById(R.id.btn_confirm).performClick();
            assertTrue(AppRunner.await(sign::isFinishing));
        }
    }
}
