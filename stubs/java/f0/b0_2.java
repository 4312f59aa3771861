// Stand-in for the player engine (Media3 SeekMap.SeekPoints).
package f0;

public final class b0_2 {
    public final d0_2 a, b;

    public b0_2(d0_2 first, d0_2 second) {
        a = first;
        b = second;
    }
}
