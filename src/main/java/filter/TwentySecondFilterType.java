/*
 * Hands FilterType a fixed 4x4 matrix whose first three rows each sum to about 1, using negative
 * off-diagonal entries.
 */
package filter;

/**
 * Vivid (saturation 1.6).
 */
public class TwentySecondFilterType extends FilterType {

    public TwentySecondFilterType() {
        super(new float[]{
                1.4724f, -0.429f, -0.0432f, 0f,
                -0.1278f, 1.171f, -0.0432f, 0f,
                -0.1278f, -0.429f, 1.5568f, 0f,
                0f, 0f, 0f, 1f});
    }
}
