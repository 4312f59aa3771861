// Stand-in for the player engine (Media3 WavFormat): b = frame rate (Hz), c = block size.
package j;

public final class p_2 {
    public int b, c;
}
