/*
 * Renders a shape description into a new ARGB bitmap sized to the shape's box. The shape becomes a
 * Path, which is drawn with a black stroke of MirrorMaskView.strokeDp width and a white fill. A
 * decoded icon is then scaled to fit, centered, and drawn clipped to that path. Circles take their
 * radius from the width field. Ellipses and polygons take their extent from the point list, and
 * polygons are shifted so their smallest coordinates sit at the stroke inset.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.dorratro.network_module.dtos.PointDTO;
import com.dorratro.network_module.dtos.ShapeDTO;
import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.view.MirrorMaskView;

public class ShapeBitmapFactory {

    public static Bitmap createShapeBitmap(Context context,ShapeDTO shapeDTO) {
        Bitmap initBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_add);
        Path p = new Path();

        // The bounds start at int extremes so the first point replaces them. Ellipses and polygons
        // therefore need at least one point.
        float minX=Integer.MAX_VALUE;
        float minY=Integer.MAX_VALUE;
        float maxX=Integer.MIN_VALUE;
        float maxY=Integer.MIN_VALUE;
        float width;
        float height;

        switch (shapeDTO.getType()) {
            case "circle":
                // A circle's box is a 2r square centered on (r, r). For example, width 50 gives a
                // 100x100 bitmap.
                width = shapeDTO.getWidth() * 2.0F;
                height = shapeDTO.getWidth() * 2.0F;
                // The radius is pulled in by MirrorMaskView.strokeDp so the stroke stays inside the 2r
                // square.
                p.addCircle(shapeDTO.getWidth(), shapeDTO.getWidth(), shapeDTO.getWidth()-MirrorMaskView.strokeDp, Path.Direction.CW);
                break;
            case "ellipse":
                for (PointDTO point : shapeDTO.getPoint_list()) {
                    // The int cast truncates each bound, so a fractional maximum such as 20.7
                    // becomes 20.
                    minX = (int) Math.min(minX, point.getX());
                    minY = (int) Math.min(minY, point.getY());
                    maxX = (int) Math.max(maxX, point.getX());
                    maxY = (int) Math.max(maxY, point.getY());
                }
                width = maxX - minX;
                height = maxY - minY;
                // Inset by MirrorMaskView.strokeDp on each side of the box.
                p.addOval(MirrorMaskView.strokeDp, MirrorMaskView.strokeDp, width-MirrorMaskView.strokeDp,   height-MirrorMaskView.strokeDp, Path.Direction.CW);
                break;
            default:
                for (PointDTO point : shapeDTO.getPoint_list()) {
                    minX = (int) Math.min(minX, point.getX());
                    minY = (int) Math.min(minY, point.getY());
                    maxX = (int) Math.max(maxX, point.getX());
                    maxY = (int) Math.max(maxY, point.getY());
                }
                // Padding of MirrorMaskView.strokeDp on both sides keeps the stroke inside the canvas.
                width = maxX - minX + MirrorMaskView.strokeDp*2;
                height = maxY - minY + MirrorMaskView.strokeDp*2;
                for (int i = 0; i < shapeDTO.getPoint_list().size(); i++) {
                    PointDTO point = shapeDTO.getPoint_list().get(i);
                    if (i == 0) {
                        // Each point is shifted by minX − stroke, so the smallest x (10) lands at
                        // 5.
                        p.moveTo(point.getX()-(minX-MirrorMaskView.strokeDp), point.getY()-(minY-MirrorMaskView.strokeDp));
                    } else{
                        p.lineTo(point.getX()-(minX-MirrorMaskView.strokeDp), point.getY()-(minY-MirrorMaskView.strokeDp));
                    }
                }
                PointDTO point = shapeDTO.getPoint_list().get(0);
                // A line back to the first point closes the outline instead of calling close().
                p.lineTo(point.getX()-(minX-MirrorMaskView.strokeDp), point.getY()-(minY-MirrorMaskView.strokeDp));
                break;
        }
        // The smaller ratio keeps the icon's aspect ratio inside both dimensions. For example, a
        // 50x50 icon on a 110x60 shape gives min(2.2, 1.2) = 1.2, which is 60x60.
        float scale = Math.min(1 * 1.0f * width / initBitmap.getWidth(), 1 * 1.0f * height / initBitmap.getHeight());

        //Canvas大小
        Bitmap shapeBitmap = Bitmap.createBitmap((int) (width), (int) (height), Bitmap.Config.ARGB_8888);
        Canvas shapeCanvas = new Canvas(shapeBitmap);

        Paint strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(MirrorMaskView.strokeDp);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setAntiAlias(true);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        //填充边框和背景
        shapeCanvas.drawPath(p, strokePaint);
        shapeCanvas.drawPath(p, paint);

        Rect src = new Rect(0, 0, initBitmap.getWidth(), initBitmap.getHeight());
        // The icon is centered. In the example above, left = (110 − 60)/2 = 25 and right = (110 +
        // 60)/2 = 85.
        Rect dst = new Rect((int) ((width - (initBitmap.getWidth() * scale)) / 2), (int) ((height - initBitmap.getHeight() * scale) / 2), (int) ((width + initBitmap.getWidth() * scale) / 2), (int) ((height + initBitmap.getHeight() * scale) / 2));
        // The icon is clipped to the shape.
        shapeCanvas.clipPath(p);
        shapeCanvas.drawBitmap(initBitmap, src, dst, null);

        return shapeBitmap;
    }



}
