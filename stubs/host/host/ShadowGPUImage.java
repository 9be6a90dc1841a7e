// Stand-in for GPUImage's OpenGL renderer (jp.co.cyberagent.android.gpuimage 2.1.0): Robolectric has
// no OpenGL ES, so this shadow renders a filter.FilterType colour matrix on the CPU instead.
package host;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import filter.FilterType;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Shadow of {@link GPUImage}, switched on for every run in the host by src/test/resources/robolectric.properties.
 * It does what the library's colour-matrix shader does: {@code out = colour * colorMatrix} (the
 * matrix uploaded column-major, so output channel j = sum over i of in_i * m[4j + i], channels
 * r, g, b, a in 0..1), then {@code intensity * out + (1 - intensity) * colour}, clamped to 0..1.
 * A filter that is not a FilterType is drawn as the plain image.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {

    private GPUImageFilter filter;
    private Bitmap image;

    /** The real constructor refuses to run without OpenGL ES 2.0; nothing is needed here. */
    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    @Implementation
    protected void setImage(Bitmap bitmap) {
        this.image = bitmap;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(image);
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return render(bitmap, filter);
    }

    /** Applies the filter's colour matrix to every pixel of a copy of the bitmap. */
    private static Bitmap render(Bitmap bitmap, GPUImageFilter filter) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (filter instanceof FilterType) {
            float[] m = ((FilterType) filter).getColorMatrix();
            float intensity = ((FilterType) filter).getIntensity();
            float[] in = new float[4];
            int[] out = new int[4];
            for (int p = 0; p < pixels.length; p++) {
                int c = pixels[p];
                in[0] = ((c >> 16) & 0xff) / 255f;
                in[1] = ((c >> 8) & 0xff) / 255f;
                in[2] = (c & 0xff) / 255f;
                in[3] = ((c >>> 24) & 0xff) / 255f;
                for (int j = 0; j < 4; j++) {
                    float v = in[0] * m[4 * j] + in[1] * m[4 * j + 1] + in[2] * m[4 * j + 2] + in[3] * m[4 * j + 3];
                    v = intensity * v + (1f - intensity) * in[j];
                    v = Math.max(0f, Math.min(1f, v));
                    out[j] = Math.round(v * 255f);
                }
                pixels[p] = (out[3] << 24) | (out[0] << 16) | (out[1] << 8) | out[2];
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
