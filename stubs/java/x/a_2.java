// Stand-in for the player engine (Media3 MediaSource): a = data source factory, b = media item.
package x;

public final class a_2 {
    public final l.g_2 a;
    public final g.b0_2 b;

    public a_2(l.g_2 dataSourceFactory, g.b0_2 item) {
        a = dataSourceFactory;
        b = item;
    }
}
