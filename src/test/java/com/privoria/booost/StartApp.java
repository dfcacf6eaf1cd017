/*
 * Starts the app and records what the main screen shows, at a fixed 360 by 640 dp xhdpi size with
 * native drawing. The window's decor view is drawn into a bitmap and saved as a PNG; then every
 * pager page prints its title, each row as a check mark, title and description, and the empty text
 * when that is shown.
 */
package com.privoria.booost;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as a user opening it would: `mvn -q test -Dtest=StartApp`.
 * Prints what the main screen shows and writes it to target/main-screen.png. Not a test (its name
 * does not end in Test), so a plain `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Tasks.start(new Intent()).get();
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so this needs the window to be laid out
        // at the configured size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            System.out.println("== " + pager.getAdapter().getPageTitle(page));
            // Tasks.page counts pages from 1 while the pager counts from 0.
            SwipeViewFragment fragment = Tasks.page(activity, page + 1);
            // A null row ends the page.
            for (int row = 0; Tasks.row(fragment, row) != null; row++) {
                View item = Tasks.row(fragment, row).itemView;
                System.out.println("  [" + (((CheckBox) item.findViewById(R.id.checkbox)).isChecked() ? "x" : " ") + "] "
                        + ((TextView) item.findViewById(R.id.itemtext)).getText() + " - "
                        + ((TextView) item.findViewById(R.id.itemdescription)).getText());
            }
            TextView empty = fragment.getView().findViewById(R.id.emptyRecyclerViewText);
            // The empty-list text is printed only while it is visible.
            if (empty.getVisibility() == View.VISIBLE) {
                System.out.println("  " + empty.getText());
            }
        }
    }
}
