/*
 * Hands FilterType a fixed 4x4 matrix, row by row: mostly diagonal, with small cross entries of
 * which some are negative.
 */
package filter;

/**
 * Teal and orange.
 */
public class TwentySeventhFilterType extends FilterType {

    public TwentySeventhFilterType() {
        super(new float[]{
                1.2f, 0.05f, -0.1f, 0f,
                0f, 1f, 0.05f, 0f,
                -0.1f, 0.1f, 1.1f, 0f,
                0f, 0f, 0f, 1f});
    }
}
