/*
 * Hands FilterType a fixed diagonal 4x4 matrix, row by row, in which only the first diagonal value
 * exceeds 1.
 */
package filter;

/**
 * Red boost.
 */
public class ThirteenthFilterType extends FilterType {

    public ThirteenthFilterType() {
        super(new float[]{
                1.3f, 0f, 0f, 0f,
                0f, 0.95f, 0f, 0f,
                0f, 0f, 0.95f, 0f,
                0f, 0f, 0f, 1f});
    }
}
