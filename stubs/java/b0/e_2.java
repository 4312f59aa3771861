// Stand-in for the player engine (Media3 DefaultAllocator); the stand-in allocates nothing.
package b0;

public final class e_2 {
}
