/*
 * Value object for a single on/off flag, with equality, hashing and toString based on that flag
 * alone.
 */
package app.licence2;

/**
 * Immutable screen on/off state.
 */
public final class Screen extends NetworkUtils {
    public final boolean getOn() {
        return this.on;
    }

    public final boolean on;

    public Screen(boolean on) {
        this.on = on;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Screen)) return false;
        Screen that = (Screen) o;
        if (this.on != that.on) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode yields 1231 for true and 1237 for false.
        return Boolean.hashCode(this.on);
    }

    @Override
    public final String toString() {
        return "Screen(on=" + this.on + ")";
    }
}
