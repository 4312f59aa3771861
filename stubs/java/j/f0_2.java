// Stand-in for the player engine (Media3 SystemHandlerWrapper.SystemMessage).
package j;

public final class f0_2 {
    public android.os.Message a;

    public void b() {
        a.sendToTarget();
    }
}
