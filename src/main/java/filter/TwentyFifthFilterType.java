/*
 * Hands FilterType a fixed 4x4 permutation matrix whose first three rows are the identity's,
 * shifted cyclically by one.
 */
package filter;

/**
 * Channel rotate.
 */
public class TwentyFifthFilterType extends FilterType {

    public TwentyFifthFilterType() {
        super(new float[]{
                0f, 1f, 0f, 0f,
                0f, 0f, 1f, 0f,
                1f, 0f, 0f, 0f,
                0f, 0f, 0f, 1f});
    }
}
