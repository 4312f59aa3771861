// Stand-in for the player engine (Media3 MediaMetricsListener): d = the platform playback session.
package o;

public final class k_2 {
    public android.media.metrics.PlaybackSession d;
}
