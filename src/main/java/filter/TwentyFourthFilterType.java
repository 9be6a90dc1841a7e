/*
 * Hands FilterType a fixed 4x4 permutation matrix: the identity with its first and third rows
 * swapped.
 */
package filter;

/**
 * Channel swap red/blue.
 */
public class TwentyFourthFilterType extends FilterType {

    public TwentyFourthFilterType() {
        super(new float[]{
                0f, 0f, 1f, 0f,
                0f, 1f, 0f, 0f,
                1f, 0f, 0f, 0f,
                0f, 0f, 0f, 1f});
    }
}
