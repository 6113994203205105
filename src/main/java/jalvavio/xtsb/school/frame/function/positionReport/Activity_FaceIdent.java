/*
 * Takes a face photo with the system camera, gets one location fix and uploads both to FACE_URL.
 * onCreate launches the camera. onActivityResult saves the returned bitmap through FileUtils and
 * only then starts location, so the file exists before upload reads it. The first fix builds the
 * multipart form and hands it to NetWork.uploadForm, which closes the screen when the server
 * reports status 0. The listener stays registered until onDestroy.
 */
package jalvavio.xtsb.school.frame.function.positionReport;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.baidu.location.BDLocation;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import jalvavio.xtsb.school.custom.config.Config;
import jalvavio.xtsb.school.frame.home.main.base.BaseActivity;
import jalvavio.xtsb.school.frame.interact.net.NetWork;
import jalvavio.xtsb.school.frame.util.FileUtils;
import jalvavio.xtsb.school.frame.util.SimpleStore;
import jalvavio.xtsb.school.frame.util.location.LocationManager;
import jalvavio.xtsb.school.frame.util.location.inteface.MyLocationListener;

/**
 * 人脸签到：系统相机拍照，定位一次，照片与位置一起上传
 */
public class Activity_FaceIdent extends BaseActivity {
    private static final int CAMERA_CODE = 1;

    /**
     * Set on the first fix so that later location callbacks do not upload again.
     */
    private boolean located = false;

    // 只用第一次定位；停止定位留给 onDestroy（回调中移除监听会打断 LocationManager 的遍历）
    private MyLocationListener listener = new MyLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (!located) {
                located = true;
                upload(location);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 1 前置摄像头
        intent.putExtra("android.intent.extras.CAMERA_FACING", getIntent().getIntExtra("Camera", 0));
        startActivityForResult(intent, CAMERA_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored.
        if (requestCode != CAMERA_CODE) {
            return;
        }
        // A cancelled capture or an empty result closes the screen before location is ever
        // started.
        if (resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            finish();
            return;
        }
        // Without an output URI, the camera returns only a small bitmap under the "data" extra,
        // which is what gets saved.
        FileUtils.saveFaceImg((Bitmap) data.getExtras().get("data"));
        LocationManager.startLocation(LocationManager.getOption2(), listener);
    }

    private void upload(BDLocation location) {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("imgFile", "mFaceInfo.jpg", RequestBody.create(MediaType.parse("image/jpeg"), FileUtils.getFaceImg()))
                .addFormDataPart("latitude", "" + location.getLatitude())
                .addFormDataPart("longitude", "" + location.getLongitude())
                .addFormDataPart("token", SimpleStore.getData("token"))
                .build();
        NetWork.uploadForm(this, Config.FACE_URL, body, "签到失败");
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener even when no fix arrived or the capture was cancelled.
        LocationManager.stopLocation(listener);
        super.onDestroy();
    }
}
