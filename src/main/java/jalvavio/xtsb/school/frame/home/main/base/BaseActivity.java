/*
 * Makes the back key a two-press exit: the first press shows a hint and stores its time, and a
 * second press within two seconds ends the app through ActivityManager.exit.
 */
package jalvavio.xtsb.school.frame.home.main.base;

import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import jalvavio.xtsb.school.frame.home.main.manager.ActivityManager;

public class BaseActivity extends AppCompatActivity {
    private long firstTime = 0;// 记录点击返回键的时间

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            // With firstTime at 0 the first press always shows the hint; presses at 10000 and
            // 11500 ms differ by 1500, so the second one exits.
            if (secondTime - firstTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT)
                        .show();

                firstTime = secondTime;
                return false;
            } else {
                ActivityManager.exit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
