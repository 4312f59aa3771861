// Stand-in for the player engine (Media3 ListenerSet.Event).
package j;

public interface l_2 {
    void a(Object listener);
}
