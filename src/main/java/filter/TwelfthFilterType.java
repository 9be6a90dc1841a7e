/*
 * Hands FilterType a fixed 4x4 matrix: a diagonal plus one non-zero fourth-column entry in the
 * third row.
 */
package filter;

/**
 * Night blue.
 */
public class TwelfthFilterType extends FilterType {

    public TwelfthFilterType() {
        super(new float[]{
                0.6f, 0f, 0f, 0f,
                0f, 0.7f, 0f, 0f,
                0f, 0f, 1.2f, 0.05f,
                0f, 0f, 0f, 1f});
    }
}
