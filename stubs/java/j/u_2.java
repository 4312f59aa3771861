// Stand-in for the player engine (Media3 NetworkTypeObserver): a = executor, c = update network type.
package j;

public final class u_2 {
    public java.util.concurrent.Executor a;
    public int type;

    public void c(int networkType) {
        type = networkType;
    }
}
