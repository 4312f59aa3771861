// Stand-in for the player engine (Media3 FlagSet); a type only.
package g;

public final class p_2 {
}
