/*
 * Decides whether the second splash is shown. When a matching local entry exists, Splash2Activity
 * is started with that entry's two image paths. Otherwise "splash_2_finish" is broadcast directly,
 * the same signal the activity sends when it closes, so the caller sees one ending either way.
 */
package jalvavio.xtsb.school.frame.mainFrame.splash2;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Map;

import jalvavio.xtsb.school.frame.bean.FestivalLocalBean;
import jalvavio.xtsb.school.frame.util.TimeUtils;

public class Splash2Logic {
    public static void logic(Context context){

            Log.e("Splash2Logic","判断是否进入第二闪屏页");
        /**
         * 检测是否有今天的节日资源（没有则取"0"目录的资源），有则启动Splash2Activity，没则发送splash_2_finish广播
         */
        Map<String, FestivalLocalBean> map = Splash2FileSystem.getLocalResource();
        // This matches only when getNowTime returns text equal to a date folder's name.
        FestivalLocalBean data = map.get(TimeUtils.getNowTime());

        if (data == null) {
            data = map.get("0");
        }

        if(data!=null){
            Log.e("闪屏页：","进入第二闪屏页");
            Intent intent = new Intent(context,Splash2Activity.class);
            intent.putExtra("top",data.getTopFilePath());
            intent.putExtra("bottom",data.getBottomFilePath());
            context.startActivity(intent);
        }else {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("splash_2_finish"));
        }
    }
}
