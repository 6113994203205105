/*
 * Base for loading screens: swallows the back key by returning true, and passes every other key to
 * `BaseActivity`.
 */
package jalvavio.xtsb.school.frame.mainFrame.splash.base;

import android.view.KeyEvent;

import jalvavio.xtsb.school.frame.home.main.base.BaseActivity;

public class LoadingBaseActivity extends BaseActivity {


    String TAG = "LoadingBaseActivity";

    /**
     * 禁用手机的返回键
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 禁用返回键
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }
}
