/*
 * Phone-and-password login screen that acts as the View half of Contract_Login. The presenter is
 * created in the constructor with this activity, and subscribe is called once the views are found.
 * On a login click the trimmed inputs go to loginInfo, and the presenter reports back through
 * showToast, showProgress and setActivityFinish. unsubscribe in onDestroy cancels any request
 * still running. The register link opens the register page in CommonWebViewActivity, and on API
 * 21+ the layout draws under a transparent status bar.
 */
package jalvavio.xtsb.school.custom.customLogin.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import jalvavio.xtsb.school.R;
import jalvavio.xtsb.school.frame.home.main.CommonWebViewActivity;
import jalvavio.xtsb.school.frame.util.SplitUrlUtil;

public class Activity_Login2 extends AppCompatActivity implements View.OnClickListener ,Contract_Login.View{
    EditText login_et_phonenumber;
    EditText login_et_password;
    Button login_button;
    TextView login_register;
    TextView toolBarTitle;
    ProgressBar progressBar;
    private Contract_Login.Presenter mLoginPresenter;

    /**
     * Creating the presenter before onCreate works because its constructor only stores this view
     * and makes an empty subscription set; it touches no widgets.
     */
    public Activity_Login2() {
        mLoginPresenter = new Presenter_Login(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        initview();
        mLoginPresenter.subscribe();
        initData();
    }

    private void initview() {
        login_et_phonenumber = (EditText) findViewById(R.id.login_et_phonenumber);//账号输入框
        login_et_password = (EditText) findViewById(R.id.login_et_password);//密码输入框
        login_button = (Button) findViewById(R.id.login_button);//登陆
        login_register = (TextView) findViewById(R.id.login_register);//注册按钮
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * 初始化方法
     */
    public void initData() {
        login_button.setOnClickListener(this);
        login_register.setOnClickListener(this);
        // 沉浸式状态栏
        setTransparent();
    }

    /**
     * 沉浸式状态栏
     */
    private void setTransparent() {
        // Below API 21 nothing changes and the default status bar stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //设置透明状态栏,这样才能让 ContentView 向上
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //需要设置这个才能设置状态栏颜色
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set. The
            // transparent colour plus the layout flags lets content show through under the bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    //监听器,处理响应事件start
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_button://登陆按钮
                // Trimming turns a field of only spaces into "", which the presenter's empty check
                // then rejects.
                String et_phonenumber = login_et_phonenumber.getText().toString().trim();
                String et_password = login_et_password.getText().toString().trim();
                mLoginPresenter.loginInfo(et_phonenumber,et_password);
                break;
            case R.id.login_register://注册按钮,跳转到注册页面
                Intent intent = new Intent(Activity_Login2.this, CommonWebViewActivity.class);
                intent.putExtra("url", SplitUrlUtil.split("http://sc.vendor.example/leave/static/app/register.html"));
                startActivity(intent);
                break;
        }
    }

    /**
     * 页面finish
     */
    @Override
    public void setActivityFinish() {
        // The presenter calls this only after the second request, the location registration,
        // returns status 0.
        finish();
    }

    /**
     * 提示
     */
    @Override
    public void showToast(String judgeType) {
        Toast.makeText(this, judgeType, Toast.LENGTH_SHORT).show();
    }

    /**
     * 进度条
     */
    @Override
    public void showProgress(boolean isShow) {
        // GONE rather than INVISIBLE, so the bar takes no layout space while hidden.
        progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the presenter's subscriptions stops pending callbacks from calling showToast or
        // finish on a destroyed activity.
        mLoginPresenter.unsubscribe();
    }
}
