// Stand-in for the blur image-loader library: blurs a bitmap in plain Java (three box-blur passes
// per direction, close to a Gaussian) and shows it in an ImageView.
package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageLoader {

    private static final int PASSES = 3;

    private Bitmap bitmap;
    private float radius = 1f;
    private boolean blur;

    private ImageLoader() {
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    /**
     * Blur radius in pixels (1..25).
     */
    public ImageLoader radius(float radius) {
        this.radius = radius;
        return this;
    }

    public ImageLoader enableBlur(boolean enable) {
        this.blur = enable;
        return this;
    }

    /**
     * Shows the (blurred) bitmap in the view; the loaded bitmap itself is not changed.
     */
    public void into(ImageView imageView) {
        if (blur) {
            imageView.setImageBitmap(blur(bitmap, Math.max(1, Math.round(radius))));
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, with a sliding window of 2r+1 pixels;
     * edge pixels are repeated outside the image.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int window = 2 * r + 1;
        int half = window / 2;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xFF;
                green += (p >> 8) & 0xFF;
                blue += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (((a + half) / window) << 24) | (((red + half) / window) << 16)
                        | (((green + half) / window) << 8) | ((blue + half) / window);
                int add = in[start + clamp(i + r + 1, length) * step];
                int remove = in[start + clamp(i - r, length) * step];
                a += (add >>> 24) - (remove >>> 24);
                red += ((add >> 16) & 0xFF) - ((remove >> 16) & 0xFF);
                green += ((add >> 8) & 0xFF) - ((remove >> 8) & 0xFF);
                blue += (add & 0xFF) - (remove & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
