/*
 * Red ×0.85, green unchanged, blue ×1.15: grey 0.6 becomes (0.51, 0.6, 0.69).
 */
package filter;

/**
 * Cool.
 */
public class FourthFilterType extends FilterType {

    public FourthFilterType() {
        super(new float[]{
                0.85f, 0f, 0f, 0f,
                0f, 1f, 0f, 0f,
                0f, 0f, 1.15f, 0f,
                0f, 0f, 0f, 1f});
    }
}
