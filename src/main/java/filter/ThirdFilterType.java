/*
 * Hands FilterType a fixed 4x4 matrix, row by row, whose only non-zero values lie on its diagonal.
 */
package filter;

/**
 * Warm.
 */
public class ThirdFilterType extends FilterType {

    public ThirdFilterType() {
        super(new float[]{
                1.1f, 0f, 0f, 0f,
                0f, 1f, 0f, 0f,
                0f, 0f, 0.85f, 0f,
                0f, 0f, 0f, 1f});
    }
}
