package com.brivania.platform.widget.vcview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Crops a picture (an avatar) to a circle: the largest centred circle, on a transparent square.
 */
public class CirCleRoundBitmap {

    /** The circle, or null when there is no picture to crop. */
    public static Bitmap createCirCleRoundBitmap(Bitmap source) {
        // A zero-size bitmap would make createBitmap throw, so it is treated as no picture.
        if (source == null || source.getWidth() == 0 || source.getHeight() == 0) {
            return null;
        }
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix shift = new Matrix();
        // Centres the crop: a 300×200 source gives size 200 and moves the shader 50 px left.
        shift.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(shift);
        paint.setShader(shader);
        // The radius size/2 touches all four edges, and the corners stay transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return circle;
    }
}
