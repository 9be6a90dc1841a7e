/*
 * Hands FilterType a fixed 4x4 matrix: the identity plus an equal fourth-column value in each of
 * the first three rows.
 */
package filter;

/**
 * Bright.
 */
public class TwentiethFilterType extends FilterType {

    public TwentiethFilterType() {
        super(new float[]{
                1f, 0f, 0f, 0.15f,
                0f, 1f, 0f, 0.15f,
                0f, 0f, 1f, 0.15f,
                0f, 0f, 0f, 1f});
    }
}
