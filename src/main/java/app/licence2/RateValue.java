package app.licence2;

/* The stream's frame rate snapped to a standard rate: the one the display is matched to. */
public final class RateValue extends NetworkUtils {
    public final float rate;

    public RateValue(float rate) {
        this.rate = rate;
    }
}
