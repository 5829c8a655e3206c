/*
 * Provides helpers that change Android rects and points in place. They grow a rect to make room
 * for another below it, rotate a point or a rect's center about a pivot, and scale a rect about
 * its center. Null arguments are checked only by expandRect.
 */
package app.media;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class GeometryUtils {

	public static void expandRect(Rect originRect, Rect rectToExpand,int maxHeight,int padding) {
		if(originRect==null||rectToExpand==null) {
			return;
		}
		int left = originRect.left;
		int top = originRect.top;
		int right = originRect.right;
		int bottom = originRect.bottom;
		// The width is widened to rectToExpand's width only when that rect is at least as wide.
		// Otherwise the right edge stays.
		int newRight = (originRect.width()<=rectToExpand.width()) ? (left+rectToExpand.width()) : (right);
		// Example: bottom 100, maxHeight 10, rectToExpand height 30 and padding 40 give a new
		// bottom of 100+10+40 = 150.
		int newBottom = bottom + (maxHeight + Math.max(rectToExpand.height(), padding));
		originRect.set(left, top, newRight, newBottom);
	}

	public static void rotatePoint(PointF pointF, float centerX, float centerY, float degree) {
		float sinRadius = (float) Math.sin(Math.toRadians(degree));
		float cosRadius = (float) Math.cos(Math.toRadians(degree));
		// This is the standard 2D rotation about the pivot. For example, (1,0) about (0,0) by 90
		// becomes (0,1), which appears clockwise on a y-down screen.
		float tmpX = (pointF.x - centerX) * cosRadius + centerX - (pointF.y - centerY) * sinRadius;
		float tmpY = (pointF.y - centerY) * cosRadius + centerY + (pointF.x - centerX) * sinRadius;
		pointF.set(tmpX, tmpY);
	}

	public static void rotateRect(RectF rect, float centerX, float centerY, float degree) {
		float rectCenterX = rect.centerX();
		float rectCenterY = rect.centerY();
		float sinRadius = (float) Math.sin(Math.toRadians(degree));
		float cosRadius = (float) Math.cos(Math.toRadians(degree));
		float tmpX = (rectCenterX - centerX) * cosRadius + centerX - (rectCenterY - centerY) * sinRadius;
		float tmpY = (rectCenterY - centerY) * cosRadius + centerY + (rectCenterX - centerX) * sinRadius;
		// Only the center moves, so the size and axis alignment of the rect stay the same.
		rect.offset(tmpX - rectCenterX, tmpY - rectCenterY);
	}

	public static void scaleRect(RectF rect, float scale) {
		float origWidth = rect.width();
		float origHeight = rect.height();
		// Each side grows by half the change. For example, width 100 at scale 1.5 moves each edge
		// out 25, giving 150. A scale below 1 shrinks the rect.
		float scaleWidth = (origWidth * scale - origWidth) / 2;
		float scaleHeight = (origHeight * scale - origHeight) / 2;
		rect.left -= scaleWidth;
		rect.top -= scaleHeight;
		rect.right += scaleWidth;
		rect.bottom += scaleHeight;
	}

}
