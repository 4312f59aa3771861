/*
 * NetworkUtils subtype carrying one on/off flag. It is compared and hashed by that flag, so any
 * two Pause(true) objects are equal and hash alike.
 */
package app.licence2;

public final class Pause extends NetworkUtils {
    public final boolean on;

    public Pause(boolean on) {
        this.on = on;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Pause) {
            return this.on == ((Pause) obj).on;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.on);
    }

    @Override
    public final String toString() {
        return "Pause(on=" + this.on + ")";
    }
}
