/*
 * Checks the CAMERA permission for an activity and, if it is missing, asks for camera plus
 * external storage read and write in one request.
 */
package jalvavio.xtsb.school.frame.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class GetPermission {
    public final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    public boolean checkPermission(Activity mContext) {
        // Only CAMERA is checked; false means a request was started and the answer arrives in the
        // activity's onRequestPermissionsResult with code 123.
        boolean lacksCamera = (mContext.getPackageManager().checkPermission(Manifest.permission.CAMERA, mContext.getPackageName()) != PackageManager.PERMISSION_GRANTED);
        if (lacksCamera) {
            ActivityCompat.requestPermissions(mContext,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
            return false;
        } else {
            return true;
        }
    }
}
