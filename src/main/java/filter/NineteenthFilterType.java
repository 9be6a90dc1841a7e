/*
 * Compresses each channel into 0.15–0.85: black becomes 0.15, white 0.85, 0.5 stays 0.5.
 */
package filter;

/**
 * Faded.
 */
public class NineteenthFilterType extends FilterType {

    public NineteenthFilterType() {
        super(new float[]{
                0.7f, 0f, 0f, 0.15f,
                0f, 0.7f, 0f, 0.15f,
                0f, 0f, 0.7f, 0.15f,
                0f, 0f, 0f, 1f});
    }
}
