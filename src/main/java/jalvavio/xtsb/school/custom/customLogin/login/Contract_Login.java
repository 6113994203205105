/*
 * Pairs the login screen's callbacks with a presenter that validates input and logs in.
 * Activity_Login2 implements View and Presenter_Login implements Presenter, and each holds a
 * reference to the other.
 */
package jalvavio.xtsb.school.custom.customLogin.login;

import jalvavio.xtsb.school.frame.function.positionReport.base.BasePresenter;

public interface Contract_Login {

    interface View {

        /**
         * 结束页面
         */
        void setActivityFinish();

        /**
         * 弹出消息
         */
        void showToast(String msg);

        /**
         * 进度条
         */
        void showProgress(boolean show);
    }

    interface Presenter extends BasePresenter {
        /**
         * 校验输入并发起登录请求
         */
        void loginInfo(String phoneMobile, String et_password);
    }
}
