/*
 * NetworkUtils subtype carrying message text and a flag for whether it can be dismissed; equality
 * is by identity.
 */
package app.licence2;

public final class Notice extends NetworkUtils {
    public final String text;
    public final boolean dismissable;

    public Notice(String text, boolean dismissable) {
        this.text = text;
        this.dismissable = dismissable;
    }
}
