/*
 * Tracks whether a default network exists and reports changes to an ActivityBridge listener. The
 * constructor only gathers the connectivity service, a main-thread Handler and a NetworkWatcher
 * probe. start registers the probe and seeds connected, and stop unregisters it, so stop belongs
 * after start.
 */
package app.licence2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;

import tv.playertv.app.MainActivity;

public final class NetworkMonitor {
    public final ActivityBridge listener;
    public final ConnectivityManager connectivity;
    public final Handler handler;
    public final NetworkWatcher probe;
    public boolean connected;

    public NetworkMonitor(MainActivity host, ActivityBridge listener) {
        this.listener = listener;
        Object service = host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is missing or of another type; start then only reports down, and
        // stop does nothing.
        this.connectivity = service instanceof ConnectivityManager ? (ConnectivityManager) service : null;
        this.handler = new Handler(android.os.Looper.getMainLooper());
        this.probe = new NetworkWatcher(this);
    }

    // Registers probe for the default network. Without a network at the start, the listener hears "down" (kind 0).
    public final void start() {
        ConnectivityManager cm = connectivity;
        if (cm != null) {
            cm.registerDefaultNetworkCallback(probe);
        }
        connected = cm != null && cm.getActiveNetwork() != null;
        if (!connected) {
            handler.post(new StateNotifier(this, 0));
        }
    }

    public final void stop() {
        if (connectivity != null) {
            connectivity.unregisterNetworkCallback(probe);
        }
    }
}
