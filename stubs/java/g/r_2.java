// Stand-in for the player engine (Media3 Format); -1 = unknown.
package g;

public final class r_2 {
    public String b, d, k, n;
    public float y = -1f;
    public int F = -1, u = -1, v = -1, j_3 = -1;
}
