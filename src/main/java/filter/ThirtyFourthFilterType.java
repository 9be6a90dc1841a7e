/*
 * Hands FilterType a fixed 4x4 matrix: a diagonal plus one non-zero fourth-column entry in the
 * first row.
 */
package filter;

/**
 * Sunset.
 */
public class ThirtyFourthFilterType extends FilterType {

    public ThirtyFourthFilterType() {
        super(new float[]{
                1.2f, 0f, 0f, 0.05f,
                0f, 0.9f, 0f, 0f,
                0f, 0f, 0.7f, 0f,
                0f, 0f, 0f, 1f});
    }
}
