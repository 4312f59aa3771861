/*
 * Immutable value carrying one audio track index; equality, hash code and the text form all use
 * only that index, so two selections with the same index are equal.
 */
package app.licence2;

public final class AudioSelection extends NetworkUtils {

    public final int index;

    public AudioSelection(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return this.index;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AudioSelection)) {
            return false;
        }
        return this.index == ((AudioSelection) obj).index;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.index);
    }

    @Override
    public final String toString() {
        return "Audio(index=" + this.index + ")";
    }
}
