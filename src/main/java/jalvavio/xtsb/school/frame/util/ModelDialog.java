/*
 * Shows one full-screen, modal PopupWindow held in a static field, built from either a confirm
 * layout with sure and cancel buttons or a plain layout. setTitle and setMessage change text on
 * whichever popup is current and do nothing when none exists. The window is reused by later show
 * calls until dismiss clears the field, so a caller wanting another layout or callback must
 * dismiss first.
 */
package jalvavio.xtsb.school.frame.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import jalvavio.xtsb.school.R;

public class ModelDialog {
    /**
     * Shared by every method here; null means no popup has been built since the last dismiss.
     */
    public static PopupWindow popupWindow;

    public static void setTitle(String title) {
        if (popupWindow != null) {
            ((TextView) popupWindow.getContentView().findViewById(R.id.tv_title)).setText(title);
        }

    }

    public static void setMessage(String messgae) {
        if (popupWindow != null) {
            ((TextView) popupWindow.getContentView().findViewById(R.id.tv_msg)).setText(messgae);
        }
    }

    public interface DialogCallBack {
        void onSure();

        void onCancle();
    }

    public static void showPopupWindow(Context context, View view, DialogCallBack cb) {
        // An existing popup is shown again as it is, so the context, layout choice and cb passed
        // now are ignored.
        if (popupWindow != null) {
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        } else {
            // 一个自定义的布局，作为显示的内容
            View contentview = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.item_model_dialog, null);
            // Focus on both the content view and the window lets the popup take key and touch
            // input while it is shown.
            contentview.setFocusable(true); // 这个很重要
            contentview.setFocusableInTouchMode(true);
            popupWindow = new PopupWindow(contentview, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // 设置弹出窗体可点击
            popupWindow.setFocusable(true);
            // 点击窗体以外其他地方不消失
            popupWindow.setOutsideTouchable(false);
            contentview.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // cb is captured when the popup is first built; the buttons do not dismiss it,
                    // so the callback must call dismiss if it should close.
                    cb.onSure();
                }
            });
            contentview.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cb.onCancle();
                }
            });
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        }

    }

    public static PopupWindow getView() {
        return popupWindow;
    }


    public static void showPureWindow(Context context, View view) {
        if (popupWindow != null) {
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        } else {
            // 一个自定义的布局，作为显示的内容
            View contentview = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.item_model_pure_dialog, null);
            contentview.setFocusable(true); // 这个很重要
            contentview.setFocusableInTouchMode(true);
            popupWindow = new PopupWindow(contentview, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // 设置弹出窗体可点击
            popupWindow.setFocusable(true);
            // 点击窗体以外其他地方不消失
            popupWindow.setOutsideTouchable(false);
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Clearing the field after dismissing makes the next show call inflate a fresh layout.
     */
    public static void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
