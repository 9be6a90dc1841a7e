/*
 * Strong channel gains: a grey of 0.3 gives red 0.63, green 0.33, blue 0.63.
 */
package filter;

/**
 * Psychedelic.
 */
public class EleventhFilterType extends FilterType {

    public EleventhFilterType() {
        super(new float[]{
                2f, -0.4f, 0.5f, 0f,
                -0.5f, 2f, -0.4f, 0f,
                -0.4f, -0.5f, 3f, 0f,
                0f, 0f, 0f, 1f});
    }
}
