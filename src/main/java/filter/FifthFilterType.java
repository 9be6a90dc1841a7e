/*
 * Dims and warms the image: white (1, 1, 1) maps to about (0.946, 0.732, 0.506).
 */
package filter;

/**
 * Vintage.
 */
public class FifthFilterType extends FilterType {

    public FifthFilterType() {
        super(new float[]{
                0.628f, 0.32f, -0.04f, 0.038f,
                0.026f, 0.644f, 0.033f, 0.029f,
                0.047f, -0.085f, 0.524f, 0.02f,
                0f, 0f, 0f, 1f});
    }
}
