// Stand-in for the player engine (Media3 MediaSourceEventListener.EventDispatcher): a = window index, b = period id.
package q;

public final class e_2 {
    public int a;
    public x.a0_2 b;
}
