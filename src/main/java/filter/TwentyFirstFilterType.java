/*
 * Hands FilterType a fixed 4x4 matrix with 0.75 in the first three diagonal places and zero
 * elsewhere, apart from the final 1.
 */
package filter;

/**
 * Dark.
 */
public class TwentyFirstFilterType extends FilterType {

    public TwentyFirstFilterType() {
        super(new float[]{
                0.75f, 0f, 0f, 0f,
                0f, 0.75f, 0f, 0f,
                0f, 0f, 0.75f, 0f,
                0f, 0f, 0f, 1f});
    }
}
