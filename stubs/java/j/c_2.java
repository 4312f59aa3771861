// Stand-in for the player engine (a Media3 state holder): c = its handler (j.g0_2), f = the state.
package j;

public final class c_2 {
    public Object c, f;
}
