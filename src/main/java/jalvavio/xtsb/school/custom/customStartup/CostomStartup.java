/*
 * Startup hook that takes the application context; its body is empty, so calls do nothing.
 */
package jalvavio.xtsb.school.custom.customStartup;

import android.content.Context;

public class CostomStartup {

    public static void startup(Context applicationContxt){

    }

}
