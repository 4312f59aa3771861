// Stand-in for the player engine (Media3 TrackGroup): c = type (1 audio, 2 video, 3 text), d = formats, isDefault = the playlist's DEFAULT rendition.
package g;

public final class u0_2 {
    public final int c;
    public final r_2[] d;
    public boolean isDefault;

    public u0_2(int type, r_2... formats) {
        c = type;
        d = formats;
    }
}
