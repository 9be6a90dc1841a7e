/*
 * Hands FilterType a fixed 4x4 matrix, row by row, with no negative entries and a last row of 0,
 * 0, 0, 1.
 */
package filter;

/**
 * Emerald.
 */
public class ThirtyFirstFilterType extends FilterType {

    public ThirtyFirstFilterType() {
        super(new float[]{
                0.15f, 0.29f, 0.06f, 0f,
                0.3f, 0.59f, 0.11f, 0.08f,
                0.2f, 0.39f, 0.08f, 0.02f,
                0f, 0f, 0f, 1f});
    }
}
