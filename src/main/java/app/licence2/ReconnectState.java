package app.licence2;

import java.util.Random;

import kotlin.collections.ArrayDeque;

/* The reconnect policy of one play session. StreamPlayer.handlePlaybackError keeps the failure windows (the
   instability check) and the quick backoff; nextDecision is the slow path that follows, and the one taken while the
   network is down; ActivityBridge kind 2 reconnects at once when the network returns to a stream that waits for it. */
public final class ReconnectState {
    // Base delays of the quick path's first, second and later steps (before jitter).
    public static final long[] BACKOFF_MS = {1000L, 2000L, 4000L};
    // Base delays of the slow path; once they are used up, the player gives up.
    public static final long[] SLOW_MS = {8000L, 15000L, 30000L, 60000L};
    // While the network is down, a failed stream waits this long unless the network returns first.
    public static final long NETWORK_WAIT_MS = 30000L;
    // Windows of the time deques: failures (at most 12 kept), the others one minute.
    public static final long FAILURE_WINDOW_MS = 600000L;
    public static final long MINUTE_MS = 60000L;

    public long stableSince = -1L;
    public int backoffStep;
    public int strikes;
    public int attempts;
    public int sameCategoryCount;
    public ErrorCategory lastCategory;
    public final ArrayDeque failures = new ArrayDeque();
    public final ArrayDeque recentFailures = new ArrayDeque();
    public final ArrayDeque minuteAttempts = new ArrayDeque();
    public final ArrayDeque networkReconnectTimes = new ArrayDeque();
    public boolean playedSinceError;
    public boolean retryPending;
    public boolean unstable;
    // Written by ActivityBridge kind 2; while false, failures take the slow path and wait for the network.
    public boolean networkActive = true;
    public boolean networkRequiresReconnect;
    public boolean networkPauseReconnectInFlight;
    public final Random random = new Random();

    public void prune(long now) {
        drop(failures, now, FAILURE_WINDOW_MS);
        drop(recentFailures, now, MINUTE_MS);
        drop(minuteAttempts, now, MINUTE_MS);
        drop(networkReconnectTimes, now, MINUTE_MS);
    }

    static void drop(ArrayDeque times, long now, long windowMs) {
        while (!times.isEmpty() && now - (Long) times.first() >= windowMs) {
            times.removeFirst();
        }
    }

    // Adds up to a quarter of base, so players that failed together do not all retry together.
    public long jitter(long base) {
        return base + (long) (random.nextDouble() * (base / 4));
    }

    public Decision nextDecision(long now) {
        prune(now);
        long base;
        if (!networkActive) {
            networkRequiresReconnect = true;
            base = NETWORK_WAIT_MS;
        } else if (strikes < SLOW_MS.length) {
            base = SLOW_MS[strikes++];
        } else {
            return new GiveUpDecision(attempts, false, false);
        }
        minuteAttempts.addLast(now);
        attempts++;
        retryPending = true;
        return new RetryDecision(attempts, jitter(base), true);
    }

    // A new play starts with a clean history; networkActive follows the network and is kept.
    public void reset() {
        stableSince = -1L;
        backoffStep = 0;
        strikes = 0;
        attempts = 0;
        sameCategoryCount = 0;
        lastCategory = null;
        failures.clear();
        recentFailures.clear();
        minuteAttempts.clear();
        networkReconnectTimes.clear();
        playedSinceError = false;
        retryPending = false;
        unstable = false;
        networkRequiresReconnect = false;
        networkPauseReconnectInFlight = false;
    }
}
