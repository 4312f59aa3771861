// Stand-in for the player engine (Media3 Timeline.Period): a = uid, c = window, d = duration, e = position in window (us).
package g;

public final class r0_2 {
    public Object a;
    public int c;
    public long d, e;

    // getAdGroupIndexAfterPositionUs: the stand-in has no ads.
    public int b(long positionUs) {
        return -1;
    }
}
