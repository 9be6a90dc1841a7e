/*
 * Each colour channel becomes 1 minus itself: 0.2 turns into 0.8, alpha unchanged.
 */
package filter;

/**
 * Negative.
 */
public class SixthFilterType extends FilterType {

    public SixthFilterType() {
        super(new float[]{
                -1f, 0f, 0f, 1f,
                0f, -1f, 0f, 1f,
                0f, 0f, -1f, 1f,
                0f, 0f, 0f, 1f});
    }
}
