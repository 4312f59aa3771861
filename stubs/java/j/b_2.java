// Stand-in for the player engine (a Media3 state-change notification); the stand-in does nothing with it.
package j;

public final class b_2 implements Runnable {
    public b_2(c_2 holder, Object state, int kind) {
    }

    @Override
    public void run() {
    }
}
