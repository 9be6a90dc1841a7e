/*
 * Scales red 0.9, green 0.95, blue 1.3, no offsets: grey 0.5 becomes (0.45, 0.475, 0.65).
 */
package filter;

/**
 * Blue tint.
 */
public class FifteenthFilterType extends FilterType {

    public FifteenthFilterType() {
        super(new float[]{
                0.9f, 0f, 0f, 0f,
                0f, 0.95f, 0f, 0f,
                0f, 0f, 1.3f, 0f,
                0f, 0f, 0f, 1f});
    }
}
