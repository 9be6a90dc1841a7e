/*
 * Hands FilterType a fixed 4x4 matrix, row by row, with no negative entries and a last row of 0,
 * 0, 0, 1.
 */
package filter;

/**
 * Cyanotype.
 */
public class ThirtiethFilterType extends FilterType {

    public ThirtiethFilterType() {
        super(new float[]{
                0.09f, 0.18f, 0.03f, 0f,
                0.18f, 0.35f, 0.07f, 0.05f,
                0.3f, 0.59f, 0.11f, 0.15f,
                0f, 0f, 0f, 1f});
    }
}
