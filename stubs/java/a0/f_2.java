// Stand-in for the player engine (Media3 ListenerSet.Event lambda; kind 9 = onAudioAttributesChanged, which no listener here uses).
package a0;

public final class f_2 implements j.l_2 {
    public f_2(int kind, Object value) {
    }

    @Override
    public void a(Object listener) {
    }
}
