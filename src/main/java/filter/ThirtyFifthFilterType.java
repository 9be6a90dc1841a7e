/*
 * Hands FilterType a fixed 4x4 matrix, row by row, with no negative entries and a fourth column
 * that grows down the rows.
 */
package filter;

/**
 * Moonlight.
 */
public class ThirtyFifthFilterType extends FilterType {

    public ThirtyFifthFilterType() {
        super(new float[]{
                0.5f, 0.3f, 0.1f, 0f,
                0.25f, 0.55f, 0.1f, 0.02f,
                0.25f, 0.35f, 0.5f, 0.1f,
                0f, 0f, 0f, 1f});
    }
}
