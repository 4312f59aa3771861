/*
 * Value object holding a rectangle's left, top, width and height as doubles, compared field by
 * field.
 */
package app.licence2;

/**
 * Immutable rectangle given by position and size.
 */
public final class Rect2 extends NetworkUtils {
    public final double getHeight() {
        return this.height;
    }
    public final double getWidth() {
        return this.width;
    }

    public final double left;
    public final double top;
    public final double width;
    public final double height;

    public Rect2(double left, double top, double width, double height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Rect2)) return false;
        Rect2 that = (Rect2) o;
        // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0, unlike ==, which
        // keeps equals consistent with hashCode.
        if (Double.compare(this.left, that.left) != 0) return false;
        if (Double.compare(this.top, that.top) != 0) return false;
        if (Double.compare(this.width, that.width) != 0) return false;
        if (Double.compare(this.height, that.height) != 0) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int result;
        // Folds the four Double.hashCode values left to right with multiplier 31, in the same
        // field order as equals; int overflow simply wraps.
        result = (Double.hashCode(this.left) * 31) + Double.hashCode(this.top);
        result = (result * 31) + Double.hashCode(this.width);
        result = (result * 31) + Double.hashCode(this.height);
        return result;
    }

    @Override
    public final String toString() {
        // Labels the fields x, y, w and h rather than by their field names.
        return "Rect(x=" + this.left + ", y=" + this.top + ", w=" + this.width + ", h=" + this.height + ")";
    }
}
