/*
 * A translucent activity that lets the user take a photo or pick one from the gallery, optionally
 * crops it square to 200x200, and returns the resulting file path to its caller as the string
 * extra "capture". The crop flag comes from the launching intent and defaults to true. Paths under
 * /sdcard/Image/ are fixed in registEvent before any button is pressed; onActivityResult then
 * routes by request code, from capture or pick to crop when enabled, and from crop to finished,
 * which swaps in the cropped path and sets RESULT_OK. Cancel closes with no result.
 */
package jalvavio.xtsb.school.frame.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jalvavio.xtsb.school.R;
import jalvavio.xtsb.school.app.MyApplication;

/**
 * 拍照 OR 相册
 */

public class PickPhotoWindow extends Activity {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they must
     * stay distinct.
     */
    private final int PHOTOS = 0x1;//相册得到图片
    private final int CAPTURE = 0x2; // 返回得到图片
    private final int CROP = 0x3;//剪裁后得到的图片
    /**
     * Set in registEvent; finished returns whatever it holds at that moment.
     */
    private String tmpPath;//文件路径或文件名称
    /**
     * Only set when isCrop is true; crop and MIUICropPhoto read it to build the output Uri.
     */
    private String tmpCropPath;//剪裁文件路径或文件名称
    private Uri tmpUri = null;
    private TextView tv_camera, tv_pp, tv_cancel;
    private boolean isCrop = true;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_alert_dialog);
        this.setTheme(R.style.Translucent);
        isCrop = getIntent().getBooleanExtra("crop", true);
        init();
    }

    public void init() {
        tv_camera = (TextView) findViewById(R.id.tv_camera);
        tv_pp = (TextView) findViewById(R.id.tv_pp);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        registEvent();
    }

    private void registEvent() {
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("取消", "取消");
                finish();
            }
        });
        // 裁剪图片 需要裁剪的都要这段代码
        if (isCrop) {
            // The names differ by suffix, tmp.png for the crop and img.png for the photo, so the
            // two files never collide even within the same second.
            String picture_name = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + "tmp.png";
            File file = new File("/sdcard/Image/");
            file.mkdirs();// 创建文件夹
            tmpCropPath = "/sdcard/Image/" + picture_name;
        }
        String picture_name = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + "img.png";
        File file = new File("/sdcard/Image/");
        file.mkdirs();// 创建文件夹
        tmpPath = "/sdcard/Image/" + picture_name;
        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("图片拍照路径：", tmpPath);
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image to tmpPath through this Uri instead of
                // returning a thumbnail, which is why CAPTURE reads back from tmpPath.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, AndroidVersionUri.getUri(MyApplication.getContext(), tmpPath));
                // The grant flags let the camera app write through a FileProvider content Uri on
                // API 24 and up.
                cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(cameraIntent, CAPTURE);
            }
        });
        tv_pp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery result carries the chosen image's Uri in data.getData(), read under
                // PHOTOS.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PHOTOS);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onactivity:0", "isCrop:" + isCrop + "   resultCode：" + resultCode + "   code：" + requestCode);
        // Cancelled results do nothing, and this activity stays open with no result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTOS:
                    // With crop, the cropper writes tmpCropPath. Without crop, the bitmap is
                    // decoded and saved to tmpPath. If decoding or saving throws, no result is sent.
                    tmpUri = data.getData();
                    if (isCrop) crop(tmpUri);
                    else {
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), tmpUri);
                            saveMyBitmap(bitmap, tmpPath);
                            finished();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                // The photo is already in tmpPath, so without crop it is returned as it is; with
                // crop, a Uri for tmpPath is handed to the cropper.
                case CAPTURE:
                    if (isCrop) {
                        // The MIUI branch uses a crop intent that asks for PNG output and omits
                        // scale and noFaceDetection.
                        if (OSHelper.isMIUI()) {
                            Log.e("米ui", "小米裁剪");
                            MIUICropPhoto(AndroidVersionUri.getUri(this, tmpPath));
                        } else {
                            Log.e("其他手机", "其他手机");
                            crop(AndroidVersionUri.getUri(this, tmpPath));
                        }
                    } else finished();
                    break;
                case CROP:
                    Log.e("onactivity:1", "裁剪結束");
                    if (isCrop) {
                        // The cropped file replaces the original path in the result; with crop
                        // off, tmpPath is left unchanged.
                        tmpPath = tmpCropPath;
                    }
                    finished();
                    break;
            }
        }
    }

    /**
     * Calls super.finish right after setResult so the caller receives the path with RESULT_OK.
     */
    public void finished() {
        Log.e("onactivity:1", "裁剪結束:" + tmpPath);
        Intent intent = new Intent();
        intent.putExtra("capture", tmpPath);
        setResult(RESULT_OK, intent);
        super.finish();
    }


    /**
     * 保存方法
     */
    public void saveMyBitmap(Bitmap mBitmap, String filePath) throws FileNotFoundException {

        // A FileNotFoundException from opening the file is rethrown to the caller, but flush and
        // close failures are only printed.
        File f = new File(filePath);
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Differs from crop in its extras: it sends the target under the plain "output" key, asks for
     * PNG, and starts without checking for a null uri.
     */
    public void MIUICropPhoto(Uri uri) {
        // 调用系统中自带的图片剪裁
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        File mHeadCacheFile = new File(tmpCropPath);
        // The crop target is a file Uri built from tmpCropPath, not a FileProvider Uri.
        Uri uriPath = Uri.parse("file://" + mHeadCacheFile.getAbsolutePath());
        Log.e("uriPath", uriPath.getPath());
        intent.putExtra("output", uriPath);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());// 返回格式
        intent.putExtra("return-data", false);
        startActivityForResult(intent, CROP);
    }

    /**
     * 剪裁图片
     */
    private void crop(Uri uri) {
        Log.e("onactivity:1", "拆件！！！！！！！！！！！" + uri);
        // A null Uri starts no crop, leaving the activity open with no result.
        if (uri != null) {
            // 裁剪图片意图
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // 裁剪框的比例，1：1
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // 裁剪后输出图片的尺寸大小
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);

            intent.putExtra("scale", true);// 去黑边
            intent.putExtra("return-data", false);// 不返回数据

            File mHeadCacheFile = new File(tmpCropPath);
            Uri uriPath = Uri.parse("file://" + mHeadCacheFile.getAbsolutePath());


            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriPath); // 也可以将uri指向本地文件系统
            Log.e("裁剪输出图片路径", uriPath.getPath());
            intent.putExtra("noFaceDetection", true); // no face detection
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 返回格式
            // The cropper's RESULT_OK comes back under CROP; the image itself is read from
            // tmpCropPath, since return-data is false.
            startActivityForResult(intent, CROP);
        }
    }

    /**
     * Builds a timestamped path under /sdcard/Image/ with mobile appended, or shows a toast and
     * returns null when storage is not mounted.
     */
    private String getTempPath(String mobile) {
        String tmpPath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File("/sdcard/Image/", "IMG_" + new SimpleDateFormat("yyyyMMdd_hhmmss").format(new Date()) + mobile + ".jpg");
            if (!file.exists()) {
                file.mkdirs();
            }
            tmpPath = file.getAbsolutePath();
        } else {
            ToastUtil.toast("未发现SD卡！");
            tmpPath = null;
        }
        return tmpPath;
    }


}
