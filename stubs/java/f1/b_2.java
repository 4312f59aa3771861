// Stand-in for Media3's AudioRouting.OnRoutingChangedListener holder (R8 name f1.b_2; g = holder of the audio sink, h = Handler, i = the AudioRouting, null once released)
package f1;

public final class b_2 {
    public Object g;
    public Object h;
    public Object i;
}
