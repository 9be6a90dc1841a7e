/*
 * Strong cross-channel matrix with offsets: white maps to about (1.012, 1.075, 0.988).
 */
package filter;

/**
 * Technicolor.
 */
public class NinthFilterType extends FilterType {

    public NinthFilterType() {
        super(new float[]{
                1.913f, -0.855f, -0.092f, 0.046f,
                -0.309f, 1.766f, -0.106f, -0.276f,
                -0.231f, -0.75f, 1.848f, 0.121f,
                0f, 0f, 0f, 1f});
    }
}
