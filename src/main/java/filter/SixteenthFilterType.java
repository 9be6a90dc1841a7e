/*
 * Lifts red and blue, dims green to 0.9: black becomes (0.05, 0, 0.05).
 */
package filter;

/**
 * Rose.
 */
public class SixteenthFilterType extends FilterType {

    public SixteenthFilterType() {
        super(new float[]{
                1.2f, 0.1f, 0f, 0.05f,
                0f, 0.9f, 0f, 0f,
                0.1f, 0f, 1.05f, 0.05f,
                0f, 0f, 0f, 1f});
    }
}
