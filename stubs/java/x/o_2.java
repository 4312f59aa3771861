// Stand-in for the player engine (Media3 DefaultMediaSourceFactory): d = createMediaSource.
package x;

public final class o_2 {
    final l.g_2 dataSourceFactory;

    public o_2(l.g_2 dataSourceFactory, f0.m_2 extractorsFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    public a_2 d(g.b0_2 item) {
        return new a_2(dataSourceFactory, item);
    }
}
