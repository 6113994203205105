/*
 * Abstract Baidu location listener whose subclasses LocationManager collects and calls for each
 * fix.
 */
package jalvavio.xtsb.school.frame.util.location.inteface;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

public abstract class MyLocationListener extends BDAbstractLocationListener {
    @Override
    public abstract void onReceiveLocation(BDLocation location);
}
