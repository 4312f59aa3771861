// Stand-in for the player engine (Media3 TrackGroup): c = type (1 audio, 2 video, 3 text), d = formats, f = the playlist's DEFAULT rendition.
package g;

public final class u0_2 {
    public final int c;
    public final r_2[] d;
    public boolean f;

    public u0_2(int type, r_2... formats) {
        c = type;
        d = formats;
    }
}
