/*
 * Hands FilterType a fixed 4x4 matrix whose first three rows are identical, each ending in the
 * same negative fourth value.
 */
package filter;

/**
 * Black and white, hard.
 */
public class TwentyEighthFilterType extends FilterType {

    public TwentyEighthFilterType() {
        super(new float[]{
                0.45f, 0.88f, 0.17f, -0.25f,
                0.45f, 0.88f, 0.17f, -0.25f,
                0.45f, 0.88f, 0.17f, -0.25f,
                0f, 0f, 0f, 1f});
    }
}
