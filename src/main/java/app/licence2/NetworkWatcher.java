/*
 * Android network callback that forwards connectivity changes to its NetworkMonitor. It posts a
 * StateNotifier onto the monitor's handler, so the listener runs on that handler's thread. An
 * available network posts kind 2, which gives the listener true, and a lost one posts kind 1,
 * which gives false.
 */
package app.licence2;

import android.net.ConnectivityManager;
import android.net.Network;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkWatcher extends ConnectivityManager.NetworkCallback {
    public final NetworkMonitor owner;

    public NetworkWatcher(NetworkMonitor networkMonitor) {
        super();
        this.owner = networkMonitor;
    }

    @Override
    public final void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        NetworkMonitor networkMonitor = this.owner;
        networkMonitor.handler.post(new StateNotifier(networkMonitor, 2));
    }

    @Override
    public final void onLost(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        NetworkMonitor networkMonitor = this.owner;
        networkMonitor.handler.post(new StateNotifier(networkMonitor, 1));
    }
}
