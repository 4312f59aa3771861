/*
 * Immutable value for a screen's pixel width, height and density, compared, hashed and printed
 * over all three fields.
 */
package app.licence2;

public final class ScreenMetrics {
    public final int widthPx;
    public final int heightPx;
    public final float density;

    public ScreenMetrics(
        float density,
        int widthPx,
        int heightPx
    ) {
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.density = density;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ScreenMetrics)) {
            return false;
        } else {
            final ScreenMetrics metrics = (ScreenMetrics) other;
            if (this.widthPx != metrics.widthPx) {
                return false;
            } else if (this.heightPx != metrics.heightPx) {
                return false;
            } else {
                // Float.compare treats NaN as equal to itself and 0.0f as unequal to -0.0f,
                // matching how Float.hashCode behaves.
                return Float.compare(this.density, metrics.density) == 0;
            }
        }
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(this.widthPx);
        // Combines as (width*31 + height)*31 + densityHash; e.g. width 2 and height 3 give 65*31 =
        // 2015, plus the density hash.
        result = (result * 31 + Integer.hashCode(this.heightPx)) * 31 + Float.hashCode(this.density);
        return result;
    }

    @Override
    public String toString() {
        return "Screen(widthPx=" + this.widthPx + ", heightPx=" + this.heightPx + ", density=" + this.density + ")";
    }
}
