/*
 * Boosts each channel about 1.4 times: mid-grey 0.5 becomes about (0.627, 0.617, 0.706).
 */
package filter;

/**
 * Polaroid.
 */
public class SeventhFilterType extends FilterType {

    public SeventhFilterType() {
        super(new float[]{
                1.438f, -0.062f, -0.062f, -0.03f,
                -0.122f, 1.378f, -0.122f, 0.05f,
                -0.016f, -0.016f, 1.483f, -0.02f,
                0f, 0f, 0f, 1f});
    }
}
