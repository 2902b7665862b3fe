/*
 * Brings MainActivity up to visible under Robolectric, using native graphics and a 360 by 640 dp
 * xhdpi screen. It then draws the whole window into a bitmap and saves it as a PNG, so the screen
 * can be looked at after the run.
 */
package com.dalmenex.adtracking_obdavex3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start: launches MainActivity under Robolectric, its host, and writes what it shows
 * to target/start/main.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        // The decor view only has a size once visible() has attached and laid out the window. With
        // a zero width or height, createBitmap would throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start/main.png");
        // mkdirs creates the folder when it is missing. Its result is ignored, so a failure shows
        // up as the FileOutputStream throwing.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Start: MainActivity is up; screenshot written to " + out.getAbsolutePath());
    }
}
