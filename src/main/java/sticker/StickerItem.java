/*
 * Keeps one mutable Matrix per sticker, which callers change in place through getMatrix(). The
 * corner and centre helpers map points of the local box through this matrix, and contains() maps a
 * view point back through its inverse. Subclasses must apply the same matrix when they draw, or
 * hits and corners will disagree with what is drawn.
 */
package sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * One sticker on a StickerView: its content is drawn in its own 0..width x 0..height box, and the
 * matrix places that box (move, scale, rotate, flip) on the view.
 */
public abstract class StickerItem {

    private final Matrix matrix = new Matrix();

    public Matrix getMatrix() {
        return matrix;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the sticker through its matrix. */
    public abstract void draw(Canvas canvas);

    /** Corners on the view, as x, y pairs: left-top, right-top, left-bottom, right-bottom. */
    public float[] getMappedBoundPoints() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        // mapPoints overwrites the array in place, so the returned values are already view
        // coordinates and no copy is made.
        matrix.mapPoints(points);
        return points;
    }

    public PointF getMappedCenter() {
        float[] center = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(center);
        return new PointF(center[0], center[1]);
    }

    /** Whether a point of the view lies on the sticker. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix with a zero scale has no inverse, and a sticker like that can never be hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        // The bounds test includes the edges, so a point mapping exactly to (width, height) still
        // counts as inside.
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
