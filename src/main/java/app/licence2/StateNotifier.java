/*
 * Runnable that reports a connectivity state to its NetworkMonitor's listener when run. Kinds 0
 * and 1 pass false, and any other kind, such as the 2 that NetworkWatcher posts for an available
 * network, passes true.
 */
package app.licence2;

public final class StateNotifier implements Runnable {
    public final int kind;
    public final NetworkMonitor owner;

    public StateNotifier(NetworkMonitor networkMonitor, int kind) {
        this.kind = kind;
        this.owner = networkMonitor;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.listener.invoke(Boolean.FALSE);
                return;
            case 1:
                this.owner.listener.invoke(Boolean.FALSE);
                return;
            default:
                this.owner.listener.invoke(Boolean.TRUE);
                return;
        }
    }
}
