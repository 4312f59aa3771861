// Stand-in for the player engine (Media3 ExoPlayerImplInternal.PlaybackInfoUpdate): b = acknowledged operations, c/d = discontinuity and reason, e = the PlaybackInfo.
package m1;

public final class w {
    public int b;
    public boolean c;
    public int d;
    public final Object e;

    public w(n.f1_2 info) {
        e = info;
    }

    public void c(int operationAcks) {
        b += operationAcks;
    }
}
