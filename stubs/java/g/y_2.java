// Stand-in for the player engine (Media3 MediaItem.LocalConfiguration): a = uri, b = MIME type.
package g;

public final class y_2 {
    public final android.net.Uri a;
    public final String b;

    public y_2(android.net.Uri uri, String mimeType, Object drm, java.util.List streamKeys, t1.u0_2 subtitles, long imageDurationMs) {
        a = uri;
        b = mimeType;
    }
}
