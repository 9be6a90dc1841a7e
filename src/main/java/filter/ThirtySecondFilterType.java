/*
 * Hands FilterType a fixed 4x4 matrix whose first three rows share a 0.85 diagonal, 0.05 off it,
 * and a small fourth value.
 */
package filter;

/**
 * Matte.
 */
public class ThirtySecondFilterType extends FilterType {

    public ThirtySecondFilterType() {
        super(new float[]{
                0.85f, 0.05f, 0.05f, 0.08f,
                0.05f, 0.85f, 0.05f, 0.08f,
                0.05f, 0.05f, 0.85f, 0.1f,
                0f, 0f, 0f, 1f});
    }
}
