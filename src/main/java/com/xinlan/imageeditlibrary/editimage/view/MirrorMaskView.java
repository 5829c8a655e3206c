/*
 * Draws a background image over the whole view with a shape-shaped hole cut out of it, outlined in
 * black, and can capture the work space area seen through that hole. Each onDraw runs
 * fitPointsToView, which scales and centres the mirror points in place and records the shape
 * bounds in minX/minY/maxX/maxY, then drawMask, which builds the path from the mirror type.
 * drawAddImageHint and captureMaskedBitmap reuse those bounds and that path. So
 * captureMaskedBitmap needs at least one draw pass first, and a mirror must be set before any
 * draw.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.dorratro.network_module.dtos.PointDTO;
import com.dorratro.network_module.dtos.ShapeDTO;
import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.MirrorEditImageActivity;

import app.common.AppContextHolder;

public class MirrorMaskView extends AppCompatImageView {
    /**
     * Pixel sizes from dpToPx, computed once when the class is initialized.
     */
    public static final int gapDp = AppContextHolder.INSTANCE.dpToPx(5.0F);
    public static final int textSizeDp = AppContextHolder.INSTANCE.dpToPx(16.0F);
    public static final int marginDp = AppContextHolder.INSTANCE.dpToPx(5.0F);
    public static final int strokeDp = AppContextHolder.INSTANCE.dpToPx(2.0F);

    /**
     * Set from the constructor context, so any context that is not a MirrorEditImageActivity
     * throws ClassCastException.
     */
    public MirrorEditImageActivity activity;
    public float centerX;
    public float centerY;
    public ShapeDTO mirror;
    /**
     * Rebuilt on every drawMask call; it stays null until the first draw.
     */
    public Path path;

    /**
     * Draws the work space view into a bitmap clipped to the current path. It then crops that
     * bitmap to the shape bounds, which are in this view's coordinates, so the crop must fit
     * inside the work space size.
     */
    public Bitmap captureMaskedBitmap() {
        View workSpaceView = getRootView().findViewById(R.id.work_space);
        Bitmap maskedBitmap = Bitmap.createBitmap(workSpaceView.getWidth(), workSpaceView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskedBitmap);
        canvas.clipPath(path, Region.Op.INTERSECT); // 只保留路径内的区域
        workSpaceView.draw(canvas);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        // Double the on-screen stroke width, because the clip cuts off the outer half of the
        // stroke.
        paint.setStrokeWidth(strokeDp * 2);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);

        return Bitmap.createBitmap(maskedBitmap, (int) minX, (int) minY, (int) (maxX - minX), (int) (maxY - minY));
    }

    public MirrorMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (MirrorEditImageActivity) context;
    }

    public MirrorMaskView(Context context) {
        super(context);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        activity = (MirrorEditImageActivity) context;
    }

    public MirrorMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (MirrorEditImageActivity) context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch unconsumed, so it goes on to other views.
        return false;
    }

    /**
     * Traces the points in list order and closes the path back to the first point. An empty list
     * throws on get(0).
     */
    public final void addPolygonPath(Path path) {
        for (int i = 0; i < mirror.getPoint_list().size(); i++) {
            PointDTO point = mirror.getPoint_list().get(i);
            if (i == 0) {
                path.moveTo(point.getX(), point.getY());
            } else {
                path.lineTo(point.getX(), point.getY());
            }
        }
        PointDTO point = mirror.getPoint_list().get(0);
        path.lineTo(point.getX(), point.getY());
    }

    public final void addCirclePath(Path path) {
        // The circle is centred on the view rather than on a point, with mirror.getWidth() as
        // radius. This matches the single-point case of fitPointsToView, which centres that point
        // and scales the width with it.
        path.addCircle(getWidth() / 2.0f, getHeight() / 2.0f, mirror.getWidth(), Path.Direction.CW);
    }

    /**
     * Shape bounds in view pixels, written by fitPointsToView and addEllipsePath and read by the
     * hint and the capture.
     */
    public float minX = Float.MAX_VALUE;
    public float minY = Float.MAX_VALUE;
    public float maxX = Float.MIN_VALUE;
    public float maxY = Float.MIN_VALUE;

    /**
     * Recomputes the bounds from the already fitted integer points, so they can differ slightly
     * from the float bounds fitPointsToView left.
     */
    public final void addEllipsePath(Path path) {
        minX = Float.MAX_VALUE;
        minY = Float.MAX_VALUE;
        maxX = Float.MIN_VALUE;
        maxY = Float.MIN_VALUE;

        for (PointDTO point : mirror.getPoint_list()) {
            minX = Math.min(minX, point.getX());
            minY = Math.min(minY, point.getY());
            maxX = Math.max(maxX, point.getX());
            maxY = Math.max(maxY, point.getY());
        }

        path.addOval(minX, minY, maxX, maxY, Path.Direction.CW);
    }

    public final void drawMask(Canvas canvas) {
        // Background layer at view size; its opaque pixels are what remain around the hole.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);// 创建一个Bitmap对象
        Canvas canvas1 = new Canvas(bitmap); // 创建另一个Canvas，用于在Bitmap绘制
        // 将背景图绘制到该Bitmap上
        canvas1.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg), 0, 0, null);

        path = new Path();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2f);

        // An offscreen layer lets the XOR below act only on what this method draws, not on the
        // image view's own content.
        int layerId = canvas.saveLayer(new RectF(0, 0, getWidth(), getHeight()), paint, Canvas.ALL_SAVE_FLAG);
        switch (mirror.getType()) {
            case "circle":
                addCirclePath(path);
                break;
            case "ellipse":
                addEllipsePath(path);
                break;
            default:
                addPolygonPath(path);
                break;
        }

        // XOR over the empty layer keeps the background as drawn. Drawing the filled path over it
        // then clears pixels where both are opaque, which leaves a transparent hole in the shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        canvas.drawBitmap(bitmap, 0, 0, paint); // 绘制遮罩到原始Canvas
        canvas.drawPath(path, paint);

        Paint strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(strokeDp);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The outline goes on after the XOR steps, so the black stroke is not cut away.
        canvas.drawPath(path, strokePaint);

        canvas.restoreToCount(layerId); // 恢复Canvas状态

        // The hint shows only while no image has been chosen.
        if (!activity.getChooseImage()) drawAddImageHint(canvas);
    }

    public final void drawAddImageHint(Canvas canvas) {
        PointF cog = getCenterOfGravityPoint();

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_add);

        float availableContentWidth = (maxX - minX);
        float availableContentHeight = (maxY - minY);

        float widthScale = availableContentWidth / bitmap.getWidth();
        float heightScale = availableContentHeight / bitmap.getHeight();
        // Halved so the icon fills at most half the smaller bounds fraction, and only shrunk,
        // never enlarged. Example: bounds 200x100 with a 100x100 icon give min(2, 1) / 2 = 0.5, so
        // the icon, gap and text are all halved.
        float scale = Math.min(widthScale, heightScale) / 2;

        float gap = gapDp;
        float textSize = textSizeDp;

        if (scale < 1) {
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            gap *= scale;
            textSize *= scale;
        }

        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(textSize);

        String addImageText = getResources().getString(R.string.mirror_add_image);
        // The x offset uses integer length/2 times the text size as a rough half width: 9
        // characters give 4 * textSize. The baseline sits below the centre point and the icon
        // above it.
        canvas.drawText(addImageText, cog.x - (addImageText.length() / 2 * textSize),
                cog.y + (gap + bitmap.getHeight()) / 2.0f, textPaint);

        canvas.drawBitmap(bitmap, cog.x - (bitmap.getWidth() / 2), cog.y - (gap + bitmap.getHeight() + textSize) / 2.0f, null);
    }

    public void setMirror(ShapeDTO mirror) {
        this.mirror = mirror;
        // The redraw runs fitPointsToView and drawMask again with the new shape.
        invalidate();
    }

    public final void fitPointsToView() {
        minX = Float.MAX_VALUE;
        minY = Float.MAX_VALUE;
        maxX = Float.MIN_VALUE;
        maxY = Float.MIN_VALUE;

        // A single point, as the circle type uses, gets a square of half side getWidth() around it
        // instead of a points box.
        if (mirror.getPoint_list().size() == 1) {
            PointDTO pointDTO = mirror.getPoint_list().get(0);
            maxY = pointDTO.getY() + mirror.getWidth();
            minY = pointDTO.getY() - mirror.getWidth();
            maxX = pointDTO.getX() + mirror.getWidth();
            minX = pointDTO.getX() - mirror.getWidth();
        } else {
            for (PointDTO point : mirror.getPoint_list()) {
                minX = Math.min(minX, point.getX());
                minY = Math.min(minY, point.getY());
                maxX = Math.max(maxX, point.getX());
                maxY = Math.max(maxY, point.getY());
            }
        }

        float contentWidth = maxX - minX;
        float contentHeight = maxY - minY;

        centerX = minX + contentWidth / 2;
        centerY = minY + contentHeight / 2;

        // Uniform scale that fits the bounds into the view less a margin on each side. Example:
        // bounds 100x50 in a 210x110 view with a 5 px margin give min(200/100, 100/50) = 2.
        float scaleX = (getWidth() - marginDp * 2) / contentWidth;
        float scaleY = (getHeight() - marginDp * 2) / contentHeight;
        float scale = Math.min(scaleX, scaleY);

        // The width is rescaled in place along with the points, so the circle radius follows the
        // same scale.
        mirror.setWidth(mirror.getWidth() * scale);

        for (PointDTO point : mirror.getPoint_list()) {
            point.setX((int) (centerX + (point.getX() - centerX) * scale));
            point.setY((int) (centerY + (point.getY() - centerY) * scale));
        }

        minX = centerX + (minX - centerX) * scale;
        maxX = centerX + (maxX - centerX) * scale;
        minY = centerY + (minY - centerY) * scale;
        maxY = centerY + (maxY - centerY) * scale;

        // Shifts the scaled bounds to the view centre. Continuing the example, the centre is
        // (50,25), the points (0,0) and (100,50) scale to (-50,-25) and (150,75), and the offset
        // is 10/2 + 50 = 55 by (110-100)/2 + 25 = 30, which gives (5,5) and (205,105).
        int contentOffsetX = ((int) (getWidth() - contentWidth * scale) / 2) - (int) minX;
        int contentOffsetY = ((int) (getHeight() - contentHeight * scale) / 2) - (int) minY;

        for (PointDTO point : mirror.getPoint_list()) {
            point.setX(point.getX() + contentOffsetX);
            point.setY(point.getY() + contentOffsetY);
        }
        // The bounds move with the points, so the capture crops where the shape is drawn.
        minX += contentOffsetX;
        maxX += contentOffsetX;
        minY += contentOffsetY;
        maxY += contentOffsetY;
    }

    public PointF getCenterOfGravityPoint() {
        float cx = 0;
        float cy = 0;
        switch (mirror.getType()) {
            case "ellipse":
                // cx and cy are the midpoints of the points' bounding box.
                int y1 = Integer.MIN_VALUE, x1 = Integer.MIN_VALUE, y2 = Integer.MAX_VALUE, x2= Integer.MAX_VALUE;
                for (PointDTO point : mirror.getPoint_list()) {
                    x2 = Math.min(point.getX(), x2);
                    y2 = Math.min(point.getY(), y2);
                    x1 = Math.max(point.getX(), x1);
                    y1 = Math.max(point.getY(), y1);
                }
                // Arithmetic shift halves the integer sum, rounding toward negative infinity.
                cx = ((x2 + x1) >> 1);
                cy = ((y2 + y1) >> 1);
                break;
            case "circle":
                cx = mirror.getPoint_list().get(0).getX();
                cy = mirror.getPoint_list().get(0).getY();
                break;
            default:
                float area = 0.0f;
                cx = 0.0f;
                cy = 0.0f;
                // Shoelace centroid: each edge from the previous point to point i forms a signed
                // triangle with the origin, and i % size wraps the last edge back to the first
                // point. Example: the square (0,0),(2,0),(2,2),(0,2) sums area -4 and cx, cy -4
                // each, giving (1,1).
                for (int i = 1; i <= mirror.getPoint_list().size(); i++) {
                    float xi = mirror.getPoint_list().get(i % mirror.getPoint_list().size()).getX();
                    float yi = mirror.getPoint_list().get(i % mirror.getPoint_list().size()).getY();
                    float x0 = mirror.getPoint_list().get(i - 1).getX();
                    float y0 = mirror.getPoint_list().get(i - 1).getY();
                    float a = (xi * y0 - yi * x0) / 2;
                    area += a;
                    cx += a * (xi + x0) / 3;
                    cy += a * (yi + y0) / 3;
                }
                // The sign of the area cancels, so either winding gives the same centroid. Points
                // that enclose no area make the float division give NaN or infinity.
                cx /= area;
                cy /= area;
                break;
        }
        return new PointF(cx, cy);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fitting changes the points in place on every draw, and it runs before drawMask because
        // the path is built from the fitted points.
        fitPointsToView();
        drawMask(canvas);
    }
}
