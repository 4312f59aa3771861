/*
 * Outcome variant that carries one text payload string.
 */
package app.licence2;

public final class TextOutcome extends NetworkUtils {
    public final String text;

    public TextOutcome(String text) {
        this.text = text;
    }
}
