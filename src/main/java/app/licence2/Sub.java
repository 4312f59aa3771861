/*
 * Codec variant carrying an integer index, with equality, hash code and text form based only on
 * that index, so any two Sub(2) instances are equal.
 */
package app.licence2;

public final class Sub extends Codec {
    public final int index;

    public Sub(int index) {
        this.index = index;
    }

    public final int index() {
        return this.index;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Sub)) {
            return false;
        }
        Sub other = (Sub) obj;
        return this.index == other.index;
    }

    @Override
    public final int hashCode() {
        // Consistent with equals: equal indices give equal hash codes.
        return Integer.hashCode(this.index);
    }

    @Override
    public final String toString() {
        return "Sub(index=" + this.index + ")";
    }
}
