/*
 * Mixes channels with negative cross weights; black input comes out as (0.25, 0.097, 0.14).
 */
package filter;

/**
 * Kodachrome.
 */
public class EighthFilterType extends FilterType {

    public EighthFilterType() {
        super(new float[]{
                1.129f, -0.397f, -0.04f, 0.25f,
                -0.164f, 1.084f, -0.055f, 0.097f,
                -0.168f, -0.56f, 1.601f, 0.14f,
                0f, 0f, 0f, 1f});
    }
}
