/*
 * Wraps GPUImage's colour-matrix filter and mirrors each matrix and intensity it is given, so the
 * getters report what was last passed to the shader. Each setter stores the value before handing
 * it to the base class.
 */
package filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/**
 * Base of the 35 effects: a GPUImage colour-matrix filter. The base class keeps its matrix and
 * intensity private, so a copy is kept here for readers that render without OpenGL. The matrix is
 * the 16 floats given to the shader: each group of four (r, g, b, a weights) makes one output
 * channel, in the order red, green, blue, alpha. For opaque pixels the alpha weight of a row acts
 * as an offset added to that channel.
 */
public class FilterType extends GPUImageColorMatrixFilter {

    /**
     * Holds the caller's array itself, not a copy: changing it after construction changes what
     * getColorMatrix returns.
     */
    private float[] colorMatrix;
    private float intensity;

    /**
     * Identity matrix at full intensity: the image is left as it is.
     */
    public FilterType() {
        this(new float[]{
                1f, 0f, 0f, 0f,
                0f, 1f, 0f, 0f,
                0f, 0f, 1f, 0f,
                0f, 0f, 0f, 1f});
    }

    protected FilterType(float[] colorMatrix) {
        // Intensity 1.0 makes the matrix result fully replace the pixel rather than blend with it;
        // the field below is set to match.
        super(1.0f, colorMatrix);
        this.colorMatrix = colorMatrix;
        this.intensity = 1.0f;
    }

    @Override
    public void setColorMatrix(float[] colorMatrix) {
        this.colorMatrix = colorMatrix;
        super.setColorMatrix(colorMatrix);
    }

    @Override
    public void setIntensity(float intensity) {
        this.intensity = intensity;
        super.setIntensity(intensity);
    }

    public float[] getColorMatrix() {
        return colorMatrix;
    }

    public float getIntensity() {
        return intensity;
    }
}
