// Stand-in for the player engine (Media3 DefaultRenderersFactory).
package n;

public final class i_2 {
    public android.content.Context f;
    public Object g;
    public boolean e;
}
