/*
 * Validates the phone and password, then chains two requests that run on the io scheduler and
 * deliver results on the main thread. Login returns a username and token, and status 0 passes them
 * with Config.AID and Config.PID to the location-service registration. If that call also returns
 * status 0, the token and username go to SimpleStore and the view is told to finish. A request
 * error shows a failure toast and hides progress; a non-zero status also hides it. Every
 * subscription goes into one CompositeSubscription so that unsubscribe cancels both calls.
 */
package jalvavio.xtsb.school.custom.customLogin.login;

import android.support.annotation.NonNull;
import android.util.Log;

import jalvavio.xtsb.school.app.MyApplication;
import jalvavio.xtsb.school.custom.config.Config;
import jalvavio.xtsb.school.frame.bean.BDLocationBean;
import jalvavio.xtsb.school.frame.bean.LoginBean;
import jalvavio.xtsb.school.frame.interact.net.NetWork;
import jalvavio.xtsb.school.frame.mainFrame.baseComponents.device.RegistratPush;
import jalvavio.xtsb.school.frame.util.NetUtil;
import jalvavio.xtsb.school.frame.util.SimpleStore;
import jalvavio.xtsb.school.frame.util.UtilMedthod;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class Presenter_Login implements Contract_Login.Presenter {
    private static final String TAG = "LoginPresenter";


    private Contract_Login.View mLoginView;
    @NonNull
    private CompositeSubscription mSubscriptions;

    public Presenter_Login (Contract_Login.View loginView){
        mLoginView = loginView;
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear rather than unsubscribe keeps the composite usable, so later requests can still be
        // added after the screen is reused.
        mSubscriptions.clear();
    }

    /**
     * 校验输入并发起登录请求
     */
    @Override
    public void loginInfo(String phoneMobile, String et_password) {
        // The checks run in order (empty phone, phone format, empty password, length under 6,
        // network), and the first failure shows its message and stops. For example, a valid number
        // with password "abc12" has 5 characters and gets the too-short toast, so no request is
        // sent.
        if ("".equals(phoneMobile)) {
            Log.e("tag", "mobile=" + phoneMobile);
            mLoginView.showToast("手机号码不能为空");
        } else if (!UtilMedthod.isMobileNO(phoneMobile)) {
            mLoginView.showToast("请输入正确的手机号码");
        } else if ("".equals(et_password)) {
            mLoginView.showToast("密码不能为空");
        } else if(et_password.length() < 6){
            mLoginView.showToast("密码过短");
        } else if (NetUtil.getNetworkType(MyApplication.getContext()) == 0) {
            mLoginView.showToast("网络无连接");
        } else {
            // Progress stays visible through the login call and into the registration call. It is
            // hidden by the registration result, by a non-zero login status or by either call's
            // error.
            mLoginView.showProgress(true);
            getLogin(phoneMobile,et_password);
        }
    }

    /**
     * 登录
     */
    private void getLogin(String et_phonenumber, String et_password) {
        // observeOn the main thread is what lets the Observer call view methods directly.
        Observable<LoginBean> observable = NetWork.helloService("http://defensor.vendor.example").getLogin(et_phonenumber, et_password);
        Subscription s = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LoginBean>() {
            @Override
            public void onCompleted() {
                Log.i(TAG, "onCompleted: ");
            }
            @Override
            public void onError(Throwable e) {
                Log.i(TAG, "onError: ");
                mLoginView.showToast("登录失败,请重新登录");
                mLoginView.showProgress(false);
            }
            @Override
            public void onNext(LoginBean loginBean) {
                // Progress is not hidden on status 0 because the registration request continues
                // the same flow.
                if (loginBean.getStatus() == 0){
                    //调用登陆成功一键查岗接入
                    registratBDLocationServices(loginBean.getData().getUsername(),loginBean.getData().getToken());
                    Log.i(TAG, "getVersionInfo: ");
                }else {
                    //不符合要求 -->toast出后台数据返回的提示信息
                    mLoginView.showToast(loginBean.getErrmsg());
                    mLoginView.showProgress(false);
                }
            }
        });
        // Registered so that unsubscribe from onDestroy cancels the call.
        mSubscriptions.add(s);
    }

    /**
     * 登陆一键查岗接入
     */
    private void registratBDLocationServices(final String username, final String token) {
        Observable<BDLocationBean> observable = NetWork.helloService("http://defensor.vendor.example").registratBDLocationServices(username,token, Config.AID, Config.PID);
        Subscription s = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BDLocationBean>() {
            @Override
            public void onCompleted() {
                Log.i(TAG, "registratBardianJPush onCompleted: ");

            }
            @Override
            public void onError(Throwable e) {
                Log.i(TAG, "registratBardianJPush onError: "+e.toString());
                mLoginView.showToast("登录失败,请重新登录");
                mLoginView.showProgress(false);
            }
            @Override
            public void onNext(BDLocationBean returnModel) {
                // This write happens before the status check, so "isUpload" is stored as "true"
                // even when registration returns a non-zero status.
                SimpleStore.putData("isUpload","true");
                if (returnModel.getStatus() == 0) {
                    Log.i(TAG, "registratBardianJPush onNext: "+returnModel.getStatus());
                    SimpleStore.putData("token", token);//SharedPreferences存储token
                    SimpleStore.putData("username", username);//username
                    SimpleStore.putData("isUpload","true");
                    mLoginView.showProgress(false);
                    // A non-zero status hides progress but shows no toast, leaving the user on the
                    // login screen with nothing stored except "isUpload".
                    mLoginView.setActivityFinish();
                } else {
                    mLoginView.showProgress(false);
                }
            }
        });
        mSubscriptions.add(s);
    }
}
