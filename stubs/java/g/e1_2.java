// Stand-in for the player engine (Media3 VideoSize).
package g;

public final class e1_2 {
    public final int a, b;
    public final float c;

    public e1_2(int width, int height, float pixelWidthHeightRatio) {
        a = width;
        b = height;
        c = pixelWidthHeightRatio;
    }
}
