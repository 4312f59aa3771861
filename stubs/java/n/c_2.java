// Stand-in for the player engine (Media3 DecoderCounters): e = rendered frames.
package n;

public final class c_2 {
    public int e;
}
