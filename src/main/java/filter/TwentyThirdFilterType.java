/*
 * Hands FilterType a fixed 4x4 matrix whose first three rows each sum to about 1, with no negative
 * entries.
 */
package filter;

/**
 * Muted (saturation 0.4).
 */
public class TwentyThirdFilterType extends FilterType {

    public TwentyThirdFilterType() {
        super(new float[]{
                0.5278f, 0.429f, 0.0432f, 0f,
                0.1278f, 0.829f, 0.0432f, 0f,
                0.1278f, 0.429f, 0.4432f, 0f,
                0f, 0f, 0f, 1f});
    }
}
