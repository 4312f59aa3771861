// Stand-in for the player engine (Media3 Player interface).
package g;

public interface o0_2 {
}
