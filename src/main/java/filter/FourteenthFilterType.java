/*
 * Boosts green to 1.25 and dims red and blue to 0.9: grey 0.4 becomes (0.36, 0.5, 0.36).
 */
package filter;

/**
 * Green tint.
 */
public class FourteenthFilterType extends FilterType {

    public FourteenthFilterType() {
        super(new float[]{
                0.9f, 0f, 0f, 0f,
                0f, 1.25f, 0f, 0f,
                0f, 0f, 0.9f, 0f,
                0f, 0f, 0f, 1f});
    }
}
