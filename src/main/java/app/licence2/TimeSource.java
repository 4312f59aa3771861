/*
 * Value supplier whose a() returns a reading picked by kind. Kinds 0 and 4 give wall-clock
 * milliseconds, and kinds 1, 3, 5 and 6 give elapsedRealtime milliseconds since boot. Kind 2 gives
 * NetworkUtils.obtainVaultKey(), kind 7 gives nanoTime in milliseconds, kind 8 gives the picked
 * network interface, and any other kind gives Math.random(). Sampler takes one as its source.
 */
package app.licence2;

import android.os.SystemClock;

import state.AppState;
import tv.playertv.app.MainActivity;

public final class TimeSource implements g2.a_2 {
    public final int kind;

    public TimeSource(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                return Long.valueOf(System.currentTimeMillis());
            case 1: {
                // The renderCounter read plays no part in the returned value.
                AppState appState = MainActivity.renderCounter;
                return Long.valueOf(SystemClock.elapsedRealtime());
            }
            case 2: {
                AppState appState = MainActivity.renderCounter;
                return NetworkUtils.obtainVaultKey();
            }
            case 3: {
                AppState appState = MainActivity.renderCounter;
                return Long.valueOf(SystemClock.elapsedRealtime());
            }
            case 4: {
                AppState appState = MainActivity.renderCounter;
                return Long.valueOf(System.currentTimeMillis());
            }
            case 5: {
                AppState appState = MainActivity.renderCounter;
                return Long.valueOf(SystemClock.elapsedRealtime());
            }
            case 6: {
                AppState appState = MainActivity.renderCounter;
                return Long.valueOf(SystemClock.elapsedRealtime());
            }
            case 7:
                // Integer division truncates, so 2,500,000 ns gives 2 ms.
                return Long.valueOf(System.nanoTime() / 1000000L);
            case 8:
                try {
                    return NetworkUtils.pickBestInterface(NetworkUtils.listNetworkInterfaces());
                } catch (Exception unused) {
                    return null;
                }
            default:
                return Math.random();
        }
    }
}
