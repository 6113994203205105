/*
 * Shows a looping background video from a raw resource, with a frame of it preloaded into an
 * ImageView, and offers three ways in: the IWXAPI SendAuth login, a phone login page and a
 * register page. The phone login and register pages both open in CommonWebViewActivity. Each
 * button first asks NetUtil for the network type, and 0 means no connection, so a toast is shown
 * instead. The activity registers itself with MyApplication, with ActivityManager and in the
 * static activity_login field. Playback is set up again in onRestart and onResume because onStop
 * stops it.
 */
package jalvavio.xtsb.school.custom.customLogin.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import jalvavio.xtsb.school.R;
import jalvavio.xtsb.school.app.MyApplication;
import jalvavio.xtsb.school.frame.home.main.CommonWebViewActivity;
import jalvavio.xtsb.school.frame.home.main.base.BaseActivity;
import jalvavio.xtsb.school.frame.home.main.manager.ActivityManager;
import jalvavio.xtsb.school.frame.util.NetUtil;
import jalvavio.xtsb.school.frame.util.SplitUrlUtil;
import jalvavio.xtsb.school.frame.util.ToastUtil;

public class Activity_Login extends BaseActivity implements View.OnClickListener{
    private String mPlayerPath;
    private SystemVideoView mVideoView;
    private ImageView img_WX,img_phone;
    public IWXAPI api ;
    private ImageView tv_register;
    /**
     * Set to the instance being created in onCreate, so it always points at the most recently
     * created login screen.
     */
    public static Activity_Login activity_login = null;

    private ImageView firstImmg;
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        MyApplication.getInstance().addActivity(this);
        activity_login = this;
        mVideoView = (SystemVideoView) findViewById(R.id.videoView);
        // The android.resource URI of the raw video is shared by initImg and playVideoView, so it
        // must be built before either runs.
        mPlayerPath= "android.resource://"+getPackageName()+"/"+R.raw.meinv2;
        //查找控件
        img_WX = (ImageView) findViewById(R.id.img_WX);
        img_phone = (ImageView) findViewById(R.id.img_phone);
        tv_register = (ImageView) findViewById(R.id.tv_register);

        //注册事件
        img_WX.setOnClickListener(this);
        img_phone.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        // firstImmg must be found before initImg runs, and initImg runs before playVideoView so
        // the still image is in place while the video starts.
        firstImmg = (ImageView) findViewById(R.id.first_immg);
        //图片第一帧
        initImg();
        playVideoView();
        ActivityManager.addLoginActivity(this);
    }

    /**
     * MediaMetadataRetriever loads the same URI as the video, and getFrameAtTime with no argument
     * picks a representative frame rather than an exact time. Any Throwable, checked or not, is
     * rethrown unchanged through sneakyThrow, so a failure here ends onCreate; release is skipped
     * on that path.
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD_MR1)
    private void initImg() {
        try {
            firstImmg.setVisibility(View.VISIBLE);

            //设置一个需要的素材
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(this, Uri.parse(mPlayerPath));
            //获取默认的提供素材关键帧对象的图片
            Bitmap bitmap = mmr.getFrameAtTime();
            //将视频第一帧的图像加载到imageView中
            firstImmg.setImageBitmap(bitmap);
            mmr.release();

        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * 开启视频播放
     */
    private void playVideoView() {
        // Setting the URI on every call is required because stopPlayback in onStop releases the
        // player, and a later start needs a new source.
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.setVideoURI(Uri.parse(mPlayerPath));
        //开启播放
        mVideoView.start();

        //设置循环播放
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Starting again on completion replays from the beginning, which is what makes the
                // video loop.
                mVideoView.start();

            }
        });

    }

    @Override
    protected void onRestart() {
        //重新播放
        playVideoView();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // After a stop, onRestart and then onResume both run, so playVideoView is called twice on
        // that path; on first launch it runs from onCreate and again here.
        playVideoView();
        super.onResume();
    }

    @Override
    protected void onStop() {
        //停止播放
        mVideoView.stopPlayback();
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // All three branches run the same NetUtil check, so no page opens and no SDK request is
        // sent while the network type is 0.
        switch (view.getId()){
            case R.id.img_WX:
                	//微信登录接入
                if (NetUtil.getNetworkType(this) == 0) {
                    ToastUtil.toast("网络无连接");
                } else {
                    loginWX();
                }
                break;
            case R.id.img_phone:
                //手机登陆接入
                if (NetUtil.getNetworkType(this) == 0) {
                    ToastUtil.toast("网络无连接");
                }else {
                    Intent intent = new Intent(Activity_Login.this, CommonWebViewActivity.class);
                    intent.putExtra("url", SplitUrlUtil.split("http://sc.vendor.example/leave/static/app/login.html"));
                    startActivity(intent);
                }
                break;
            case R.id.tv_register:
                //注册页面
                if (NetUtil.getNetworkType(this) == 0) {
                    ToastUtil.toast("网络无连接");
                }else {
                    Intent i = new Intent(Activity_Login.this, CommonWebViewActivity.class);
                    i.putExtra("url", SplitUrlUtil.split("http://sc.vendor.example/leave/static/app/register.html"));
                    startActivity(i);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 登陆微信
     */
    private void loginWX() {
        // The client comes from the shared MyApplication.api at click time rather than being
        // created here, and it is stored in the public api field.
        api = MyApplication.api;
        if(!api.isWXAppInstalled()) {
            Toast.makeText(this,"您未安装微信客户端",Toast.LENGTH_SHORT).show();
        } else {
            Log.e("拉起微信登录","拉起微信登录");
            SendAuth.Req req = new SendAuth.Req();
            // The snsapi_userinfo scope asks for user-info authorization. The fixed state string
            // is carried with the request, and the result arrives asynchronously rather than as a
            // return value of sendReq.
            req.scope = "snsapi_userinfo";
            req.state = "jingmao_wx_login";
            api.sendReq(req);
        }
    }

    /**
     * 不经包装地重新抛出任意异常（包括受检异常）
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is unchecked and erased, so the original throwable itself is thrown
        // without wrapping. Because T can be inferred as RuntimeException, callers need no throws
        // clause; the method never returns.
        throw (T) throwable;
    }

}
