// Stand-in for the player engine (Media3 SeekPoint): a = time (us), b = byte position.
package f0;

public final class d0_2 {
    public final long a, b;

    public d0_2(long timeUs, long position) {
        a = timeUs;
        b = position;
    }
}
