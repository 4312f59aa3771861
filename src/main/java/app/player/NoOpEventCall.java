/*
 * Event call whose a(Object) notifies no one. For every mode it casts the listener to
 * PlayerListener and calls getClass(). The only effects it can have are a ClassCastException for
 * an object that is not a PlayerListener and a NullPointerException for null. No PlayerListener
 * callback is ever invoked.
 */
package app.player;

import j.l_2;

public final class NoOpEventCall implements l_2 {
    /**
     * Picks a switch branch in a(Object); every branch is identical, so its value never changes
     * the outcome.
     */
    public final int mode;

    /**
     * Any int is accepted without a range check, because the default branch takes every value
     * outside 0 to 28.
     */
    public NoOpEventCall(int mode) {
        this.mode = mode;
    }

    @Override
    public final void a(Object listener) {
        // Cases 0 to 28 and the default share one body. Mode 5 and mode 99, which falls to
        // default, behave the same: cast, getClass(), return.
        switch (this.mode) {
            case 0:
                ((PlayerListener) listener).getClass();
                return;
            case 1:
                ((PlayerListener) listener).getClass();
                return;
            case 2:
                ((PlayerListener) listener).getClass();
                return;
            case 3:
                ((PlayerListener) listener).getClass();
                return;
            case 4:
                ((PlayerListener) listener).getClass();
                return;
            case 5:
                ((PlayerListener) listener).getClass();
                return;
            case 6:
                ((PlayerListener) listener).getClass();
                return;
            case 7:
                ((PlayerListener) listener).getClass();
                return;
            case 8:
                ((PlayerListener) listener).getClass();
                return;
            case 9:
                ((PlayerListener) listener).getClass();
                return;
            case 10:
                ((PlayerListener) listener).getClass();
                return;
            case 11:
                ((PlayerListener) listener).getClass();
                return;
            case 12:
                ((PlayerListener) listener).getClass();
                return;
            case 13:
                ((PlayerListener) listener).getClass();
                return;
            case 14:
                ((PlayerListener) listener).getClass();
                return;
            case 15:
                ((PlayerListener) listener).getClass();
                return;
            case 16:
                ((PlayerListener) listener).getClass();
                return;
            case 17:
                ((PlayerListener) listener).getClass();
                return;
            case 18:
                ((PlayerListener) listener).getClass();
                return;
            case 19:
                ((PlayerListener) listener).getClass();
                return;
            case 20:
                ((PlayerListener) listener).getClass();
                return;
            case 21:
                ((PlayerListener) listener).getClass();
                return;
            case 22:
                ((PlayerListener) listener).getClass();
                return;
            case 23:
                ((PlayerListener) listener).getClass();
                return;
            case 24:
                ((PlayerListener) listener).getClass();
                return;
            case 25:
                ((PlayerListener) listener).getClass();
                return;
            case 26:
                ((PlayerListener) listener).getClass();
                return;
            case 27:
                ((PlayerListener) listener).getClass();
                return;
            case 28:
                ((PlayerListener) listener).getClass();
                return;
            // Reached for negative modes and for any mode above 28.
            default:
                ((PlayerListener) listener).getClass();
                return;
        }
    }
}
