// Stand-in for the player engine (Media3 state-update function lambda).
package n;

public interface t_2 {
    Object apply(Object state);
}
