/*
 * Scales each channel by 1.5 around mid-grey: 0.5 stays 0.5, 0.2 becomes 0.05.
 */
package filter;

/**
 * High contrast.
 */
public class EighteenthFilterType extends FilterType {

    public EighteenthFilterType() {
        super(new float[]{
                1.5f, 0f, 0f, -0.25f,
                0f, 1.5f, 0f, -0.25f,
                0f, 0f, 1.5f, -0.25f,
                0f, 0f, 0f, 1f});
    }
}
