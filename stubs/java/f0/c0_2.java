// Stand-in for the player engine (Media3 SeekMap): c isSeekable, e getSeekPoints, g getDurationUs.
package f0;

public interface c0_2 {
    boolean c();

    b0_2 e(long timeUs);

    long g();
}
