package app.licence2;

import app.player.PlayerListener;

/* The player's analytics listener (addAnalyticsListener). Nothing in the app reads what it could collect, so it
   keeps every callback's default (empty) body. */
public final class StateListener implements PlayerListener {
    public StateListener(StreamPlayer owner) {
    }
}
