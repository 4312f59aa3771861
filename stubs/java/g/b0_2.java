// Stand-in for the player engine (Media3 MediaItem): b = local configuration.
package g;

public final class b0_2 {
    public final String a;
    public final y_2 b;

    public b0_2(String mediaId, v_2 clipping, y_2 localConfiguration, x_2 liveConfiguration, e0_2 metadata, z_2 request) {
        a = mediaId;
        b = localConfiguration;
    }
}
