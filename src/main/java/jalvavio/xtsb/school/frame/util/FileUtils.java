/*
 * Static file helpers: checking that external storage is mounted, testing for files by name,
 * copying an input stream to a file, and saving, locating and deleting one JPEG at
 * /sdcard/Image/mFaceInfo.jpg. saveFaceImg, getFaceImg and deleteImg share only that fixed path,
 * and getFaceImg returns a File for it whether or not it exists. Failures are caught and printed,
 * not thrown.
 */
package jalvavio.xtsb.school.frame.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件帮助类
 */

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * True only when the state equals MEDIA_MOUNTED; a read-only mount counts as not mounted.
     */
    public static boolean isExistSDCard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

    /**
     * Joins name, type and ".jpg" with no separator, so createFile("/sdcard/a", "_1") gives
     * /sdcard/a_1.jpg; only the File object is built, nothing is created on disk.
     */
    public static File createFile(String img_name, String img_type) {
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(img_name + img_type + ".jpg");
        } else {
            file = new File(img_name + img_type + ".jpg");
        }
        Log.d(TAG, "file " + file.getAbsolutePath());
        return file;
    }

    /**
     * Reports whether the SmartCampus folder exists at the root of external storage; any exception
     * while resolving it is treated as absent.
     */
    public static boolean isFileExists() {
        try {
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SmartCampus");
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {

            return false;
        }

        return true;
    }

    /**
     * path must end with a separator because it is joined directly: isExist("/sdcard/Image/", "x")
     * checks /sdcard/Image/x.jpg.
     */
    public static boolean isExist(String path, String img_name) {
        try {
            File f = new File(path + img_name + ".jpg");
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {

            return false;
        }

        return true;
    }

    /**
     * 把输入流里面的数据写到本地
     *
     * @param is   输入流
     * @param file 本地文件
     */
    public static void writeFile2Disk(InputStream is, File file) {
        long currentLength = 0;
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // Copies in 1 KB chunks until read returns -1; the last chunk can be shorter than the
            // buffer, hence write(buff, 0, len).
            byte[] buff = new byte[1024];
            int len;
            while ((len = is.read(buff)) != -1) {
                os.write(buff, 0, len);
                currentLength += len;
                Log.d(TAG, "当前进度:" + currentLength);
            }
        } catch (FileNotFoundException e) {
            Log.i(TAG, "writeFile2Disk: "+e.toString());
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here whether the copy succeeded or failed, so the caller's
            // InputStream is consumed and closed by this method.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public static void deleteImg(){
        File avaterFile;
        String fileName = "/sdcard/Image/mFaceInfo.jpg";
        avaterFile = new File(fileName);
        avaterFile.delete();
    }
    public static void saveFaceImg(Bitmap bitmap) {

        // mkdirs runs before the storage check and its result is ignored; it simply returns false
        // when the folder already exists.
        File file = new File("/sdcard/Image/");
        file.mkdirs();// 创建文件夹
        String fileName = "/sdcard/Image/mFaceInfo.jpg";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(fileName);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    public static File getFaceImg() {
        File avaterFile;
        String fileName = "/sdcard/Image/mFaceInfo.jpg";
        avaterFile = new File(fileName);
        return avaterFile;
    }
}
