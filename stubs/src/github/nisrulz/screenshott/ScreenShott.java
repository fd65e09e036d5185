/*
 * Stand-in for the ScreenShott library, which no registry reached here serves: only the members
 * WisdomActivity calls, written for this project.
 */
package github.nisrulz.screenshott;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenShott {
    private static final ScreenShott INSTANCE = new ScreenShott();

    public static ScreenShott getInstance() {
        return INSTANCE;
    }

    /**
     * Draws the view, as it is laid out now, into a new bitmap of its size.
     */
    public Bitmap takeScreenShotOfRootView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
