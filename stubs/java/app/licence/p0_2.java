// Stand-in for the player engine (Media3 renderer EventDispatcher): b = the player's component listener.
package app.licence;

public final class p0_2 {
    public n.y_2 b;
}
