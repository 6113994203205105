/*
 * Collects a handwritten signature and uploads it as a PNG together with the processid and token
 * received by this screen. SignPad records touch strokes into one Path. Clear resets that path,
 * and confirm first rejects an empty path, then renders it onto a white bitmap in the cache
 * directory and posts it to SIGN_URL. NetWork.uploadForm shows the server's message and closes the
 * screen when the server returns status 0.
 */
package jalvavio.xtsb.school.frame.function.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import jalvavio.xtsb.school.R;
import jalvavio.xtsb.school.custom.config.Config;
import jalvavio.xtsb.school.frame.home.main.base.BaseActivity;
import jalvavio.xtsb.school.frame.interact.net.NetWork;
import jalvavio.xtsb.school.frame.util.ToastUtil;

/**
 * 手写签名：在画板上签名，确认后把签名图片与 processid、token 一起上传
 */
public class Activity_Sign extends BaseActivity implements View.OnClickListener {
    private SignPad pad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        pad = new SignPad(this);
        ((FrameLayout) findViewById(R.id.fl_pad)).addView(pad);
        findViewById(R.id.btn_clear).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the clear and confirm buttons get this listener, so every other click is the
        // confirm button.
        if (v.getId() == R.id.btn_clear) {
            pad.clear();
        } else if (pad.isEmpty()) {
            ToastUtil.toast("请先签名");
        } else {
            upload();
        }
    }

    private void upload() {
        // Every confirm reuses the same cache file and overwrites the previous signature.
        File file = new File(getCacheDir(), "sign.png");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 makes no difference for PNG, which is lossless.
            pad.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            ToastUtil.toast("签名保存失败");
            return;
        }
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("imgFile", file.getName(), RequestBody.create(MediaType.parse("image/png"), file))
                .addFormDataPart("processid", "" + getIntent().getStringExtra("processid"))
                .addFormDataPart("token", "" + getIntent().getStringExtra("token"))
                .build();
        NetWork.uploadForm(this, Config.SIGN_URL, body, "签名上传失败");
    }

    /**
     * 签名画板：手指划过的轨迹
     */
    static class SignPad extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignPad(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // ACTION_DOWN starts a new stroke at the touch point, and ACTION_MOVE extends it, so
            // separate strokes never join.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Consuming the event is required; without it, the view receives no ACTION_MOVE after
            // ACTION_DOWN and nothing would be drawn.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        void clear() {
            path.reset();
            invalidate();
        }

        boolean isEmpty() {
            // Path.isEmpty counts only lines and curves, so a tap without movement still counts as
            // empty.
            return path.isEmpty();
        }

        Bitmap toBitmap() {
            // createBitmap rejects a width or height of 0, so a pad that has not been laid out yet
            // gets 1 by 1 instead.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bitmap starts transparent; filling it white gives the uploaded PNG a solid
            // background behind the black stroke.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
