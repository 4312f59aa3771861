package state;

import kotlin.collections.ArrayDeque;

/* MainActivity's companion: state that outlives recreate(). crashTimes holds the times of renderer crashes (elapsedRealtime). */
public final class AppState {
    public final ArrayDeque crashTimes = new ArrayDeque();
}
