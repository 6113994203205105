/*
 * Video view whose measured size is simply the space its parent allows, so the background video
 * fills the layout instead of keeping its own aspect ratio.
 */
package jalvavio.xtsb.school.custom.customLogin.login;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 铺满父布局的 VideoView（登录背景视频）
 */
public class SystemVideoView extends VideoView {

    public SystemVideoView(Context context) {
        super(context);
    }

    public SystemVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SystemVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 returns the spec's size for EXACTLY and AT_MOST and 0 for
        // UNSPECIFIED; for example, AT_MOST 1080 gives 1080 whatever the video's own size.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
