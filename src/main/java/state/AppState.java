package state;

import kotlin.collections.ArrayDeque;

/* MainActivity's companion: state that outlives recreate(). c holds the times of renderer crashes (elapsedRealtime). */
public final class AppState {
    public final ArrayDeque c = new ArrayDeque();
}
