/*
 * Lifts red and green and cuts blue: white becomes (1.28, 1.12, 0.7).
 */
package filter;

/**
 * Golden.
 */
public class SeventeenthFilterType extends FilterType {

    public SeventeenthFilterType() {
        super(new float[]{
                1.15f, 0.1f, 0f, 0.03f,
                0.05f, 1.05f, 0f, 0.02f,
                0f, 0f, 0.7f, 0f,
                0f, 0f, 0f, 1f});
    }
}
