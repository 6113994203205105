/*
 * Launches the app through AppRunner, steps through its start-up pages and splash, and prints the
 * main screen's tabs, title and visible page. It then renders the whole window into a 480x800 PNG
 * under target.
 */
package jalvavio.xtsb.school;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): launches the app from its launcher, plays the WebView host's part, lets the
 * splash time pass, prints the main screen and saves target/main-screen.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRunner app = new AppRunner().launch();
        app.finishAllPages();
        app.closeSplash();
        app.finishAllPages(); // pages reloaded after the second splash

        RadioGroup tabs = app.main.findViewById(R.id.radio_group_button);
        StringBuilder labels = new StringBuilder();
        // Each tab prints its text, with the checked tab in brackets. For example, tabs A and B
        // with B checked print as "A [B]" after the trim on the output line.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            RadioButton rb = (RadioButton) tabs.getChildAt(i);
            labels.append(rb.isChecked() ? "[" + rb.getText() + "] " : rb.getText() + " ");
        }
        View titleBar = app.main.findViewById(R.id.tb_pane);
        // The title text is read only while the title bar is visible; otherwise a placeholder is
        // printed.
        String title = titleBar.getVisibility() == View.VISIBLE
                ? ((TextView) app.main.findViewById(R.id.tv_title)).getText().toString() : "(no title bar)";
        String shown = "";
        // If more than one WebView is visible, the last one in the list wins. If none is visible,
        // the page line stays empty.
        for (WebView wv : app.webViews()) {
            if (wv.getVisibility() == View.VISIBLE) {
                shown = shadowOf(wv).getLastLoadedUrl();
            }
        }
        System.out.println("Main screen: " + app.main.getClass().getSimpleName());
        System.out.println("  tabs:  " + labels.toString().trim());
        System.out.println("  title: " + title);
        System.out.println("  page:  " + shown);

        View decor = app.main.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 480x800 before drawing; without that
        // it may have no size and draw nothing. NATIVE graphics mode makes the draw produce real
        // pixels.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // PNG is lossless, so the quality argument of 100 has no effect. The path is relative to
        // the working directory.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: target/main-screen.png");
    }
}
