// Stand-in for the player engine (Media3 ExoPlayer.Builder).
package n;

public final class m_2 {
    public final android.content.Context a;
    public final i_2 b;
    public boolean w;
    public Object f;

    public m_2(android.content.Context context, i_2 renderersFactory) {
        a = context;
        b = renderersFactory;
    }
}
