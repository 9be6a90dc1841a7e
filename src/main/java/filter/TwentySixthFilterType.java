/*
 * Hands FilterType a fixed 4x4 matrix whose first and third rows hold a symmetric pair of 0.15
 * entries and small fourth values.
 */
package filter;

/**
 * Purple haze.
 */
public class TwentySixthFilterType extends FilterType {

    public TwentySixthFilterType() {
        super(new float[]{
                1.1f, 0f, 0.15f, 0.03f,
                0f, 0.8f, 0f, 0f,
                0.15f, 0f, 1.2f, 0.05f,
                0f, 0f, 0f, 1f});
    }
}
