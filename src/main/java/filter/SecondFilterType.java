/*
 * Every colour row uses the same weights summing to 1, so white stays white and pure red becomes
 * grey 0.299.
 */
package filter;

/**
 * Greyscale.
 */
public class SecondFilterType extends FilterType {

    public SecondFilterType() {
        super(new float[]{
                0.299f, 0.587f, 0.114f, 0f,
                0.299f, 0.587f, 0.114f, 0f,
                0.299f, 0.587f, 0.114f, 0f,
                0f, 0f, 0f, 1f});
    }
}
