/*
 * Shows a splash image with a percentage counter that climbs as local broadcasts report loading,
 * then closes itself. The "progress" receiver raises the target in `gross` by one share per
 * configured URL, and the "splash_finish" receiver sets it to 100. A background thread moves
 * `progress` toward that target, posts the text to the UI thread, and finishes the activity once
 * `progress` reaches 100 and at least 3 seconds have passed since `onCreate`. Helpers here also
 * check external-storage permissions and open the home screen. The back key is swallowed.
 */
package jalvavio.xtsb.school.frame.mainFrame.splash;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import jalvavio.xtsb.school.R;
import jalvavio.xtsb.school.custom.config.Config;
import jalvavio.xtsb.school.frame.adaptive.VirtualKBAdaptive;
import jalvavio.xtsb.school.frame.home.main.MainActivity2;
import jalvavio.xtsb.school.frame.mainFrame.splash.base.LoadingBaseActivity;
import jalvavio.xtsb.school.frame.util.ToastUtil;

public class SplashActivity extends LoadingBaseActivity {

    private String TAG = "[from:SplashActivity]";
    private RelativeLayout mProgressRel;
    private TextView progressTv;
    private ImageView iv_splash;


    /**
     * Holds the permissions that `ManifestPermission` finds not granted; `startActiviy` treats an
     * empty list as all granted.
     */
    private List<String> mRequestPermission = new ArrayList<>();
    /**
     * Target percentage raised by broadcasts; progress climbs toward it (at most 100) one point per loop pass.
     */
    private volatile int gross = 0;
    /**
     * Percentage on screen. Only the background loop writes it, the UI thread reads it, and it
     * never passes min(gross, 100).
     */
    private volatile int progress = 0;
    /**
     * Start time of `onCreate` in milliseconds; the loop keeps the splash up until 3000 ms have
     * passed since then.
     */
    private long firstTime;

    public static int PERMISSION_REQ = 0X02;
    private String[] mPermission = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mProgressRel = (RelativeLayout)findViewById(R.id.progress_rel);
        progressTv = (TextView)findViewById(R.id.progress_tv);
        iv_splash = (ImageView)findViewById(R.id.iv_splash);

        //记录第一次开启页面的时候的时间
        firstTime = System.currentTimeMillis();

        // 注册监听==============under==================
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mBRFinished, new IntentFilter("splash_finish"));
        // `onDestroy` unregisters both receivers, so each registration here has a matching
        // removal.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mBRProgress, new IntentFilter("progress"));
        Glide.with(this).load(R.drawable.splash).into(iv_splash);

        //在线程中逐步推进进度，进度到100且页面已显示满3秒后关闭
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // Moves at most one point per pass. With `gross` at 50 and a 10 ms sleep,
                    // going from 0 to 50 takes about half a second. A `gross` above 100 is capped,
                    // so `progress` stops at 100.
                    if (progress<Math.min(gross, 100)) {
                        progress++;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressTv.setText(progress+"%");
                        }
                    });

                    // At 100 the loop exits only after the 3-second minimum; until then it skips
                    // the sleep and repeats the check.
                    if (progress == 100) {
                        if(System.currentTimeMillis() - firstTime >= 3000 ) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("第一闪屏也关闭","关闭啦啦"+(System.currentTimeMillis() - firstTime));
                                    // `finish` is posted to the UI thread, and the following
                                    // `break` ends the loop so this runs only once.
                                    finish();
                                }
                            });
                            break;
                        }
                        continue;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        // 虚拟键盘弹起控制============
        VirtualKBAdaptive.assistActivity(this, findViewById(android.R.id.content));
        // 虚拟键盘弹起控制============
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PERMISSION_REQ &&
                resultCode == RESULT_CANCELED) {
            Log.i(TAG, "onActivityResult: ");
        }
    }

    /**
     * 检测权限，并请求
     */
    private void ManifestPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            for(String one : mPermission)
            {
                // Checks against this app's own process and user ids; each denied permission is
                // queued for a single request with code `PERMISSION_REQ`.
                int checkPermission = checkPermission(one, android.os.Process.myPid(), android.os.Process.myUid());
                if(checkPermission != PackageManager.PERMISSION_GRANTED)
                {
                    mRequestPermission.add(one);
                }
            }
            // `requestPermissions` runs only when at least one permission is missing. Otherwise,
            // and below Android M where permissions are granted at install time, `startActiviy`
            // runs directly.
            if(!mRequestPermission.isEmpty())
                requestPermissions(mRequestPermission.toArray(new String[mRequestPermission.size()]), PERMISSION_REQ);
            else
                startActiviy();
        }
        else {
            startActiviy();
        }

    }

    /**
     * 是否获取权限
     */
    public void startActiviy()
    {
        // An empty list means nothing had to be requested; a non-empty list shows a toast asking
        // the user to enable permissions.
        if (mRequestPermission.isEmpty()) {
            final ProgressDialog mProgressDialog = new ProgressDialog(SplashActivity.this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setTitle("权限管理");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.cancel();
                    Log.i(TAG, "startActivity: ");
                }
            });
        }else{
            ToastUtil.toast("请打开您的权限");
        }
    }

    /**
     * Finishing after starting `MainActivity2` removes the splash from the back stack, and the
     * transition override applies the slide animations to this switch.
     */
    public void goHomeActivity() {
        Intent intent = new Intent(this, MainActivity2.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.anim_slide_in, R.anim.anim_slide_out);
    }

    /**
     * "splash_finish" sets the target straight to 100, so the loop runs on to completion whatever
     * the earlier broadcasts added.
     */
    BroadcastReceiver mBRFinished = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * 结束第一个闪屏页面的标志
             */
            gross = 100;
        }
    };
    BroadcastReceiver mBRProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each "progress" broadcast adds an equal integer share. With four URLs in
            // `Config.urls` it adds 25, so four broadcasts reach 100.
            gross = gross + (100/(Config.urls.length));
        }
    };

    BroadcastReceiver mResourceFinished = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            gross = gross + 40;

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBRFinished);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBRProgress);
    }


    /**
     * 禁用手机的返回键
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the splash cannot be left before the loop
        // finishes it; other keys go to the parent handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 禁用返回键
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }
}
