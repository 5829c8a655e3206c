/*
 * Wraps one bitmap as a Drawable that draws it at the canvas origin through a single Paint. Alpha
 * and color-filter changes go to that Paint. Intrinsic and minimum sizes both report the bitmap's
 * own dimensions.
 */
package app.editor.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class BitmapHolderDrawable extends Drawable {

    public Bitmap bitmap;
    public Paint paint;

    public BitmapHolderDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint = new Paint();
        // Dithering and bitmap filtering smooth the image when the canvas is scaled or has fewer
        // colors than the bitmap.
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // The bitmap is drawn at 0,0 at its own size, and getBounds() is not used.
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    @Override
    public int getOpacity() {
        // The result is translucent because the bitmap or a set alpha can leave pixels
        // see-through.
        return PixelFormat.TRANSLUCENT;
    }


    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getMinimumWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getMinimumHeight() {
        return bitmap.getHeight();
    }
}
