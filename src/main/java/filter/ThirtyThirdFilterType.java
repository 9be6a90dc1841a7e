/*
 * Hands FilterType a fixed 4x4 matrix with large diagonal values and negative entries elsewhere in
 * the first three rows.
 */
package filter;

/**
 * Lomo.
 */
public class ThirtyThirdFilterType extends FilterType {

    public ThirtyThirdFilterType() {
        super(new float[]{
                1.6f, -0.2f, -0.1f, -0.1f,
                -0.1f, 1.5f, -0.1f, -0.1f,
                -0.1f, -0.2f, 1.6f, -0.1f,
                0f, 0f, 0f, 1f});
    }
}
