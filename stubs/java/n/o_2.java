// Stand-in for the player engine (Media3 ExoPlayer interface).
package n;

public interface o_2 extends g.o0_2 {
}
