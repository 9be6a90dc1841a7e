/*
 * Hands FilterType a fixed 4x4 matrix with positive entries in its first three rows and a zero
 * fourth column apart from the final 1.
 */
package filter;

/**
 * Light sepia.
 */
public class TwentyNinthFilterType extends FilterType {

    public TwentyNinthFilterType() {
        super(new float[]{
                0.697f, 0.385f, 0.095f, 0f,
                0.175f, 0.843f, 0.084f, 0f,
                0.136f, 0.267f, 0.566f, 0f,
                0f, 0f, 0f, 1f});
    }
}
