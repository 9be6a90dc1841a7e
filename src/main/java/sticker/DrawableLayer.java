/*
 * Draws a Drawable as a sticker. When the Drawable reports no intrinsic size, the width and height
 * fall back to 200, and draw() sets the bounds to that box and maps it through the matrix
 * inherited from StickerItem.
 */
package sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A sticker showing a Drawable at its intrinsic size (200 x 200 when it has none).
 */
public class DrawableLayer extends StickerItem {

    private final Drawable drawable;

    public DrawableLayer(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 200;
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 200;
    }

    @Override
    public void draw(Canvas canvas) {
        // Saving before the concat and restoring afterwards keeps this sticker's matrix from
        // reaching whatever the canvas draws next.
        canvas.save();
        canvas.concat(getMatrix());
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.restore();
    }
}
