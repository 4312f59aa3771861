// Stand-in for the player engine (Media3 WakeLockManager owner): c = the manager (a1.k_2).
package j;

public final class o0_2 {
    public Object c;
}
