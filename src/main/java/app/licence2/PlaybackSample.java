/*
 * Mutable holder for a count, change time in milliseconds, frame count and reported flag.
 */
package app.licence2;

public final class PlaybackSample {
    public int count;
    public long changedAtMs;
    public int frames;
    public boolean reported;
}
