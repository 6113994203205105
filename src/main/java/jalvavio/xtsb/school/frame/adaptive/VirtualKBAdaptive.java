/*
 * Shrinks a view to the visible window height while the soft keyboard covers the screen, and
 * restores full height once it closes. A global-layout listener calls resize on every layout pass.
 * The view tree observer holds the only reference to the instance, which keeps it alive.
 */
package jalvavio.xtsb.school.frame.adaptive;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出、收起时，把 view 的高度调整为可见区域
 */
public class VirtualKBAdaptive {
    private final View view;
    /**
     * Starts at 0, so the first layout pass always sets the height.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity, View view) {
        new VirtualKBAdaptive(view);
    }

    private VirtualKBAdaptive(View view) {
        this.view = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        // Only a change triggers a new height; without this check, requestLayout would start
        // another layout pass that resizes again.
        if (usableHeightNow != usableHeightPrevious) {
            int fullHeight = view.getRootView().getHeight();
            // Requires that the view already has layout params when the layout pass runs.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // 可见区域比整屏少四分之一以上，视为键盘弹出
            lp.height = fullHeight - usableHeightNow > fullHeight / 4 ? usableHeightNow : ViewGroup.LayoutParams.MATCH_PARENT;
            view.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
