// Stand-in for the player engine (Media3 MediaSource): its data source factory and media item.
package x;

public final class a_2 {
    public final l.g_2 dataSourceFactory;
    public final g.b0_2 mediaItem;

    public a_2(l.g_2 dataSourceFactory, g.b0_2 item) {
        this.dataSourceFactory = dataSourceFactory;
        mediaItem = item;
    }
}
