// Stand-in for the player engine (Media3 PlayerId): c = PRELOAD, a = name.
package o;

public final class m_2 {
    public static final m_2 c = new m_2("preload");
    public final String a;

    public m_2(String name) {
        a = name;
    }
}
