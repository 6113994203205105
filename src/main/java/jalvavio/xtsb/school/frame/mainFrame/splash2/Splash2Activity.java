/*
 * Shows a top and a bottom splash image for three seconds, then closes. The two file paths arrive
 * as the "top" and "bottom" extras, and if either is empty or its file is missing the screen
 * closes at once. Every exit goes through finished(), which broadcasts "splash_2_finish" before
 * finishing, so whoever waits on that action resumes either way.
 */
package jalvavio.xtsb.school.frame.mainFrame.splash2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;

import com.bumptech.glide.Glide;

import java.io.File;

import jalvavio.xtsb.school.R;
import jalvavio.xtsb.school.frame.mainFrame.splash.base.LoadingBaseActivity;

/**
 * 二级闪屏界面
 */

public class Splash2Activity extends LoadingBaseActivity {
    private final static String TAG = "[from:Splash2Activity]";

    private AppCompatImageView iv_top;
    private AppCompatImageView iv_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash2);
        iv_top = (AppCompatImageView) findViewById(R.id.iv_top);
        iv_bottom = (AppCompatImageView) findViewById(R.id.iv_bottom);

        String top = getIntent().getStringExtra("top");
        String bottom = getIntent().getStringExtra("bottom");

        if (!TextUtils.isEmpty(top) && !TextUtils.isEmpty(bottom)) {
            loadImg(new File(top), new File(bottom));

        } else {
            finished();
        }

    }

    /**
     * Glide loads asynchronously, so the three-second timer starts right away rather than after
     * the images appear. The finally block schedules it even when a Glide call throws.
     */
    public void loadImg(File top, File buttom) {
        if (top != null && buttom != null && top.exists() && buttom.exists()) {
            try {
                Glide.with(this).load(buttom).into(iv_bottom);
                Glide.with(this).load(top).into(iv_top);
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                finished(3000);
            }
        } else {
            finished();
        }
    }

    /**
     * The Handler is created on the calling thread, which here is the main thread from onCreate,
     * so the delayed finished() runs there.
     */
    private void finished(int milli) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finished();
            }
        }, milli);
    }

    /**
     * The broadcast goes out before finish(), so the listener can continue while this screen fades
     * out.
     */
    private void finished() {
        LocalBroadcastManager.getInstance(Splash2Activity.this).sendBroadcast(new Intent("splash_2_finish"));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}
