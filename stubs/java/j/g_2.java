// Stand-in for the player engine (Media3 ListenerSet.IterationFinishedEvent).
package j;

public interface g_2 {
    void c(Object listener, g.p_2 flags);
}
