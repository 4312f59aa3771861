/*
 * An immutable rectangle compared by value: equal position and size mean equal viewports with
 * equal hash codes.
 */
package app.licence2;

/* A rectangle in physical pixels: the video's target area or the surface's layout. */
public final class Viewport {
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public Viewport(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Viewport)) {
            return false;
        }
        Viewport v = (Viewport) other;
        // Viewport is final, so no subclass can make this comparison lopsided.
        return x == v.x && y == v.y && width == v.width && height == v.height;
    }

    @Override
    public int hashCode() {
        // Folds the four fields with multiplier 31; (0, 0, 1920, 1080) gives 1920 * 31 + 1080 =
        // 60600. Overflow wraps silently.
        return ((x * 31 + y) * 31 + width) * 31 + height;
    }
}
