// Stand-in for the player engine (Media3 MediaSourceEventListener): B = onDownstreamFormatChanged.
package x;

public interface g0_2 {
    void B(int windowIndex, a0_2 periodId, w data);
}
