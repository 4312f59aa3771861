package app.licence2;

/* A frame rate measured from the frame-timestamp window (FrameTimeWindow.estimate), in frames per second. */
public final class FixedRate extends NetworkUtils {
    public final float rate;

    public FixedRate(float rate) {
        this.rate = rate;
    }
}
