/*
 * Hands FilterType a fixed 4x4 matrix, row by row, with every entry of its first three rows set.
 */
package filter;

/**
 * Brownie.
 */
public class TenthFilterType extends FilterType {

    public TenthFilterType() {
        super(new float[]{
                0.6f, 0.346f, -0.271f, 0.186f,
                -0.038f, 0.861f, 0.151f, -0.145f,
                0.241f, -0.074f, 0.45f, -0.03f,
                0f, 0f, 0f, 1f});
    }
}
